/*
 * Immutable key/value pair read from and written to the JSON keys "key" and "value". It can also
 * be built directly from two strings; absent JSON keys become empty strings through optString.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMKeyValue extends AbstractMSMObject
{
	public final String key;
	public final String value;



	public MSMKeyValue(JSONObject obj)
	{
		key = obj.optString("key");
		value = obj.optString("value");
	}

	public MSMKeyValue(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	@Override
	public JSONObject toJSON(ODMObject.Config cfg) throws JSONException
	{
		return new JSONObject().put("key", key).put("value", value);
	}
}
