/*
 * Collects plain text and its style ranges separately, then merges them into a SpannableString
 * when build is called. Each styled append records the range its text takes up in the
 * StringBuilder, and that range stays valid because text is only ever added at the end. build
 * copies the whole text once and applies every recorded span in the order it was added. The static
 * withColor helper instead colors a whole string with a single span.
 */
package de.garvovel.base.gui.widget.text;

import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import de.garvovel.base.sys.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TextBuilder {

    /**
     * creates a string with color
     *
     * @param string the string
     * @param color  the color
     * @return the colored string
     */
    public static CharSequence withColor(final String string, final int color) {

        final SpannableString text = new SpannableString(string);
        // An empty string gets a zero-length span from 0 to 0, and flag 0 sets no special span
        // behaviour.
        text.setSpan(new ForegroundColorSpan(color), 0, string.length(), 0);
        return text;
    }

    /**
     * Styles in the order they were added; build applies them in this same order, and overlapping
     * ranges simply all apply.
     */
    private final List<Item> items = new ArrayList<>();

    private final StringBuilder builder;
    //
    // ++ CONSTRUCTION ++
    //

    public TextBuilder() {

        this.builder = new StringBuilder();
    }

    public TextBuilder(final int size) {

        this.builder = new StringBuilder(size);
    }

    //
    // ++ API ++
    //

    public void append(final int value) {

        append(Util.string(value), null);
    }

    public void append(final String string) {

        append(string, null);
    }

    public void append(final int value, final CharacterStyle characterStyle) {

        append(Util.string(value), characterStyle);
    }

    public void append(final String string, final CharacterStyle characterStyle) {

        // Null or empty text is dropped together with its style, so no zero-length span is ever
        // recorded from here.
        if (string != null && !string.isEmpty()) {
            // For example, if the builder holds "ab", appending "cde" records start 2 and end 5.
            final int start = builder.length();
            builder.append(string);
            append(characterStyle, start, builder.length());
        }
    }

    /**
     * The range is not checked here, so it must fit within the final text by the time build runs,
     * or setSpan throws an IndexOutOfBoundsException.
     */
    public void append(final CharacterStyle characterStyle, final int start, final int end) {

        if (characterStyle != null) {

            final Item item = new Item();
            item.style = characterStyle;
            item.start = start;
            item.end = end;

            items.add(item);
        }
    }

    public SpannableString build() {

        // Each call builds a new SpannableString from the current text, so build can be called
        // again after further appends.
        final SpannableString result = new SpannableString(builder);

        for (Item item : items) {
            result.setSpan(item.style, item.start, item.end, 0);
        }

        return result;
    }

    //
    // ++ HELPER ++
    //

    private static class Item {

        CharacterStyle style;
        int start, end;
    }
}
