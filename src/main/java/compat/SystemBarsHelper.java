package compat;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * The insets controller of a window, for light or dark status and navigation bar icons.
 */
public class SystemBarsHelper {

    public static WindowInsetsControllerCompat getInsetsController(Window window, View view) {
        return WindowCompat.getInsetsController(window, view);
    }
}
