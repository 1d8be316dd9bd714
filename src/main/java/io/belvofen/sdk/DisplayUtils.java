/*
 * Converts density-independent sizes to pixels for a view, finds a window manager for a context,
 * and estimates the physical screen diagonal in inches from the default display's pixel counts and
 * per-axis dpi.
 */
package io.belvofen.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

final class DisplayUtils {
    static float dpToPx(View view, float dp) {
        float density = view.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    static int dpToPxInt(View view, int dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 12 dp at density 2.625
        // is 31.5, which becomes 32.
        return (int) ((dpToPx(view, dp) + 0.5f));
    }

    static WindowManager getWindowManager2(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The Activity's own window manager is used only when the system service lookup gives
        // null; any other context then returns null.
        if (windowManager == null && context instanceof Activity) {
            windowManager = ((Activity) context).getWindowManager();
        }

        return windowManager;
    }

    static double getScreenDiagonalInches(WindowManager windowManager) {
        // NaN instead of an exception, so callers must test with Double.isNaN.
        if (windowManager == null) return Double.NaN;

        var metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);

        // Each axis uses its own dpi: 1080 px at 420 xdpi is about 2.57 in and 2340 px at 420 ydpi
        // about 5.57 in, giving a diagonal near 6.14 in.
        var widthInches = metrics.widthPixels / metrics.xdpi;
        var heightInches = metrics.heightPixels / metrics.ydpi;

        return Math.sqrt(Math.pow(widthInches, 2.0d) + Math.pow(heightInches, 2.0d));
    }
}
