package de.garvovel.msm2.gui.detail.test.groups.features;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.ui.UIScenario;
import de.garvovel.detail.ui.field.UINumber;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demo group for the job documents ("dokumente") and the device attachment ("anhang"). The test
 * scenario has no real job or device, so the IDs are typed into the two number fields, and
 * DocumentPicker and AssetPicker read them here in test mode.
 */
public class TDocuments extends TGroup {

    /**
     * Returns 0 when no scenario is shown or the field is missing or empty; DocumentPicker then does
     * nothing.
     */
    public static long getSelectedJobID() {
        return getNumber(I.JOB_ID);
    }

    /**
     * Returns 0 when no scenario is shown or the field is missing or empty; AssetPicker then shows
     * its missing device ID error.
     */
    public static long getSelectedDeviceID() {
        return getNumber(I.DEVICE_ID);
    }

    @Override
    protected JSONObject onCreate() throws JSONException {
        JSONObject documentInfo = MSMFactory.info(null, I.DOCUMENT_INFO);
        JSONObject jobID = MSMFactory.number(I.JOB_ID, null, "ID", 0.0, 0.0, 0.0, 0);
        JSONObject documents = MSMFactory.button(I.DOCUMENTS);

        JSONObject attachmentInfo = MSMFactory.info(null, I.ATTACHMENT_INFO);
        JSONObject deviceID = MSMFactory.number(I.DEVICE_ID, null, "ID", 0.0, 0.0, 0.0, 0);
        JSONObject attachment = MSMFactory.button(I.ATTACHMENT);

        return group(I.NAME,
                section("Auftragsdokumente", documentInfo, jobID, documents),
                section("Geräteanhang", attachmentInfo, deviceID, attachment)
        );
    }

    /**
     * Always true, so this group is left out of test runs: both features need the server.
     */
    @Override
    public boolean excludeFromTest() {
        return true;
    }

    private static long getNumber(CID cid) {
        UIScenario scenario = UIUtil.getScenario();
        UINumber field = scenario != null ? scenario.getField(UINumber.class, cid) : null;
        Double value = field != null ? field.getContext().getDouble() : null;
        return value != null ? value.longValue() : 0L;
    }

    private interface I {
        /**
         * The number fields get fixed uuids, since the test scenario is saved and the getters find
         * the fields by them.
         */
        CID JOB_ID = new CID(uuid(TDocuments.class, ".job"), "Auftrags-ID");
        CID DEVICE_ID = new CID(uuid(TDocuments.class, ".device"), "Geräte-ID");
        /**
         * The sources are the ones UIButtonController dispatches to DocumentPicker and AssetPicker.
         */
        CID DOCUMENTS = new CID("Dokumente anzeigen").source("dokumente");
        CID ATTACHMENT = new CID("Anhang anzeigen").source("anhang");

        String NAME = "Dokumente";
        String DOCUMENT_INFO = "Zeigt die Dokumente des Auftrags mit der angegebenen ID vom Server an.";
        String ATTACHMENT_INFO = "Zeigt den Anhang (z.B. die Anleitung) des Gasgeräts mit der angegebenen Geräte-ID an.";
    }
}
