/*
 * Deprecated group whose page is read from the signatures.json asset; it keeps the default onRun.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.base.sys.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TInjection extends TGroup {

	@Override
	protected JSONObject onCreate() throws JSONException {
		return Util.loadJSONFromAssets("signatures.json");
	}
}
