/*
 * Like AbstractMSMObject, this sends date parsing and formatting through DateFormat.standardize.
 * It adds read-only accessors for an id and for creation and update dates. This class never
 * assigns those three fields itself, so without another assignment they hold 0 and null.
 */
package de.garvovel.msm2.work.data.util;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.msm2.util.date.DateFormat;

import java.util.Date;

import org.json.JSONObject;

public abstract class AbstractODMObject extends ODMObject
{
    private long id;

    private Date createdAt;
    private Date updatedAt;

    public AbstractODMObject(JSONObject json)
    {
        super(json);
    }

    public long getID()
    {
        return this.id;
    }

    public Date getCreatedAt()
    {
        return this.createdAt;
    }

    public Date getUpdatedAt()
    {
        return this.updatedAt;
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
