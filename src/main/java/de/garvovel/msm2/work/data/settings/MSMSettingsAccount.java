/*
 * Reads the account's id and first and last name from the "id", "vorname" and "nachname" keys and
 * writes them back under the same keys. Missing keys become 0 or an empty string through optLong
 * and optString.
 */
package de.garvovel.msm2.work.data.settings;

import com.lorvinia.jsonodm.odm.ODMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMSettingsAccount extends ODMObject
{
    public final long id;
    public final String firstName;
    public final String lastName;

    public MSMSettingsAccount(JSONObject json)
    {
        this.id = json.optLong("id");
        this.firstName  = json.optString("vorname");
        this.lastName = json.optString("nachname");
    }

    @Override
    public JSONObject toJSON(Config config) throws JSONException
    {
        return new JSONObject()
            .put("id", this.id)
            .put("vorname", this.firstName)
            .put("nachname", this.lastName);
    }
}
