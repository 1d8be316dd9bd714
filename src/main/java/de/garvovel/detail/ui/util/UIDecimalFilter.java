/*
 * Keeps a text field's content within a decimal pattern: it builds the text each edit would
 * produce and vetoes the edit if that text does not match.
 */
package de.garvovel.detail.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIDecimalFilter implements InputFilter
{
    public final Pattern pattern;

    public UIDecimalFilter(int digitsBeforeZero, int digitsAfterZero) {
        // Example: (5, 2) gives "[0-9]{0,5}+((\.[0-9]{0,2})?)||(\.)?".
        pattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Matches the text the field would hold once the incoming characters are applied.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // An empty result still matches, through the pattern's empty alternative.
        Matcher matcher = pattern.matcher(result);

        // Returning an empty string drops the incoming characters; returning null keeps them as
        // typed.
        if (!matcher.matches()) return "";

        return null;
    }
}
