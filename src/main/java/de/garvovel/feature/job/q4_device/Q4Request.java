/*
 * Collects a Q4 scan request from the current UI group's field mappers and turns it into the text
 * file the Q4 module reads.
 */
package de.garvovel.feature.job.q4_device;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIIterator;
import de.garvovel.detail.ui.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class Q4Request
{
    public final String meterType;
    public       String meterID, password;
    public final List<String> obisValues = new ArrayList<>();
    public final List<String> obisUnits  = new ArrayList<>();

    private Q4Request(String meterType)
    {
        this.meterType = meterType;
    }

    public static Q4Request create(String meterType)
    {
        Q4Request request = new Q4Request(meterType);
        // parse runs once per field. If several fields share the "q4_meter_id" or "q4_wmb_key"
        // mapper, the last one visited wins.
        UIIterator.iterateCurrentGroup((field, mapper, listener) -> { return request.parse(field, mapper, listener); });
        return request;
    }

    private boolean parse(UIField field, String mapper, String listener)
    {
        if(Util.valid(mapper))
        {
            if("q4_meter_id".equals(mapper))
            {
                meterID = UIUtil.getValue(field);
            }
            else if("q4_wmb_key".equals(mapper))
            {
                password = UIUtil.getValue(field);
            }
            else if(mapper.startsWith("obis_value:"))
            {
                insertOBISValue(mapper);
            }
            else if(mapper.startsWith("obis_unit:"))
            {
                insertOBISUnit(mapper);
            }
        }

        return false;
    }

    public String build()
    {
        StringBuilder request = new StringBuilder();
        // create meter section
        request.append("[General]\n");
        request.append("Dirty=No\n");
        request.append("Meters=1\n");
        request.append("\n");
        request.append("[#_1]\n");
        request.append("State=U\n");
        // The meter section holds a single meter, with the ID and type taken from the fields.
        request.append("MeterID=A,D,,");
        request.append(meterID);
        request.append(",\"\"\n");
        request.append("LastChanges=A,U,,,\"\"\n");
        request.append("MeterType=A,D,,");
        request.append(meterType);
        request.append(",\"\"\n");
        // The PWDLogin line is added whenever a password is set, whatever the meter type.
        if(Util.valid(password))
        {
            request.append("PWDLogin=RE,D,\"A32\",");
            request.append(password);
            request.append(",\n");
        }
        // With meterID "12345678" this line reads 0.0.0=RE,U,"8,X12345678",,"".
        request.append("0.0.0=RE,U,\"8,X");
        request.append(meterID);
        request.append("\",,\"\"\n");
        request.append("Func1=A,U,,1,\"\"\n");

        return request.toString();
    }

    private void insertOBISValue(String obis)
    {
        String value = extractOBIS(obis);

        if(Util.valid(value))
        {
            obisValues.add(value);
        }
    }

    private void insertOBISUnit(String obis)
    {
        String unit = extractOBIS(obis);

        if(Util.valid(unit))
        {
            obisUnits.add(unit);
        }
    }

    private String extractOBIS(String obis)
    {
        // The limit of 2 keeps later colons, so "obis_value:1-0:1.8.0" yields "1-0:1.8.0". A
        // mapper without a colon yields null.
        String[] split = obis.split(":", 2);
        return split.length == 2 ? split[1] : null;
    }
}
