/*
 * Produces a four-digit year string by formatting a fixed epoch-millisecond constant in GMT, and
 * caches it after the first call.
 */
package io.belvofen.sdk;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class BuildTime {
    private static final String TAG = "io.belvofen.sdk.a";
    private static String cachedBuildTime;

    static String getBuildTime() {
        if (cachedBuildTime == null) {
            try {
                DateFormat outputYearFormat = new SimpleDateFormat("yyyy", Locale.US);
                outputYearFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
                cachedBuildTime = outputYearFormat.format(new Date(1711442860468L));
            } catch (Exception e) {
                Log.e(TAG, "Could not get build time", e);
                // The empty string is cached on failure, so later calls return it without trying
                // the formatting again.
                cachedBuildTime = "";
            }
        }
        return cachedBuildTime;
    }
}
