/*
 * Holds one group of a scenario read from JSON: its id, title, source strings, visibility rule and
 * sections, and toJSON writes the same keys back. A detail value is looked up section by section.
 * When the source parses to GAS_DEVICES, getMapperData stores the scenario root as parent and
 * returns the group itself. After that, getMapperValue sends paths starting with "ref." to device
 * data loaded once from sourceRefID, and sends every other path to that parent.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.annotations.Ignore;
import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.verify.CVerifier;
import de.garvovel.detail.context.verify.CVerifierFactory;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;
import de.garvovel.msm2.work.data.util.DetailListItem;
import de.garvovel.msm2.work.data.util.MSMSourceType;
import de.garvovel.msm2.work.data.util.MapperData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMGroup extends AbstractMSMObject implements DetailListItem, MapperData
{
	public final String sourceRef;
	public final String source;
	public final String title;
	public final String id;
	@Ignore
	public final CVerifier visibilityVerifier;
	/**
	 * optJSONObject yields null when the key is absent, and that null is passed on to the verifier
	 * factory as is.
	 */
	public final JSONObject visible;
	public final String[] sources;
	public final MSMSection[] sections;
	@Ignore
	public final MSMSourceType sourceType;
	@Ignore
	private MSMScenarioData parent;
	@Ignore
	private boolean deviceSetup;
	@Ignore
	private MSMDeviceData deviceData;
	/**
	 * Only read when the first "ref." lookup loads deviceData, so a change through setSourceRefID
	 * after that leaves the loaded device in place.
	 */
	private long sourceRefID;

	public MSMGroup(JSONObject groupJObj)
	{
		id = groupJObj.optString("id");
		title = groupJObj.optString("title");
		source = groupJObj.optString("source");
		sourceRef = groupJObj.optString("sourceRef");
		sourceRefID = groupJObj.optLong("sourceRefId");
		visible = groupJObj.optJSONObject("visible");

		sources = parseStringArray(groupJObj, "sources");
		sections = parseArray(groupJObj, "sections", MSMSection.class, true);
		visibilityVerifier = CVerifierFactory.create(visible);
		sourceType = MSMSourceType.parse(source);
	}

	@Override
	public JSONObject toJSON(ODMObject.Config c) throws JSONException
	{
		JSONObject obj = new JSONObject().put("id", id).put("title", title).put("source", source)
				.put("sourceRef", sourceRef).put("sourceRefId", sourceRefID).put("visible", visible);

		put(obj, "sources", sources);
		put(obj, "sections", sections, c);

		return obj;
	}

	public void getImages(List<String> images)
	{
		for(MSMSection sec : sections)
			sec.getImages(images);
	}

	public void setSourceRefID(long refID)
	{
		sourceRefID = refID;
	}

	public MapperData getMapperData(MSMScenarioData root)
	{
		// Gas device groups resolve "ref." paths against their referenced device
		if(sourceType == MSMSourceType.GAS_DEVICES)
		{
			// Without this call, paths lacking the "ref." prefix return null in getMapperValue.
			parent = root;
			return this;
		}

		return root;
	}

	@Override public String getDetailValue(String name)
	{
		if(Util.valid(name))
		{
			String tmp;

			for(MSMSection section : sections)
			{
				// Sections are asked in array order and the first non-null answer wins.
				if((tmp = section.getDetailValue(name)) != null) return tmp;
			}
		}

		return null;
	}

	@Override public String[] getMapperValue(String path)
	{
		// A null or empty path yields null.
		if(path != null && path.isEmpty() == false)
		{
			if(path.startsWith("ref."))
			{
				// The path starts with the prefix, so the first match sits at its start:
				// "ref.name" becomes "name".
				path = path.replaceFirst("ref.", "");

				if(deviceSetup == false)
				{
					deviceData = MSMDeviceData.fromDVGWID(sourceRefID);
					deviceSetup = true;
				}

				return deviceData != null ? deviceData.getMapperValue(path) : null;
			}
			else return parent != null ? parent.getMapperValue(path) : null;
		}

		return null;
	}
}
