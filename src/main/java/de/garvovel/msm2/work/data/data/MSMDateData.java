/*
 * Holds a date field's value, default and calendar start and end as strings, serialized under
 * matching JSON keys. initialize() expands the "{today}" marker in any of these four values to
 * today's formatted date. It then turns an end written as a day count such as "7d" into a concrete
 * date that many days after start. Mapper values replace the value string as given.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.detail.context.validate.CValidateTarget;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMDateData extends AbstractMSMObject implements MSMData {

    public final String placeholder;
    private String value;
    private String defaultValue;   //value default
    private String start;          //calendar start
    private String end;            //calendar end

    public MSMDateData(JSONObject json) {
        placeholder = json.optString("placeholder");
        value = json.optString("value");
        defaultValue = json.optString("defaultvalue");
        start = json.optString("start");
        end = json.optString("end");
    }

    @Override
    public JSONObject toJSON(ODMObject.Config config) throws JSONException {
        return new JSONObject()
                .put("placeholder", placeholder)
                .put("value", value)
                .put("defaultvalue", defaultValue)
                .put("start", start)
                .put("end", end);
    }

    public String getValue() {
        return value;
    }

    public String getDefault() {
        return defaultValue;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setStart(String start) {
        this.start = start;
    }

    @Override
    public void applyMapperValue(String mapperValue) {
        value = mapperValue;
    }

    @Override
    public void initialize(String placeholder) {
        boolean valueToday = hasTodayHint(value);
        boolean defaultToday = hasTodayHint(defaultValue);
        boolean startToday = hasTodayHint(start);
        boolean endToday = hasTodayHint(end);

        // Today's date is formatted once and shared, so all four values receive the same string.
        if (valueToday || defaultToday || startToday || endToday) {
            String todayFormatted = CDateUtil.formatDateOnly(System.currentTimeMillis());

            if (valueToday) {
                value = todayFormatted;
            }
            if (defaultToday) {
                defaultValue = todayFormatted;
            }
            if (startToday) {
                start = todayFormatted;
            }
            if (endToday) {
                end = todayFormatted;
            }
        }

        // The end-offset step runs after the "{today}" expansion, so start is already a concrete
        // date when it is parsed. For example, start "{today}" and end "7d" give an end 7 days
        // after today.
        int endDay = extractDays(end);

        if (endDay > 0) {
            Calendar startCal = CDateUtil.parseCalendar(start);

            // If start cannot be parsed into a calendar, end keeps its "Nd" form.
            if (startCal != null) {
                startCal.add(Calendar.DAY_OF_YEAR, endDay);
                end = CDateUtil.format(startCal, 1);
            }
        }
    }

    @Override
    public Object getValidateValue(CValidateTarget target) {
        return target.get(value);
    }

    @Override
    public boolean allowsMapperConcatenation() {
        return true;
    }

    private static boolean hasTodayHint(String value) {
        return value != null && value.equals("{today}");
    }

    private static int extractDays(String end) {
        // Any end containing "d" has every "d" removed and the rest parsed as an int: "7d" gives
        // 7. Null or text without "d" gives 0, so no offset is applied.
        return end != null && end.contains("d") ? Util.toInt(end.replace("d", ""), 0) : 0;
    }
}
