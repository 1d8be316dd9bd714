/*
 * Writes a job-log line about a job's time frame when a job is loaded or updated, but only for a
 * fixed set of projects. Both hooks record the parsed start and end values from MSMJobInfo next to
 * a description of the raw JSON values for the two keys. Comparing the two shows how each value
 * arrived and how it was read.
 */
package de.garvovel.feature.app.log;

import de.garvovel.msm2.db.job.JobLogDao;
import de.garvovel.msm2.work.data.MSMJobInfo;

import org.json.JSONObject;

public class TimeFrameLog {

    /**
     * Raw JSON keys whose values are described next to the parsed times.
     */
    private static final String COVER_TIME_START = "anschreibenZeitStart";
    private static final String COVER_TIME_END = "anschreibenZeitEnde";

    public static void onJobInserted(JSONObject json, MSMJobInfo info) {
        // A null info or an unlisted project writes nothing.
        if (info != null && isLoggedProject(info.getProjectID())) {
            String startDescription = getObjectDescription(json, COVER_TIME_START);
            String endDescription = getObjectDescription(json, COVER_TIME_END);

            long startDate = info.getTimeFrameStart();
            long endDate = info.getTimeFrameEnd();

            // Example: start 1000 given as a JSON string "1000" logs "Start = 1000 ("1000" =
            // String)".
            JobLogDao.INSTANCE.insert(info.getID(),
                    "Zeitfenster - Auftrag geladen. "
                            + "Start = " + startDate + " (" + startDescription + "), "
                            + "Ende = " + endDate + " (" + endDescription + ")"
            );
        }
    }

    public static void onJobUpdated(JSONObject json, MSMJobInfo info) {
        if (info != null && isLoggedProject(info.getProjectID())) {
            String startDescription = getObjectDescription(json, COVER_TIME_START);
            String endDescription = getObjectDescription(json, COVER_TIME_END);

            long startDate = info.getTimeFrameStart();
            long endDate = info.getTimeFrameEnd();

            JobLogDao.INSTANCE.insert(info.getID(),
                    "Zeitfenster - Auftrag aktualisiert. "
                            + "Start = " + startDate + " (" + startDescription + "), "
                            + "Ende = " + endDate + " (" + endDescription + ")"
            );
        }
    }

    /**
     * Distinguishes a missing key, JSONObject.NULL and Java null from typed values. For example, a
     * Long 5 gives "5 = Long", and strings are quoted so that empty or space-padded values stay
     * visible.
     */
    private static String getObjectDescription(JSONObject json, String key) {
        if (json.has(key)) {
            Object object = json.opt(key);
            if (object == JSONObject.NULL) {
                return "json-null";
            }
            if (object == null) {
                return "java-null";
            }

            if (object instanceof String) {
                object = "\"" + object + "\"";
            }

            return object + " = " + object.getClass().getSimpleName();
        }

        return "key missing";
    }

    public static boolean isLoggedProject(long projectID) {
        // The range check keeps the int cast exact; without it a long such as 4294967427 would
        // wrap to 131 and match.
        if (projectID > 130 && projectID < 520) {
            // projects whose time frame changes are written to the job log
            switch ((int) projectID) {
                case 131:
                case 222:
                case 374:
                case 386:
                case 456:
                case 487:
                case 471:
                case 472:
                case 484:
                case 485:
                case 509:
                case 510:
                case 511:
                case 512:
                case 513:
                case 514:
                case 515:
                case 516:
                case 517:
                case 518:
                case 519:
                    return true;
            }
        }
        return false;
    }
}
