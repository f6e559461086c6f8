// Stand-in for the MPAndroidChart 2.2.x chart library, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.utils;

/** Handed to value formatters; the stand-in keeps no view port state. */
public class ViewPortHandler {
}
