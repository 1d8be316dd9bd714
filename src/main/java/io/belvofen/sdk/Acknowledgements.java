/*
 * Returns the acknowledgements text read from a raw resource and keeps it in a static field once a
 * read returns something.
 */
package io.belvofen.sdk;

import android.content.Context;

public class Acknowledgements {

    private static String cachedText = "";

    public static String getText(Context context) {
        if (cachedText == null || cachedText.isEmpty()) {
            cachedText = RawResourceReader.readRawResource(context.getResources(), R.raw.acknowledgements);
        }
        String s;
        // If the read still gave nothing, a fixed warning is returned, and the next call tries the
        // read again.
        if (cachedText == null || cachedText.isEmpty()) {
            s = "Warning: Acknowledgements info missing! Please contact Acme Vision regarding this essential information!";
        } else {
            s = Acknowledgements.cachedText;
        }
        return s;
    }
}
