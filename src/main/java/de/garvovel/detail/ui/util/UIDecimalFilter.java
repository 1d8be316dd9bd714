package de.garvovel.detail.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIDecimalFilter implements InputFilter
{
    public final Pattern pattern;

    public UIDecimalFilter(int digitsBeforeZero, int digitsAfterZero) {
        // Example: (5, 2) gives "[0-9]{0,4}+((\.[0-9]{0,1})?)||(\.)?".
        pattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Matches the text already in the field, not the incoming characters.
        Matcher matcher = pattern.matcher(dest);

        // Returning "" drops the typed input, while null keeps it as typed.
        if (!matcher.matches()) return "";

        return null;
    }
}
