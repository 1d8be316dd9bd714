/*
 * Simulates a meter readout without hardware. On creation it picks one of four canned text
 * readouts using the static meterID, writes that text into the raw file of the directory resolved
 * by Q4Util, and closes at once. The caller must set meterID before starting the activity.
 * RESULT_OK with an extra is set only when a directory was found and the raw file exists or could
 * be created. Otherwise the activity finishes without calling setResult, so the caller gets
 * Android's default result, RESULT_CANCELED.
 */
package de.garvovel.feature.job.q4_device;

import android.app.Activity;
import android.content.Intent;

import androidx.documentfile.provider.DocumentFile;

import de.garvovel.feature.StorageUtil;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;

public class Q4TestActivity extends MSMActivity {

    /**
     * Public static input, read only in onCreate. Being static, it keeps its value across
     * instances and is never cleared here, so a later start without setting it reuses the previous
     * ID.
     */
    public static String meterID;

    /**
     * Each of these four IDs is compared case-insensitively with meterID in onCreate to select the
     * sample with the matching position.
     */
    private static final String METER_ID_DIEHL = "8DME7666080996";
    private static final String METER_ID_KAMPSTRUP = "8KAM1977503298";
    private static final String METER_ID_SAGEMCOM = "1SAG2019110251";
    private static final String METER_ID_ZPA = "1ZPA0005667605";

    /**
     * A canned multi-line readout. Every line starts with four spaces, lines are joined with \n,
     * and there is no trailing newline. The text is written to the file exactly as it stands.
     */
    private static final String RAW_DIEHL =
            "    /DME WMBUS 07 (Water)\n" +
                    "    TIME: 8283 ms\n" +
                    "    0.0(66080996)\n" +
                    "    0.0.2(8DME7666080996)\n" +
                    "    F(00)\n" +
                    "    6.26(402.856*m3)\n" +
                    "    6.26*02(402.856*m3)\n" +
                    "    9.36.6*02(20200430235900*YMDhms)\n" +
                    "    110(-65*dBm)\n" +
                    "    120(0)";

    /**
     * Sample selected by the second ID constant; the field names differ in spelling, so the
     * pairing is fixed only by the if-chain in onCreate.
     */
    private static final String RAW_KAMSTRUP =
            "    /KAM WMBUS 22 (Cold water)\n" +
                    "    TIME: 14431 ms\n" +
                    "    0.0(77503298)\n" +
                    "    0.0.2(8KAM1977503298)\n" +
                    "    F(00)\n" +
                    "    6.26(269.168*m3)\n" +
                    "    6.26*01(269.168*m3)\n" +
                    "    110(-65*dBm)\n" +
                    "    120(0)";

    /**
     * Third sample, used both for its own ID and as the fallback for any unmatched or null
     * meterID.
     */
    private static final String RAW_SAGEMCOM =
            "    /SAG519110251\n" +
                    "    0-1:97.97.0*255(0)\n" +
                    "    0-1:97.97.2*255(0)\n" +
                    "    0-1:0.0.0*255(1SAG2019110251)\n" +
                    "    1-0:0.0.2*255(4U110017003)\n" +
                    "    1-0:0.0.3*255(00000000)\n" +
                    "    1-0:0.9.1*255(0232305)\n" +
                    "    1-0:0.9.2*255(0010321)\n" +
                    "    1-0:0.2.0*0(01.11)\n" +
                    "    1-0:0.2.0*1(1.22)\n" +
                    "    1-0:0.1.2*01(0010301000000)\n" +
                    "    1-0:0.1.2*02(0010201000000)\n" +
                    "    1-0:0.1.2*03(0010101000000)\n" +
                    "    1-0:0.1.2*04(0001201000000)\n" +
                    "    1-0:0.1.2*05(0001129001035)\n" +
                    "    1-0:1.8.0*255(305.5355*kWh)\n" +
                    "    1-0:1.8.0*254(305.5355*kWh)\n" +
                    "    1-0:1.8.0*01(305.5355*kWh)\n" +
                    "    1-0:1.8.0*02(305.5355*kWh)\n" +
                    "    1-0:1.8.0*03(305.5355*kWh)\n" +
                    "    1-0:1.8.0*04(305.2908*kWh)\n" +
                    "    1-0:1.8.0*05(305.2908*kWh)\n" +
                    "    1-0:1.8.1*255(305.0798*kWh)\n" +
                    "    1-0:1.8.1*254(305.0798*kWh)\n" +
                    "    1-0:1.8.1*01(305.0798*kWh)\n" +
                    "    1-0:1.8.1*02(305.0798*kWh)\n" +
                    "    1-0:1.8.1*03(305.0798*kWh)\n" +
                    "    1-0:1.8.1*04(304.8351*kWh)\n" +
                    "    1-0:1.8.1*05(304.8351*kWh)\n" +
                    "    1-0:1.8.2*255(0.4556*kWh)\n" +
                    "    1-0:1.8.2*254(0.4556*kWh)\n" +
                    "    1-0:1.8.2*01(0.4556*kWh)\n" +
                    "    1-0:1.8.2*02(0.4556*kWh)\n" +
                    "    1-0:1.8.2*03(0.4556*kWh)\n" +
                    "    1-0:1.8.2*04(0.4556*kWh)\n" +
                    "    1-0:1.8.2*05(0.4556*kWh)\n" +
                    "    1-0:2.8.0*255(0.0292*kWh)\n" +
                    "    1-0:2.8.0*254(0.0292*kWh)\n" +
                    "    1-0:2.8.0*01(0.0291*kWh)\n" +
                    "    1-0:2.8.0*02(0.0291*kWh)\n" +
                    "    1-0:2.8.0*03(0.0291*kWh)\n" +
                    "    1-0:2.8.0*04(0.0291*kWh)\n" +
                    "    1-0:2.8.0*05(0.0291*kWh)\n" +
                    "    1-0:2.8.1*255(0.0292*kWh)\n" +
                    "    1-0:2.8.1*254(0.0292*kWh)\n" +
                    "    1-0:2.8.1*01(0.0291*kWh)\n" +
                    "    1-0:2.8.1*02(0.0291*kWh)\n" +
                    "    1-0:2.8.1*03(0.0291*kWh)\n" +
                    "    1-0:2.8.1*04(0.0291*kWh)\n" +
                    "    1-0:2.8.1*05(0.0291*kWh)\n" +
                    "    1-0:2.8.2*255(0*kWh)\n" +
                    "    1-0:2.8.2*254(0*kWh)\n" +
                    "    1-0:2.8.2*01(0*kWh)\n" +
                    "    1-0:2.8.2*02(0*kWh)\n" +
                    "    1-0:2.8.2*03(0*kWh)\n" +
                    "    1-0:2.8.2*04(0*kWh)\n" +
                    "    1-0:2.8.2*05(0*kWh)\n" +
                    "    1-0:0.2.2*255()\n" +
                    "    1-0:0.2.6*255(1-tAr)\n" +
                    "    1-0:96.90.2*1(d34b)\n" +
                    "    1-0:96.90.2*2(b5a4)";

    /**
     * Fourth sample, stored and written verbatim like the others; nothing in this class parses or
     * checks its lines.
     */
    private static final String RAW_ZPA =
            "    /ZPA5GS303.03 r56\n" +
                    "    0-0:F.F.0*255(000000000000000)\n" +
                    "    0-0:F.F.2*255(000000000000000)\n" +
                    "    1-1:C.1.0*255(0005667605)\n" +
                    "    1-0:0.0.0*255(1ZPA0005667605)\n" +
                    "    1-1:0.0.2*255(4U110017001)\n" +
                    "    1-1:0.0.3*255(00000000)\n" +
                    "    1-1:0.9.1*255(14:14:47)\n" +
                    "    1-1:0.9.2*255(20-05-06)\n" +
                    "    1-1:0.2.0*255(03 r56)\n" +
                    "    1-1:0.1.2*01(200506141400)\n" +
                    "    1-1:0.1.2*02(200207150600)\n" +
                    "    1-1:0.1.2*03(190601000000)\n" +
                    "    1-1:0.1.2*04(190516095500)\n" +
                    "    1-1:0.1.2*05(190301000000)\n" +
                    "    1-1:0.1.2*06(190201000000)\n" +
                    "    1-1:0.1.2&07(190129153429)\n" +
                    "    1-1:0.1.2&08(190129131639)\n" +
                    "    1-1:0.1.2&09(190121180444)\n" +
                    "    1-1:0.1.2&10(190121173353)\n" +
                    "    1-1:0.1.2*11(190121163300)\n" +
                    "    1-1:0.1.2&12(181105095751)\n" +
                    "    1-1:1.8.0*255(000006.5537*kWh)\n" +
                    "    1-1:1.8.0*254(000006.5537*kWh)\n" +
                    "    1-1:1.8.0*01(000006.5537*kWh)\n" +
                    "    1-1:1.8.0*02(000006.5537*kWh)\n" +
                    "    1-1:1.8.0*03(000006.5537*kWh)\n" +
                    "    1-1:1.8.0*04(000006.5537*kWh)\n" +
                    "    1-1:1.8.0*05(000006.5537*kWh)\n" +
                    "    1-1:1.8.0*06(000006.2493*kWh)\n" +
                    "    1-1:1.8.0&07(000006.1793*kWh)\n" +
                    "    1-1:1.8.0&08(000006.1788*kWh)\n" +
                    "    1-1:1.8.0&09(000006.0954*kWh)\n" +
                    "    1-1:1.8.0&10(000006.0793*kWh)\n" +
                    "    1-1:1.8.0*11(000006.0539*kWh)\n" +
                    "    1-1:1.8.0&12(000000.1846*kWh)\n" +
                    "    1-1:1.8.1*255(000006.4573*kWh)\n" +
                    "    1-1:1.8.1*254(000006.4573*kWh)\n" +
                    "    1-1:1.8.1*01(000006.4573*kWh)\n" +
                    "    1-1:1.8.1*02(000006.4573*kWh)\n" +
                    "    1-1:1.8.1*03(000006.4573*kWh)\n" +
                    "    1-1:1.8.1*04(000006.4573*kWh)\n" +
                    "    1-1:1.8.1*05(000006.4573*kWh)\n" +
                    "    1-1:1.8.1*06(000006.1529*kWh)\n" +
                    "    1-1:1.8.1&07(000006.0829*kWh)\n" +
                    "    1-1:1.8.1&08(000006.0829*kWh)\n" +
                    "    1-1:1.8.1&09(000006.0829*kWh)\n" +
                    "    1-1:1.8.1&10(000006.0793*kWh)\n" +
                    "    1-1:1.8.1*11(000006.0539*kWh)\n" +
                    "    1-1:1.8.1&12(000000.1846*kWh)\n" +
                    "    1-1:1.8.2*255(000000.0964*kWh)\n" +
                    "    1-1:1.8.2*254(000000.0964*kWh)\n" +
                    "    1-1:1.8.2*01(000000.0964*kWh)\n" +
                    "    1-1:1.8.2*02(000000.0964*kWh)\n" +
                    "    1-1:1.8.2*03(000000.0964*kWh)\n" +
                    "    1-1:1.8.2*04(000000.0964*kWh)\n" +
                    "    1-1:1.8.2*05(000000.0964*kWh)\n" +
                    "    1-1:1.8.2*06(000000.0963*kWh)\n" +
                    "    1-1:1.8.2&07(000000.0963*kWh)\n" +
                    "    1-1:1.8.2&08(000000.0958*kWh)\n" +
                    "    1-1:1.8.2&09(000000.0124*kWh)\n" +
                    "    1-1:1.8.2&10(000000.0000*kWh)\n" +
                    "    1-1:1.8.2*11(000000.0000*kWh)\n" +
                    "    1-1:1.8.2&12(000000.0000*kWh)\n" +
                    "    1-1:2.8.0*255(000001.3012*kWh)\n" +
                    "    1-1:2.8.0*254(000001.3012*kWh)\n" +
                    "    1-1:2.8.0*01(000001.3012*kWh)\n" +
                    "    1-1:2.8.0*02(000001.3012*kWh)\n" +
                    "    1-1:2.8.0*03(000001.3012*kWh)\n" +
                    "    1-1:2.8.0*04(000001.3012*kWh)\n" +
                    "    1-1:2.8.0*05(000001.2749*kWh)\n" +
                    "    1-1:2.8.0*06(000000.9252*kWh)\n" +
                    "    1-1:2.8.0&07(000000.9252*kWh)\n" +
                    "    1-1:2.8.0&08(000000.9252*kWh)\n" +
                    "    1-1:2.8.0&09(000000.8564*kWh)\n" +
                    "    1-1:2.8.0&10(000000.8564*kWh)\n" +
                    "    1-1:2.8.0*11(000000.8447*kWh)\n" +
                    "    1-1:2.8.0&12(000000.0372*kWh)\n" +
                    "    1-1:2.8.1*255(000001.0999*kWh)\n" +
                    "    1-1:2.8.1*254(000001.0999*kWh)\n" +
                    "    1-1:2.8.1*01(000001.0999*kWh)\n" +
                    "    1-1:2.8.1*02(000001.0999*kWh)\n" +
                    "    1-1:2.8.1*03(000001.0999*kWh)\n" +
                    "    1-1:2.8.1*04(000001.0999*kWh)\n" +
                    "    1-1:2.8.1*05(000001.0873*kWh)\n" +
                    "    1-1:2.8.1*06(000000.8565*kWh)\n" +
                    "    1-1:2.8.1&07(000000.8565*kWh)\n" +
                    "    1-1:2.8.1&08(000000.8565*kWh)\n" +
                    "    1-1:2.8.1&09(000000.8564*kWh)\n" +
                    "    1-1:2.8.1&10(000000.8564*kWh)\n" +
                    "    1-1:2.8.1*11(000000.8447*kWh)\n" +
                    "    1-1:2.8.1&12(000000.0372*kWh)\n" +
                    "    1-1:2.8.2*255(000000.2012*kWh)\n" +
                    "    1-1:2.8.2*254(000000.2012*kWh)\n" +
                    "    1-1:2.8.2*01(000000.2012*kWh)\n" +
                    "    1-1:2.8.2*02(000000.2012*kWh)\n" +
                    "    1-1:2.8.2*03(000000.2012*kWh)\n" +
                    "    1-1:2.8.2*04(000000.2012*kWh)\n" +
                    "    1-1:2.8.2*05(000000.1875*kWh)\n" +
                    "    1-1:2.8.2*06(000000.0687*kWh)\n" +
                    "    1-1:2.8.2&07(000000.0687*kWh)\n" +
                    "    1-1:2.8.2&08(000000.0687*kWh)\n" +
                    "    1-1:2.8.2&09(000000.0000*kWh)\n" +
                    "    1-1:2.8.2&10(000000.0000*kWh)\n" +
                    "    1-1:2.8.2*11(000000.0000*kWh)\n" +
                    "    1-1:2.8.2&12(000000.0000*kWh)\n" +
                    "    1-1:0.2.2*255(19750101)\n" +
                    "    1-1:0.2.6*255(intErn)\n" +
                    "    1-1:C.14.0*255(T1)\n" +
                    "    1-1:C.1.6*255(E032F0C7)\n" +
                    "    1-1:C.9.0*255(+21.0*C)\n" +
                    "    1-1:C.6.3*255(3.64*V)";

    /**
     * Reports the fixed TEST_Q4 type, so this class always identifies itself the same way
     * regardless of which meter is simulated.
     */
    @Override
    public MSMActivityType getType() {
        return MSMActivityType.TEST_Q4;
    }

    /**
     * This is the parameterless hook declared by MSMActivity, not Android's onCreate(Bundle), so
     * any saved state is not visible here.
     */
    @Override
    protected void onCreate() {

        // Declared final with no initializer, so the compiler forces every branch of the chain
        // below to assign it exactly once.
        final String rawData;

        // Calling equalsIgnoreCase on the constant keeps a null meterID from throwing: it simply
        // matches no branch and reaches the fallback. A lower-case input such as "8dme7666080996"
        // still selects the first sample.
        if (METER_ID_DIEHL.equalsIgnoreCase(meterID)) {
            rawData = RAW_DIEHL;
        } else if (METER_ID_KAMPSTRUP.equalsIgnoreCase(meterID)) {
            rawData = RAW_KAMSTRUP;
        } else if (METER_ID_SAGEMCOM.equalsIgnoreCase(meterID)) {
            rawData = RAW_SAGEMCOM;
        } else if (METER_ID_ZPA.equalsIgnoreCase(meterID)) {
            rawData = RAW_ZPA;
        } else {
            // unknown meters fall back to the Sagemcom sample
            rawData = RAW_SAGEMCOM;
        }

        // Null when no matching directory is available, for example no persisted grant in scoped
        // mode. In that case nothing is written and no result is set.
        final DocumentFile directory = Q4Util.directory();

        if (directory != null) {
            // Looks up an existing file by the exact RAW_FILE name. Only when that lookup yields
            // nothing is a new file created with that display name, so an existing file is reused
            // rather than duplicated.
            DocumentFile rawFile = Q4Util.rawFile(directory);
            if (!StorageUtil.exists(rawFile)) {
                rawFile = directory.createFile(null, Q4Util.RAW_FILE);
            }
            // Checked again because creation can also fail. The write and the OK result happen
            // only when lookup or creation produced an existing file.
            if (StorageUtil.exists(rawFile)) {
                StorageUtil.write(rawFile, rawData);
                Intent intent = new Intent();
                // The extra carries the same fixed string for every meter, so a caller cannot tell
                // from it which sample was written.
                intent.putExtra("q4_demo_result", "q4_demo_string_" + "xyz");
                // This is the only place a result is set, so RESULT_OK always means the sample was
                // handed to StorageUtil.write.
                setResult(Activity.RESULT_OK, intent);
            }
        }

        // Runs on every path, including failure, so the activity never stays open or shows content
        // of its own.
        finish();
    }
}
