/*
 * Parses the "device" object of the init reply into a protocol version and the radio access
 * technologies its modems support, and answers feature checks against them. parse returns null
 * when the version or the modem list is missing or unreadable.
 */
package de.garvovel.feature.job.external_device.level_meter;

import de.garvovel.feature.job.external_device.level_meter.util.RAT;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMDeviceInfo
{
	public final List<RAT> supported;
	public final String version;
	public final int major;
	public final int minor;
	public final boolean wmBus;
	public final boolean lora;

	private LMDeviceInfo(List<RAT> supported, String version, int major, int minor, boolean wmBus, boolean lora)
	{
		this.supported = supported;
		this.version = version;
		this.major = major;
		this.minor = minor;
		this.wmBus = wmBus;
		this.lora = lora;
	}

	/**
	 * The version needs at least two numeric parts separated by dots: "1.6.0" gives major 1 and
	 * minor 6, while "1" throws on parts[1] and returns null. RATs are gathered from all modems
	 * without duplicates, in first-seen order, and unknown names are skipped. wmBus and lora only
	 * record whether those keys exist.
	 */
	public static LMDeviceInfo parse(JSONObject params)
	{
		JSONObject data = params.optJSONObject("device");
		if(data == null) return null;

		// parse version
		String version = data.optString("protocolVersion");
		if(version == null || version.isEmpty()) return null;
		int major, minor;
		try
		{
			String[] parts = version.split("\\.");
			major = Integer.parseInt(parts[0]);
			minor = Integer.parseInt(parts[1]);
		}
		catch(Exception e) { return null; }

		// parse modems
		JSONArray modems = data.optJSONArray("modems");
		if(modems == null || modems.length() == 0) return null;

		List<RAT> supported = new ArrayList<>(4);
		for(int i = 0; i < modems.length(); i++)
		{
			JSONObject modem = modems.optJSONObject(i);
			if(modem == null) continue;
			JSONArray rats = modem.optJSONArray("supportedRATs");
			if(rats == null) continue;
			for(int k = 0; k < rats.length(); k++)
			{
				RAT rat = RAT.parse(rats.optString(k));
				if(rat == null || supported.contains(rat)) continue;
				supported.add(rat);
			}
		}

		return new LMDeviceInfo(supported, version, major, minor, data.has("wmbus"), data.has("lora"));
	}

	/**
	 * Both feature checks also require at least one known RAT.
	 */
	public boolean supportsQualifiedProtocol() { return !supported.isEmpty() && supportsProtocolVersion(1, 5); }

	public boolean supportsScanSelect() { return !supported.isEmpty() && supportsProtocolVersion(1, 6); }

	/**
	 * Example: a 1.6 device passes (1, 5) on the minor number, a 2.0 device passes (1, 6) on the
	 * major number, and a 1.4 device fails (1, 5).
	 */
	public boolean supportsProtocolVersion(int major, int minor) { return (this.major > major || (this.major == major && this.minor >= minor)); }

	public boolean isSupported(RAT rat) { return rat != null && supported.contains(rat); }

	/**
	 * Keeps the input order. Returns null rather than an empty list when the input is null or none
	 * of its items is supported.
	 */
	public List<RAT> getSupported(List<RAT> list)
	{
		if(list == null) return null;
		List<RAT> result = null;
		for(RAT item : list)
		{
			if(!supported.contains(item)) continue;
			if(result == null) result = new ArrayList<>(list.size());
			result.add(item);
		}
		return result;
	}
}
