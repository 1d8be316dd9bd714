/*
 * Builds the JSON command messages sent to the level meter. Every command has the shape
 * {"type":"command","name":...,"id":...,"params":...}, with params left out when null. Its id
 * comes from a static counter that is incremented before use, so the first id is 1. Each factory
 * returns null when building the JSON throws, and LMDevice.send ignores null commands. The
 * serialized text is kept in value for writing, and the id is read back from it so the reply can
 * be matched.
 */
package de.garvovel.feature.job.external_device.level_meter;

import android.os.Build;

import de.garvovel.feature.job.external_device.level_meter.util.RAT;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMCommand
{
	private static final String TARGET_VERSION = "1.6.0";

	public final long id;
	public final String value;
	private static long sid;

	/**
	 * The id comes from optLong, so JSON without an "id" key yields 0.
	 */
	public LMCommand(JSONObject data)
	{
		value = data.toString();
		id = data.optLong("id");
	}

	/**
	 * The handshake command reports the phone's manufacturer and model, the current time in whole
	 * seconds and TARGET_VERSION as the protocol version.
	 */
	public static LMCommand init()
	{
		try
		{
			JSONObject params = new JSONObject()
					.put("name", Build.MANUFACTURER + " " + Build.MODEL);

			JSONObject data = new JSONObject()
					.put("device", params)
					.put("timestamp", getCurrentSeconds())
					.put("protocolVersion", TARGET_VERSION);

			return create("init", data);
		}
		catch(JSONException e) { return null; }
	}

	public static LMCommand mbScan(List<RAT> types)
	{
		try
		{
			JSONArray array = new JSONArray();
			for(RAT rat : types) array.put(rat.key());

			JSONObject params = new JSONObject()
					.put("mode", "manual")
					.put("provider", "All")
					.put("duration", 0)
					.put("rat", array);

			return create("mbScan", params);
		}
		catch(JSONException e) { return null; }
	}

	/**
	 * Sends one {provider, rat} pair for every provider each RAT lists; for example, two RATs with
	 * two providers each give four pairs.
	 */
	public static LMCommand mbScanSelect(List<RAT> types)
	{
		try
		{
			JSONArray allPairs = new JSONArray();

			for(RAT rat : types)
			{
				String[] pairs = rat.commandProviders();
				for(String provider : pairs) allPairs.put(new JSONObject()
						.put("provider", provider)
						.put("rat", rat.key()));
			}

			JSONObject params = new JSONObject()
					.put("duration", 0)
					.put("pairs", allPairs);

			return create("mbScanSelect", params);
		}
		catch(JSONException e) { return null; }
	}

	public static LMCommand wmbScan(String linkMode)
	{
		try
		{
			JSONObject params = new JSONObject()
					.put("linkMode", linkMode)
					.put("duration", 3600)
					.put("linkChannel", 1)
					.put("txPower", -8)
					.put("payload", false);

			return create("wmbScan", params);
		}
		catch (Exception e) { return null; }
	}

	public static LMCommand loraScan()
	{
		try
		{
			JSONObject params = new JSONObject()
					.put("duration", 3600);

			return create("loraScan", params);
		}
		catch (Exception e) { return null; }
	}

	public static LMCommand status() { return create("status"); }

	public static LMCommand register(String provider, RAT rat)
	{
		try
		{
			JSONObject params = new JSONObject()
					.put("provider", provider)
					.put("rat", rat.key());

			return create("mbRegister", params);
		}
		catch(JSONException e) { return null; }
	}

	public static LMCommand cellStatus()
	{
		return create("mbCellStatus");
	}

	public static LMCommand speedtest(JSONObject params) { return create("mbSpeedTest", params); }

	public static LMCommand speedtestStatus() { return create("mbSpeedTestStatus"); }

	public static LMCommand unregister() { return create("mbUnregister"); }

	public static LMCommand abort() { return create("abort"); }

	private static LMCommand create(String command)
	{
		return create(command, null);
	}

	private static LMCommand create(String command, JSONObject params)
	{
		try { return new LMCommand(createJSON(command, params)); }
		catch(JSONException e) { return null; }
	}

	private static JSONObject createJSON(String command, JSONObject params) throws JSONException
	{
		JSONObject result = new JSONObject().
				put("type", "command");
		result.put("name", command);
		result.put("id", getNextID());
		if(params != null) result.put("params", params);
		return result;
	}

	/**
	 * Integer division drops the milliseconds, so 1234567 ms becomes 1234 s.
	 */
	private static long getCurrentSeconds() { return (System.currentTimeMillis() / 1000); }

	/**
	 * Because the counter is pre-incremented, ids begin at 1, and 0 stays free as LMDevice's
	 * marker for "no reply awaited".
	 */
	private static long getNextID() { return ++sid; }
}
