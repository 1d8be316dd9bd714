/*
 * Describes a repeatable list field: its add and abort labels, limit, min, placeholders and item
 * layout, a raw JSON template for new entries, and the entries already added as MSMScenarioData.
 * The constructor reads every key from JSON and toJSON writes the same keys back, so the two must
 * stay in step when a field is added. createTemplateCopy builds new entries from the template.
 * release and getImages are passed on to every entry in values.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.MSMScenarioUtil;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.data.util.MSMItemLayout;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMListData extends AbstractMSMObject implements MSMData
{
	public final JSONObject template;
	public final String addText;
	public final String abortText;
	public final String highlightingRefID;
	public final int limit;
	public final int min;
	public final boolean summary;
	public final boolean disableDelete;
	public final String placeholder;
	public String devicePlaceholder;
	public final MSMItemLayout itemLayout;
	public final List<MSMScenarioData> values;



	public MSMListData(JSONObject obj)
	{
		addText = obj.optString("addtext");
		// Kept as raw JSON rather than parsed, so createTemplateCopy constructs a new
		// MSMScenarioData from it on each call.
		template = obj.optJSONObject("template");
		// optInt gives 0 for an absent limit or min, so 0 stands for "not set".
		limit = obj.optInt("limit");
		min = obj.optInt("min");
		summary = obj.optBoolean("summary");
		disableDelete = obj.optBoolean("disableDelete");
		abortText = obj.optString("abortText");
		placeholder = obj.optString("placeholder");
		devicePlaceholder = obj.optString("devicePlaceholder");
		highlightingRefID = obj.optString("listItemHighlightingRefId");
		itemLayout = parseObject(obj, "itemlayout", MSMItemLayout.class);
		List<MSMScenarioData> datas = parseList(obj, "values", MSMScenarioData.class);

		// values is never null: when parseList returns null, an empty list takes its place, so
		// release and getImages can loop over it directly.
		if (datas != null)
			values = datas;
		else
			values = new ArrayList<>(4);
	}

	@Override
	public JSONObject toJSON(ODMObject.Config cfg) throws JSONException
	{
		JSONObject obj = new JSONObject().put("addtext", addText).put("template", template).put("limit", limit).put("min", min).put("summary", summary).put("disableDelete", disableDelete).put("abortText", abortText).put("placeholder", placeholder);
		obj.put("devicePlaceholder", devicePlaceholder);
		obj.put("listItemHighlightingRefId", highlightingRefID);
		put(obj, "itemlayout", itemLayout, cfg);
		put(obj, "values", values, cfg);
		return obj;
	}

	public boolean hasTemplate()
	{
		return (template != null);
	}

	public MSMScenarioData createTemplateCopy()
	{
		if (template != null)
		{
			// A failed construction is logged and ends in a null return, the same result as having
			// no template, so callers must check for null.
			try
			{
				return new MSMScenarioData(template);
			}

			catch (Exception e)
			{
				Logger.error(this, "unable to create template copy: " + e.getMessage());
			}
		}

		return null;
	}

	public boolean hasTemplateWithGasDeviceSource()
	{
		// Passes the raw template, which may be null, straight to MSMScenarioUtil.
		return MSMScenarioUtil.hasGasDeviceSource(template);
	}

	public boolean hasTemplateWithGasDeviceGallery()
	{
		return MSMScenarioUtil.hasGasDeviceGallery(template);
	}

	@Override
	public void release()
	{
		for (MSMScenarioData data : values)
			data.release();
	}

	@Override
	public void getImages(List<String> refs)
	{
		for (MSMScenarioData data : values)
			data.getImages(refs);
	}
}
