/*
 * Named scenario whose content is parsed from the "szenarioDaten" object into MSMScenarioData and
 * written back under the same key.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMScenario extends AbstractMSMObject
{
	public final MSMScenarioData data;
	public final long id;
	public final String name;

	public MSMScenario(JSONObject szenarioJObj)
	{
		id = szenarioJObj.optLong("id");
		name = szenarioJObj.optString("name");
		data = parseObject(szenarioJObj, "szenarioDaten", MSMScenarioData.class);
	}

	@Override
	public JSONObject toJSON(ODMObject.Config c) throws JSONException
	{
		JSONObject obj = new JSONObject().put("id", id).put("name", name);
		put(obj, "szenarioDaten", data, c);
		return obj;
	}

	public void applyMapperData(MSMJobInfo info)
	{
		// Without parsed scenario data, the job info is not passed on.
		if(data != null) data.setMapperData(info);
	}
}
