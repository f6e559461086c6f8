// Stand-in for the MPAndroidChart 2.2.x chart library, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.components;

/** The stand-in draws no legend; it keeps only whether one is enabled. */
public class Legend extends ComponentBase {
}
