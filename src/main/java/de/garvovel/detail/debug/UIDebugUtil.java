/*
 * Provides debug permissions and JSON export. The tester check reads the session email once and
 * caches the result in two static flags until reset() clears them. Exports serialise a JSON object
 * or ODM object into one fixed file in internal storage, replacing any previous export, and return
 * that file or null on any failure.
 */
package de.garvovel.detail.debug;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.util.file.MSMFile;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class UIDebugUtil
{
	
	private static final Logger LOGGER = new Logger(UIDebugUtil.class);
	
	
	// #############################################################################################
	//
	// CONST
	//
	// #############################################################################################
	
	
	private static final String EXPORTED_JSON_TXT = "export.txt";
	
	
	/**
	 * These cache the tester check; reset() clears both flags so the next isTester() call reads
	 * the email again.
	 */
	public static boolean initialized;
	public static boolean tester;
	
	public static void reset()
	{
		initialized = false;
		tester = false;
	}
	
	public static boolean isTester()
	{
		if (!initialized) {
			// The flag is set before the email is read. A null email on the first call therefore
			// keeps tester false until reset() is called.
			initialized = true;
			String email = SessionManager.INSTANCE.getEmail();
			if (email != null && email.contains("@tester.example")) {
				tester = true;
			}
		}
		
		return tester;
	}
	
	
	// #############################################################################################
	//
	// USER CONTROL
	//
	// #############################################################################################
	
	
	public static boolean allowsDebugMethods()
	{
		return isTester();
	}
	
	
	public static boolean allowsAggregation()
	{
		// Aggregation is allowed for every user, not only testers.
		return true;
	}
	
	
	public static boolean allowFieldDebugInfo()
	{
		return isTester();
	}
	
	
	// #############################################################################################
	//
	// ODM
	//
	// #############################################################################################
	
	
	// ---------------------------------------------------------------------------------------------
	//
	// EXPORT
	//
	// ---------------------------------------------------------------------------------------------
	
	
	public static File getExportFile()
	{
		File storage = MSMFile.internalDirectory();
		
		// Every export uses the same file name, so each export replaces the previous one.
		return storage != null ? new File(storage, EXPORTED_JSON_TXT) : null;
	}
	
	public static File exportJSON(ODMObject object)
	{
		return object != null ? exportJSON(object.buildJSON()) : null;
	}
	
	public static File exportJSON(JSONObject json)
	{
		if (json != null) {
			File export = getExportFile();
			
			if (export != null) {
				
				// delete existent file
				if (export.exists() && !export.delete()) return null;
				
				String text;
				
				try {
					// The JSON is indented by 4 spaces, and escaped slashes are restored, so
					// "a\/b" becomes "a/b".
					text = json.toString(4).replace("\\/", "/");
				}
				catch (JSONException e) {
					return null;
				}
				
				// A failed write falls through and returns null.
				if (FileUtil.write(export, text)) return export;
			}
		}
		
		return null;
	}
	
	
	// #############################################################################################
	//
	// TEST
	//
	// #############################################################################################
	
	
	public static void functionA()
	{
		LOGGER.info("run debug function");
	}
	
}
