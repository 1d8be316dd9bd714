/*
 * Represents one appointment entry, a start value and a comment, identified by a generated id and
 * its creation time. Entries are either created locally or restored from JSON, and written back
 * with an invalid start or comment left out.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMDateItem extends AbstractMSMObject {
    public final String uuid;
    public final String start;
    public final String comment;
    public final Date createdAt;

    /**
     * Local entries get a fresh random UUID and the current time as creation date.
     */
    public MSMDateItem(String start, String comment) {
        this.uuid = UUID.randomUUID().toString();
        this.start = start;
        this.comment = comment;
        this.createdAt = new Date();
    }

    public MSMDateItem(JSONObject json) {
        // optString yields "" for missing keys, so restored fields are never null.
        this.uuid = json.optString(Keys.UUID);
        this.start = json.optString(Keys.START);
        this.comment = json.optString(Keys.COMMENT);
        this.createdAt = toDate(json.optString(Keys.CREATED_AT));
    }

    @Override
    public JSONObject toJSON(ODMObject.Config cfg) throws JSONException {
        return new JSONObject()
                .put(Keys.UUID, uuid)
                .put(Keys.CREATED_AT, toString(createdAt))
                .put(Keys.START, Util.valid(start) ? start : null)
                .put(Keys.COMMENT, Util.valid(comment) ? comment : null)
                ;
    }

    private interface Keys {
        /**
         * The UUID is written under the transaction id key.
         */
        String UUID = "mobileTrxId";
        String CREATED_AT = "createdAt";
        String START = "terminStart";
        String COMMENT = "terminBemerkung";
    }
}
