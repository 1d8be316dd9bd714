/*
 * Image entry with only an id and a name, read from and written back to JSON under the same two
 * keys.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMQKImage extends AbstractMSMObject
{
	public final long id;
	public final String name;

	public MSMQKImage(JSONObject img)
	{
		id = img.optLong("id");
		name = img.optString("name");
	}

	@Override
	public JSONObject toJSON(ODMObject.Config c) throws JSONException
	{
		return new JSONObject().put("id", id).put("name", name);
	}
}
