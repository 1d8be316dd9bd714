/*
 * Base for JSON-mapped objects that routes the parent's date conversions through
 * DateFormat.standardize in both directions. Every subclass therefore parses and formats dates
 * with the same helper, and both constructors simply forward to ODMObject.
 */
package de.garvovel.msm2.work.data.util;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.msm2.util.date.DateFormat;

import java.util.Date;

import org.json.JSONObject;

public abstract class AbstractMSMObject extends ODMObject
{
    public AbstractMSMObject()
    {
        super();
    }

    public AbstractMSMObject(JSONObject json)
    {
        super(json);
    }

    @Override
    protected Date toDate(String dateString)
    {
        return DateFormat.standardize(dateString);
    }

    @Override
    protected String toString(Date date)
    {
        return DateFormat.standardize(date);
    }
}
