/*
 * Holds a single text value under the JSON key "text", and toJSON writes it back under the same
 * key. setText reports whether the value changed, mapper values overwrite it without that check,
 * and validation reads the text itself.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.validate.CValidateTarget;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMInfoTextData extends AbstractMSMObject implements MSMData
{
	private String text;



	public MSMInfoTextData(JSONObject obj)
	{
		text = obj.optString("text");
	}

	@Override
	public JSONObject toJSON(ODMObject.Config cfg) throws JSONException
	{
		return new JSONObject().put("text", text);
	}

	public String getText()
	{
		return text;
	}

	public boolean setText(String text)
	{
		// Returns true only when Util.changed reports a difference, so callers can tell whether
		// anything was replaced.
		if (Util.changed(this.text, text))
		{
			this.text = text;
			return true;
		}

		return false;
	}

	@Override
	public void applyMapperValue(String value)
	{
		text = value;
	}

	@Override
	public Object getValidateValue(CValidateTarget target)
	{
		return (target.get(text));
	}

	@Override
	public boolean allowsMapperConcatenation()
	{
		return (true);
	}
}
