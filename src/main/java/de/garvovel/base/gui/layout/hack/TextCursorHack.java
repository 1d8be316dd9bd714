package de.garvovel.base.gui.layout.hack;

import android.os.Build;
import android.widget.TextView;

import de.garvovel.base.sys.util.Logger;

import java.lang.reflect.Field;

/**
 * <h1>TextCursorHack</h1>
 * Hack class to reset the text cursor drawable of a TextView.
 */

public class TextCursorHack {

    /**
     * Reflection field to access the private cursor drawable resource
     */
    private static Field field;

    static {
        // Before Android Q there is no public setter, so the private field is looked up once. If
        // the lookup fails, the field stays null and apply does nothing on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * apply the hack to a given TextView
     *
     * @param textView TextView to apply the hack to
     */
    public static void apply(TextView textView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Both paths write resource id 0, so the cursor gets the same setting on every
            // version.
            textView.setTextCursorDrawable(0);
        } else {
            if (field != null) {
                try {
                    field.set(textView, 0);
                } catch (IllegalAccessException e) {
                    Logger.warn(TextCursorHack.class, e.getMessage());
                }
            }
        }
    }

}
