/*
 * Page with a signer name line and a signature field that receives the name line's uuid; it is
 * excluded from test runs and has no onRun.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;

import org.json.JSONException;
import org.json.JSONObject;

public class TSignature extends TGroup {

	@Override
	protected JSONObject onCreate() throws JSONException {
		return group(I.NAME,
				section(
						MSMFactory.textLine(I.USER_NAME),
						MSMFactory.signature(I.SIGNATURE, I.USER_NAME.uuid)
		));
	}

	@Override
	public boolean excludeFromTest() {
		return true;
	}

	//static final
	private interface I {
		String NAME = "Unterschrift";
		CID USER_NAME = new CID("Unterschreiber");
		CID SIGNATURE = new CID("Unterschriftenfeld");
	}
}
