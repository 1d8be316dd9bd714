/*
 * Reads a raw resource as text line by line and joins the lines with "\n", so line terminators are
 * normalized and no trailing newline is kept; on an IOException it logs and returns null.
 */
package io.belvofen.sdk;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

class RawResourceReader
{
    private static final String TAG = "io.belvofen.sdk.n";

    static String readRawResource(final Resources res, final int resource)
    {
        // Stream and reader are both closed by try-with-resources even if reading fails; an empty
        // resource gives an empty string rather than null.
        try (InputStream inputStream = res.openRawResource(resource)) {
            final List<String> lines = new LinkedList<>();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String nextLine = reader.readLine();

                while (nextLine != null) {
                    lines.add(nextLine);
                    nextLine = reader.readLine();
                }
            }

            return TextUtils.join("\n", lines);
        } catch (final IOException exception) {
            Log.e(TAG, "Exception while reading resource", exception);
        }

        return null;
    }
}
