/*
 * Reads an error code and its text from a device reply. A missing or non-positive "error" value
 * means there is no error, and parse then returns null.
 */
package de.garvovel.feature.job.external_device.level_meter;

import org.json.JSONObject;

public class LMError
{
	public static final int OPERATION_ABORTED = 11;

	public final int code;
	public final String text;

	private LMError(int code, String text)
	{
		this.code = code;
		this.text = text;
	}

	public static LMError parse(JSONObject data)
	{
		if(data == null) return null;
		int code = data.optInt("error");
		if(code <= 0) return null;
		String text = data.optString("errorText");
		if(text == null) return null;
		return new LMError(code, text);
	}

	@Override
	public String toString() { return "error (" + code + ") [" + text + "]"; }
}
