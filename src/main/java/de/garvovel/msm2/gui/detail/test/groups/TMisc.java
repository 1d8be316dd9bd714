/*
 * Deprecated page with a disabled source line preset to E5873 and a required target line. The
 * target's validation ties its leading slice to E, requires a value that differs from the source
 * and has the source's length, and shows Invalid Format otherwise.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.verify.CCompare;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TMisc extends TGroup {

	@Override
	protected JSONObject onCreate() throws JSONException {
		JSONObject source = MSMFactory.textLine(I.SOURCE);
		JSONObject target = MSMFactory.textLine(I.TARGET);
		MSMFactory.putData(source, "value", "E5873");

		JSONObject validation = new JSONObject();
		validation.put("#self[0:1]", "E");
		validation.put(CCompare.NOT_EQUAL.key, ref(I.SOURCE));
		validation.put("#self.length", ref(I.SOURCE) + ".length");

		MSMFactory.setValidate(target, validation);
		MSMFactory.setValidateHint(target, "Invalid Format");

		return group(I.NAME, section(source, target));
	}

	//static final
	private interface I {
		String NAME = "Miscellaneous";
		CID SOURCE = new CID("Source").disable();
		CID TARGET = new CID("Target").required(true);
	}
}
