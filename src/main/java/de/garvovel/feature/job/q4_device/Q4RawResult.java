/*
 * Reads a Q4 raw result file whose lines have the form key(data). For example,
 * "1.8.0(00123.4*kWh)" gives getValue("1.8.0") = "00123.4" and getUnit("1.8.0") = "kWh". Data
 * without '*' is returned whole as the value with a null unit. getData uses the first line
 * starting with the key and "(", removing every occurrence of that prefix and every ')'.
 * getMeterID checks the lines in order against three prefixes, and the first line matching any of
 * them wins. toString joins the lines with '\n' and no trailing newline.
 */
package de.garvovel.feature.job.q4_device;

import androidx.documentfile.provider.DocumentFile;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.StorageUtil;

import java.util.List;

public class Q4RawResult
{
    public final List<String> lines;

    public Q4RawResult(DocumentFile rawFile)
    {
        lines = StorageUtil.readLines(rawFile, true);
    }

    public boolean invalid()
    {
        return lines == null || lines.isEmpty();
    }

    public String getValue(String type)
    {
        String value = getData(type);

        return value != null && value.contains("*") ? value.split("\\*")[0] : value;
    }

    public String getUnit(String type)
    {
        String value = getData(type);

        return value != null && value.contains("*") ? value.split("\\*")[1] : null;
    }

    private String getData(String type)
    {
        String data = null;

        if(Util.valid(type) && lines != null)
        {
            String prefix = type + "(";

            for(String line : lines)
            {
                if(line.startsWith(prefix))
                {
                    data = line.replace(prefix, "").replace(")", "");
                    break;
                }
            }
        }

        return data;
    }

    public String getMeterID()
    {
        if(lines != null)
        {
            for(String line : lines)
            {
                for(String prefix : METER_ID_PREFIXES)
                {
                    if(line.startsWith(prefix))
                    {
                        return line.replace(prefix, "").replace(")", "");
                    }
                }
            }
        }

        return null;
    }

    @Override
    public String toString()
    {
        StringBuilder content = new StringBuilder();

        for(String line : lines)
        {
            content.append(line);
            content.append('\n');
        }

        if(content.length() > 0)
        {
            content.setLength(content.length() - 1);
        }

        return content.toString();
    }

    private static final String[] METER_ID_PREFIXES = { "0.0.2(", "0-1:0.0.0*255(", "1-0:0.0.0*255(" };
}
