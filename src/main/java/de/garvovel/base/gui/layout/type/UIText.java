package de.garvovel.base.gui.layout.type;

import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UIHelper;
import de.garvovel.base.gui.layout.hack.TextCursorHack;
import de.garvovel.base.gui.layout.res.UIR;

/**
 * <h1>UIText</h1>
 * Class to describe a text field.
 */

public class UIText {

    public static final int DEFAULT_INPUT_TYPE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

    /**
     * Flags are single bits combined by addFlag; nothing here clears one again.
     */
    public static final byte FLAG_SCROLLABLE = 0x1;
    public static final byte FLAG_SINGLE_LINE = 0x2;
    public static final byte FLAG_PASSWORD = 0x4;


    public int gravity;
    public UIFont font;
    public int size;
    public int inputType = DEFAULT_INPUT_TYPE;

    public UIR text;
    public UIR hint;

    public UIPadding padding;

    public byte flags;

    /**
     * Initialize a UText instance for a given font, text size, text resource and gravity
     *
     * @param font    UIFont Resource
     * @param size    Text size
     * @param text    The text resource
     * @param gravity Gravity of this instance
     */
    public UIText(UIFont font, int size, UIR text, int gravity) {
        // The hint is null, so apply sets no hint color.
        this(font, size, text, null, gravity);
    }

    /**
     * Initialize a UText instance for a given font, text size, text resource, hint resource and gravity
     *
     * @param font    UIFont Resource
     * @param size    Text size
     * @param text    The text resource
     * @param hint    the hint resource
     * @param gravity Gravity of this instance
     */
    public UIText(UIFont font, int size, UIR text, UIR hint, int gravity) {
        this.gravity = gravity;
        this.font = font;
        this.size = size;
        this.text = text;
        this.hint = hint;
    }

    /**
     * Get the color of this text resource instance
     *
     * @return the color
     */
    public int color() {
        // Without a text resource the color is 0.
        return this.text != null ? this.text.color() : 0;
    }

    /**
     * Set the padding for a UIText instance
     *
     * @param p the padding
     */
    public void padding(int p) {
        this.padding(p, p, p, p);
    }

    /**
     * Set the padding for a UIText instance
     *
     * @param horizontal the horizontal padding
     * @param vertical   the vertical padding
     */
    public void padding(int horizontal, int vertical) {
        // For example, padding(8, 4) gives left 8, top 4, right 8, bottom 4.
        this.padding(horizontal, vertical, horizontal, vertical);
    }

    /**
     * Set the padding for a UIText instance
     *
     * @param left   the left padding
     * @param top    the top padding
     * @param right  the right padding
     * @param bottom the bottom padding
     */
    public void padding(int left, int top, int right, int bottom) {
        // Each call replaces the whole padding object.
        this.padding = new UIPadding(left, top, right, bottom);
    }

    /**
     * Add a UIText flag for this instance
     *
     * @param flag Flag to add
     * @return self instance
     */
    public UIText addFlag(byte flag) {
        this.flags |= flag;
        return this;
    }

    /**
     * Check if this UIText-instance has the give flag
     *
     * @param flag Flag to check for
     * @return if this instance has given flag
     */
    public boolean has(byte flag) {
        // True if any bit of the given flag is set in flags.
        return (flag & this.flags) != 0;
    }

    /**
     * Apply this Resource to a given TextView.
     *
     * @param textView the TextView ti apply to.
     */
    public void apply(TextView textView) {
        TextCursorHack.apply(textView);

        if (this.padding != null) {
            // Calling UIRect.apply on the same view afterwards would zero this padding again, so
            // the rect has to be applied first.
            this.padding.apply(textView);
        }

        if (this.font != null) {
            // A null font leaves the view's current typeface in place, just as null text or hint
            // leaves its colors.
            textView.setTypeface(this.font.typeface());
        }

        if (this.has(FLAG_SCROLLABLE)) {
            textView.setMovementMethod(new ScrollingMovementMethod());
        }

        if (this.text != null) {
            UIHelper.textColor(textView, this.text);
        }

        if (this.hint != null) {
            UIHelper.hintColor(textView, this.hint);
        }

        if (this.has(FLAG_SINGLE_LINE)) {
            // Single line is only turned on here and never off, so a reused view keeps its earlier
            // setting when the flag is absent.
            textView.setSingleLine();
        }

        // The size is in raw pixels, so 48 means 48 px whatever the user's font scale is.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size);
        textView.setGravity(this.gravity);
    }
}
