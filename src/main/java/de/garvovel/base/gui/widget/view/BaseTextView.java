/*
 * A TextView with two opt-in behaviours: shrinking its measured width to the longest line of
 * wrapped text, and vertical scrolling with a scrollbar that stays visible. create builds a view
 * in code and hands it to UI.setup with the given rect and text settings.
 */
package de.garvovel.base.gui.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.layout.type.UIText;

import java.lang.reflect.Method;

public class BaseTextView extends TextView {

    public static BaseTextView create(final Context context, final UIRect rect, final UIText text) {

        final BaseTextView view = new BaseTextView(context);
        UI.setup(view, rect, text);
        return view;
    }

    /**
     * Read only in onMeasure, so it takes effect at the next measure pass.
     */
    private boolean wrapTextHorizontally;

    //
    // ++ CONSTRUCTION ++
    //

    public BaseTextView(final Context context) {
        super(context);
    }

    //
    // ++ API ++
    //

    public void enableHorizontalWrapping() {

        wrapTextHorizontally = true;
    }

    public void enableVerticalScrolling() {

        // enable scrolling
        setScrollbarFadingEnabled(false);
        setVerticalScrollBarEnabled(true);
        setMovementMethod(ScrollingMovementMethod.getInstance());

        setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

        // customize view scrollbar
        final TypedArray array = getContext().getTheme().obtainStyledAttributes(new int[] {});
        try {
            Method method = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
            method.invoke(this, array);

        } catch (Exception ignored) {
        }
        // The catch does not rethrow, so the array is recycled on both paths.
        array.recycle();
    }

    //
    // ++ OVERRIDDEN ++
    //

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {

        super.onMeasure(widthSpec, heightSpec);

        // adapt text view's width to match the text
        if (wrapTextHorizontally) {
            final Layout layout = getLayout();
            // Single-line text already measures to its own width; with two or more wrapped lines,
            // the layout keeps its full width even when every line is shorter.
            if (layout != null && layout.getLineCount() >= 2) {

                final int textWidth = (int) Math.ceil(getMaxLineWidth(layout));
                // For example, a layout width of 300 with a longest line of 241.3 gives ceil 242
                // and a gap of 58, so the measured width shrinks by 58.
                final int gap = layout.getWidth() - textWidth;

                setMeasuredDimension(getMeasuredWidth() - gap, getMeasuredHeight());
            }
        }
    }

    //
    // ++ HELPER ++
    //

    private static float getMaxLineWidth(final Layout layout) {

        float width = 0f;

        for (int a = 0; a < layout.getLineCount(); ++a) {
            width = Math.max(width, layout.getLineWidth(a));
        }

        return width;
    }
}
