/*
 * Watches a gas device id field for changes during initialization. The constructor records the
 * field's text and the expected device id. check compares that id with the field's current long
 * value, logs a German message to the job log on a mismatch and stores the reason code. recover
 * writes the expected id back only after check has stored a nonzero code, so check must run first.
 */
package de.garvovel.msm2.work.data.util;

import de.garvovel.msm2.db.job.JobLogDao;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMScenarioUtil;
import de.garvovel.msm2.work.data.data.MSMNumberData;
import de.garvovel.msm2.work.data.data.util.MSMTextData;

import java.util.Locale;

public class MSMGasDeviceAlteration
{
    /**
     * The format arguments, in order, are the reason code, the old text, the new text, the
     * expected id and the current id.
     */
    private static final String MESSAGE = "Gasgeräte-ID wurde während der Initialisierung verändert [Grund: %d] [String: '%s' -> '%s'] [Long: '%d' -> '%d']";

    private final long job;
    private final MSMField field;
    private final String value;
    private final long deviceID;
    private int status;

    public MSMGasDeviceAlteration(long job, MSMField field, long deviceID)
    {
        // This stays 0 until check logs a mismatch and stores its msg. Any nonzero value then
        // blocks further checks and enables recover.
        this.status = 0;
        this.job = job;
        this.field = field;
        this.deviceID = deviceID;
        // This snapshot of the text before initialization is reported as the old value in the log
        // message.
        this.value = getStringValue(field);
    }

    public void check(int msg)
    {
        // Once a nonzero code is stored, later calls return here, so at most one such mismatch is
        // logged.
        if (this.status != 0) return;

        long currentID = MSMScenarioUtil.getLongValue(this.field);
        if (this.deviceID == currentID) return;

        String log = getStringValue(this.field);
        String message = String.format(Locale.GERMAN, MESSAGE, msg, this.value, log, this.deviceID, currentID);

        // Only for reason 1, the field's number settings are appended, showing how the original
        // text formats with them.
        if (msg == 1)
        {
            MSMNumberData numberData = this.field.getNumberData();

            if (numberData != null)
            {
                message += (" [" + getFormatInfo(numberData, this.value) + "]");
            }
        }

        JobLogDao.INSTANCE.insert(this.job, message);

        this.status = msg;
    }

    public void recover()
    {
        if (this.status != 0)
        {
            // Restores the id captured at construction as decimal text, so 4711 becomes "4711". A
            // field without text data is left unchanged.
            setStringValue(this.field, String.valueOf(this.deviceID));
        }
    }

    private static String getStringValue(MSMField field)
    {
        MSMTextData textData = field.getTextData();

        if (textData != null)
        {
            String value = textData.getValue();

            if (value != null)
            {
                return value;
            }
        }

        return "";
    }

    private static void setStringValue(MSMField field, String value)
    {
        MSMTextData textData = field.getTextData();

        if (textData != null)
        {
            textData.setValue(value);
        }
    }

    private static String getFormatInfo(MSMNumberData numberData, String value)
    {
        // Builds a printf pattern from the digit count, for example "%.2f" when digits is 2.
        String format = ("%." + numberData.digits + "f");

        final Locale locale;
        // The German locale prints a decimal comma and US prints a point, following the field's
        // usesComma setting.
        if (numberData.usesComma) locale = Locale.GERMAN;
        else locale = Locale.US;

        final double number;

        try
        {
            // Commas become dots so comma-style input parses, for example "12,5" becomes 12.5. A
            // parse failure returns the exception message in place of the info block.
            number = Double.parseDouble(value.replace(",", "."));
        }
        catch (Exception ex)
        {
            return ex.getMessage();
        }

        StringBuilder message = new StringBuilder();
        message.append("language: '").append(locale.getLanguage());
        message.append("' min: ").append(numberData.min);
        message.append(" max: ").append(numberData.max);
        message.append(" digits: ").append(numberData.digits);
        message.append(" step: ").append(numberData.step);
        message.append(" format: '").append(format);
        message.append("' value: '").append(value);
        message.append("' formatted: '").append(String.format(locale, format, number));
        message.append("'");

        return message.toString();
    }
}
