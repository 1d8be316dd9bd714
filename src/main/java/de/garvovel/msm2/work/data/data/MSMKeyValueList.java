/*
 * Wraps a list of MSMKeyValue pairs under the JSON key "list". The list is parsed with the
 * inherited parseList and written back with the inherited put.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMKeyValueList extends AbstractMSMObject implements MSMData
{
	public final List<MSMKeyValue> list;



	public MSMKeyValueList(JSONObject obj)
	{
		List<MSMKeyValue> list = parseList(obj, "list", MSMKeyValue.class);

		// A null result from parseList is replaced by an empty ArrayList, so list is never null
		// and can be iterated without checks.
		if (list != null)
			this.list = list;
		else
			this.list = new ArrayList<>(2);
	}

	@Override
	public JSONObject toJSON(ODMObject.Config cfg) throws JSONException
	{
		JSONObject obj = new JSONObject();
		put(obj, "list", list, cfg);
		return obj;
	}
}
