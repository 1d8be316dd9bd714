/*
 * Builds a test group around an extendable list of gas devices, then drives it through the UI to
 * check that catalog selections end up in list items. onCreate describes the list, its item
 * template (a sub scenario with mapped device fields, a highlight dropdown, a gallery and required
 * inputs) and three read-only checkboxes bound to the list by valueRef. onRun first reads the
 * expected titles straight from DeviceDao. It then adds two items through the catalog dialog,
 * checks their title views, reopens the second item, edits one title and checks again. Helpers
 * poll the dialog layer and the shared CatalogContext image list, so each step waits for the UI
 * state the previous step produced.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import android.view.View;
import android.widget.TextView;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.ui.UINavigation;
import de.garvovel.detail.ui.field.UIExtItem;
import de.garvovel.detail.ui.field.UIExtList;
import de.garvovel.feature.job_list.catalog.CatalogContext;
import de.garvovel.feature.job_list.catalog.CatalogDialog;
import de.garvovel.feature.job_list.catalog.view.CatalogDeviceView;
import de.garvovel.feature.job_list.catalog.view.CatalogFilterView;
import de.garvovel.feature.job_list.catalog.view.CatalogGalleryView;
import de.garvovel.feature.job_list.catalog.view.CatalogListView;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.db.to.DeviceTO;
import de.garvovel.msm2.gui.detail.test.TCamera;
import de.garvovel.msm2.gui.detail.test.TException;
import de.garvovel.msm2.gui.detail.test.context.TContext;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TExtList extends TGroup {
    /**
     * The same CID objects both build the JSON in onCreate and find, fill and assert fields in
     * onRun, so a uuid used in the template is the one the assertions look up.
     */
    private interface I {
        String NAME = "Extendable List";

        /**
         * Serves both as the id of the item template and as the scenario awaited after adding or
         * opening an item; the two uses have to stay equal.
         */
        String SUB_SCENARIO_UUID = "df926b4c-78fb-4379-a807-e18880558a91";

        String UNKNOW = "unbekannt";

        CID EXT_LIST = new CID("Erhobene Gasgeräte");

        /**
         * Required status dropdown inside each item; REF_DST_STATUS reads it across the list
         * through the valueRef built in onCreate.
         */
        CID REF_SRC_STATUS = new CID("Gerätestatus").required(true);
        /**
         * The REF_DST checkboxes are disabled and get their values from valueRef rather than
         * input; their labels name what each reflects: status set on every device, all inputs
         * present, at least one entry.
         */
        CID REF_DST_STATUS = new CID("Bei allen Gasgeräten wurde\nder Status gesetzt:").disable();
        CID REF_DST_VALIDATION = new CID("Bei allen Gasgeräten sind alle\nnotwendigen Eingaben vorhanden:").disable();
        CID REF_DST_ENTRIES = new CID("Es befindet sich mindestens\nein Gasgerät in der Liste:").disable();

        /**
         * Each mapper is a path into a device's catalog JSON; getTitles resolves the same title
         * paths, so expected values and shown values come from one source.
         */
        CID DEVICE_ID = new CID("Geräte-ID").disable().mapper("id");
        CID CUSTOM_ID = new CID("Custom-ID").disable().mapper("Parametrization");
        CID DVGW_ID = new CID("DVGW-ID").disable().mapper("dvgwId");

        CID TITLE_A = new CID("Geräteart:").disable().mapper("geraeteart.text");
        CID TITLE_B = new CID("Gerätegruppe:").disable().mapper("geraetegruppe.text");
        CID TITLE_C = new CID("Hersteller:").disable().mapper("hersteller.text");

        CID FIELD_D = new CID("Anpassung möglich:").disable().mapper("anpassungMoeglich.text");
        CID FIELD_E = new CID("Bemerkung:").disable().mapper("bemerkung");
        CID FIELD_F = new CID("Düsenwechsel:").disable().mapper("duesenwechsel");
        CID FIELD_G = new CID("Kopiert:").disable().mapper("kopiert");

        /**
         * Dropdown whose chosen option sets the item's list highlighting; the first created item
         * gets ID_A, the second ID_B.
         */
        CID HIGHLIGHT = new CID("Highlight");

        CID ASSETS = new CID("Anhänge").source("anhang");
        CID GALLERY = new CID("Gerätebilder").source("gerätebilder");

        CID COMMENT = new CID("Kommentar").required(true);
    }

    @Override
    protected void onRun() throws TException {
        // find test fields
        UIExtList extList = TContext.getField(I.EXT_LIST, UIExtList.class);

        // extend list
        String[] titlesA = getTitles("1");
        // Both manufacturer filters must match at least one catalog device, otherwise getTitles
        // throws before any UI step runs.
        String[] titlesB = getTitles("a");

        // Items are checked in creation order: the first gets two catalog images and option ID_A,
        // the second none and ID_B, which is why titlesA is expected at index 0 and titlesB at
        // index 1.
        createExtListItem(extList, 2, "1", titlesA, "ID_A");
        createExtListItem(extList, 0, "a", titlesB, "ID_B");

        // validate titles
        validateExtTitles(extList, 0, titlesA);
        validateExtTitles(extList, 1, titlesB);

        // open sub scenario
        run(() -> {
            UIExtItem item = getExtListItem(extList, 1);

            if (!item.performClick()) {
                throw new TException("unable to perform click action on an extendable list item");
            }
        });

        awaitScenario(I.SUB_SCENARIO_UUID);

        // For a group title "X" this yields "X (modifiziert)".
        String changed = titlesB[1] + " (modifiziert)";

        // Writes the edit back into titlesB so the second validation expects the changed title at
        // index 1, while titlesA stays as it was.
        titlesB[1] = changed;

        // modify data

        setText(I.TITLE_B, changed);

        // close and confirm

        performNavigationAction(UINavigation.Action.CLOSE);
        // Closing after an edit raises the back_press_request dialog; answering YES closes the sub
        // scenario, and the checks below show whether the edit reached the list item.
        performDialogAction("back_press_request", DialogAction.YES);

        // validate titles again
        validateExtTitles(extList, 0, titlesA);
        validateExtTitles(extList, 1, titlesB);
    }

    @Override
    protected JSONObject onCreate() throws JSONException {
        JSONObject template = createExtendableListTemplate();
        // TITLE_A gets second argument 0 and TITLE_B and TITLE_C get 1; validateExtTitles expects
        // title views 0, 1 and 2 to show A, B and C in this order.
        JSONObject listLayout = MSMFactory.extListLayout(MSMFactory.extendableListLayoutItem(I.TITLE_A.uuid, 0),
                MSMFactory.extendableListLayoutItem(I.TITLE_B.uuid, 1),
                MSMFactory.extendableListLayoutItem(I.TITLE_C.uuid, 1));

        JSONObject extList = MSMFactory.extList(I.EXT_LIST, "Gasgerät erheben", listLayout, template,
                "keine Gasgeräte vorhanden");

        MSMFactory.extListHighlightReference(extList, I.HIGHLIGHT.uuid);

        JSONObject refDstEntries = MSMFactory.checkbox(I.REF_DST_ENTRIES, false);
        JSONObject refDstStatus = MSMFactory.checkbox(I.REF_DST_STATUS, false);
        JSONObject refDstValidation = MSMFactory.checkbox(I.REF_DST_VALIDATION, false);

        // The bare list id, the list id plus the status field uuid, and the list id plus ".valid"
        // bind each checkbox to one aspect of the list instead of a stored value.
        refDstEntries.put("valueRef", id(extList));
        refDstStatus.put("valueRef", id(extList) + "." + I.REF_SRC_STATUS.uuid);
        refDstValidation.put("valueRef", id(extList) + ".valid");

        return group(I.NAME, section(extList),
                section("Validierung", refDstEntries, refDstStatus, refDstValidation));
    }

    /**
     * Reads expected titles from the database, not the UI, taking the first device returned for
     * the manufacturer search; an empty or null result, or a device without JSON, throws.
     */
    private String[] getTitles(String manufacturer) throws TException {
        List<DeviceTO> deviceTOs = DeviceDao.INSTANCE.search(getProjectID(), manufacturer, null, null, 1);

        if (deviceTOs == null || deviceTOs.isEmpty()) {
            throw new TException("no gas devices found for manufacturer [" + manufacturer + "]");
        }

        JSONObject json = deviceTOs.get(0).getJson();

        if (json == null) {
            throw new TException("gas device does not contain json for manufacturer [" + manufacturer + "]");
        }

        return new String[] { getMapperValue(json, I.TITLE_A.mapper()), getMapperValue(json, I.TITLE_B.mapper()),
                getMapperValue(json, I.TITLE_C.mapper()) };
    }

    private String getMapperValue(JSONObject json, String mapper) {
        // getValue yields an array; only its first element is used, and null comes back when the
        // path gives no array.
        String[] value = ODMObject.getValue(json, mapper);

        return value != null ? value[0] : null;
    }

    /**
     * Turns a missing item into a TException naming the index instead of a later null dereference.
     */
    private UIExtItem getExtListItem(UIExtList extList, int index) throws TException {
        UIExtItem item = extList.getItem(index);

        if (item == null) {
            throw new TException("extendable list does not have an item at index [" + index + "]");
        }

        return item;
    }

    /**
     * Checks titles in order inside run; a title view that is missing or not visible fails the
     * same way as a text mismatch, so the item must show at least titles.length visible titles.
     */
    private void validateExtTitles(UIExtList extList, int index, String[] titles) throws TException {
        run(() -> {
            UIExtItem item = getExtListItem(extList, index);

            for (int i = 0; i < titles.length; i++) {
                TextView titleView = item.getTitleView(i);

                if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
                    String viewText = titleView.getText().toString();
                    String testText = titles[i];

                    if (Util.changed(viewText, testText)) {
                        throw new TException(
                                "extendable list item title mismatch, expected [" + testText + "] but got [" + viewText + "]");
                    }
                } else {
                    throw new TException(
                            "extendable list item at index [" + index + "] does not contain title view at index [" + i + "]");
                }
            }
        });
    }

    /**
     * Adds one item end to end: opens the catalog dialog from the list, optionally takes
     * imageCount photos, searches with filterValue, applies the first hit, then in the sub
     * scenario checks titles, picks optionId, checks the gallery holds imageCount images and
     * closes with confirmation.
     */
    private void createExtListItem(UIExtList extList, int imageCount, String filterValue, String[] titles, String optionId)
            throws TException {
        // click button
        run(() -> {
            if (!extList.performClick()) {
                throw new TException("unable to perform ext list button click");
            }
        });

        // validate dialog
        CatalogDialog dialog = awaitWindow(CatalogDialog.class);

        // CatalogContext.INSTANCE is shared state; images left from an earlier dialog would shift
        // the counts in takeCatalogImage and the gallery check, so each dialog must start with
        // none.
        if (!CatalogContext.INSTANCE.images.isEmpty()) {
            throw new TException("device dialog still contains images");
        }

        // take images
        if (imageCount > 0) {
            // The gallery view is reached from the filter view, and the back click below returns
            // there, which the filter step waits for.
            run(getActiveDialogLayer(dialog, CatalogFilterView.class)::performGalleryButtonClick);

            CatalogGalleryView view = getActiveDialogLayer(dialog, CatalogGalleryView.class);

            for (int i = 0; i < imageCount; i++) {
                // Labels images in order, e.g. Gasgerät_Bild_1 and Gasgerät_Bild_2 for imageCount
                // 2.
                TCamera.setLabel("Gasgerät_Bild_" + (i + 1));

                takeCatalogImage(view);
            }

            run(dialog::performBackButtonClick);
        }

        // enter filter values
        CatalogFilterView filterView = getActiveDialogLayer(dialog, CatalogFilterView.class);

        run(() -> filterView.setInputValues(filterValue, null, null));
        run(filterView::performScanButtonClick);

        // wait for list result
        CatalogListView listView = getActiveDialogLayer(dialog, CatalogListView.class);

        // Only the first hit is applied, so the search needs at least one result;
        // getActiveDialogLayer has already waited for the list view to be current.
        if (listView.getListCount() <= 0) {
            throw new TException("no gas devices available for search parameter");
        }

        // select option from result list
        run(() -> listView.performListItemClick(0));
        // The device view shows the selected device; applying it opens the sub scenario.
        run(getActiveDialogLayer(dialog, CatalogDeviceView.class)::performApplyButtonClick);

        // wait for sub scenario
        awaitScenario(I.SUB_SCENARIO_UUID);

        // validate info from catalog dialog
        assertTextValue(I.TITLE_A, titles[0]);
        assertTextValue(I.TITLE_B, titles[1]);
        assertTextValue(I.TITLE_C, titles[2]);

        // simulate selection
        setSelectOption(I.HIGHLIGHT, optionId);

        // validate images
        assertGalleryImageCount(I.GALLERY, imageCount);

        // close and confirm
        performNavigationAction(UINavigation.Action.CLOSE);
        performDialogAction("back_press_request", DialogAction.YES);
    }

    /**
     * Records the image count before clicking, then tries 50 times with Util.sleep(100L) between
     * tries until the count is exactly one higher; with one image already taken it waits for two.
     * Any other count at the end throws.
     */
    private void takeCatalogImage(CatalogGalleryView view) throws TException {
        int expected = CatalogContext.INSTANCE.images.size();

        // click button
        run(view::performButtonClick);

        // wait for image
        for (int i = 0; i < 50; i++) {
            if (CatalogContext.INSTANCE.images.size() == (expected + 1)) {
                return;
            }

            Util.sleep(100L);
        }

        throw new TException("unable to take device image from catalog dialog");
    }

    /**
     * Polls the dialog's current view 50 times with Util.sleep(100L) between tries and returns it
     * cast once it matches cls; every click that switches the layer is followed by this wait.
     */
    private <T extends Layer> T getActiveDialogLayer(CatalogDialog catalogDialog, Class<T> cls) throws TException {
        for (int i = 0; i < 50; i++) {
            Layer layer = catalogDialog.getCurrentView();

            if (cls.isInstance(layer)) {
                return cls.cast(layer);
            }

            Util.sleep(100L);
        }

        throw new TException("timeout while waiting for layer [" + cls.getSimpleName() + "]");
    }

    /**
     * Builds the sub scenario each list item opens, with id SUB_SCENARIO_UUID and source
     * gasgeräte, holding the mapped device fields, highlight dropdown, attachments, gallery, and
     * the required comment and status.
     */
    private JSONObject createExtendableListTemplate() throws JSONException {
        JSONObject ref_id = MSMFactory.textLine(I.DEVICE_ID);
        JSONObject custom_id = MSMFactory.textLine(I.CUSTOM_ID);
        JSONObject dvgw_id = MSMFactory.textLine(I.DVGW_ID);

        // These three areas, given I.UNKNOW as second argument, are the fields the list layout
        // shows as item titles.
        JSONObject titleA = MSMFactory.textArea(I.TITLE_A, I.UNKNOW);
        JSONObject titleB = MSMFactory.textArea(I.TITLE_B, I.UNKNOW);
        JSONObject titleC = MSMFactory.textArea(I.TITLE_C, I.UNKNOW);

        JSONObject fieldD = MSMFactory.textArea(I.FIELD_D);
        JSONObject fieldE = MSMFactory.textArea(I.FIELD_E);
        JSONObject fieldF = MSMFactory.checkbox(I.FIELD_F, false);
        JSONObject fieldG = MSMFactory.checkbox(I.FIELD_G, false);

        JSONObject optionA = MSMFactory.selectOption("ID_A", "Option A");
        JSONObject optionB = MSMFactory.selectOption("ID_B", "Option B");
        JSONObject optionC = MSMFactory.selectOption("ID_C", "Option C");

        // Option A highlights with validate false, B and C with validate true; the dropdown's data
        // further gets default, valid and symbol colors.
        JSONObject highlightA = new JSONObject().put("color", "#00FF00").put("symbol", "0xf00c").put("validate", false);
        JSONObject highlightB = new JSONObject().put("color", "#FFFF00").put("symbol", "F").put("validate", true);
        JSONObject highlightC = new JSONObject().put("color", "#FFFF00").put("symbol", "F").put("validate", true);

        optionA.put("listItemHighlighting", highlightA);
        optionB.put("listItemHighlighting", highlightB);
        optionC.put("listItemHighlighting", highlightC);

        JSONObject highlight = MSMFactory.dropdown(I.HIGHLIGHT, null, optionA, optionB, optionC);
        JSONObject highlightConfig = new JSONObject().put("defaultColor", "#888888").put("validColor", "#00FF00")
                .put("symbolColor", "#444444");

        highlight.getJSONObject("data").put("listItemHighlighting", highlightConfig);

        JSONObject assets = MSMFactory.button(I.ASSETS);
        JSONObject gallery = MSMFactory.gallery(I.GALLERY, false, null);

        JSONObject optionStatusA = MSMFactory.selectOption("STAT_A", "Status A");
        JSONObject optionStatusB = MSMFactory.selectOption("STAT_B", "Status B");
        JSONObject optionStatusC = MSMFactory.selectOption("STAT_C", "Status C");

        JSONObject comment = MSMFactory.textArea(I.COMMENT);
        // This is the REF_SRC_STATUS field, which the REF_DST_STATUS checkbox in onCreate reaches
        // by uuid.
        JSONObject dropdown = MSMFactory.dropdown(I.REF_SRC_STATUS, "Status", optionStatusA, optionStatusB, optionStatusC);

        return MSMFactory.scenario("Gasgerät", group("Gerätedaten", section(titleA, titleB, titleC),
                section("Geräte-IDs", ref_id, dvgw_id, custom_id),
                section("Informationen", fieldD, fieldE, fieldF, fieldG),
                section("Highlight", highlight),
                section("Dokumente", assets),
                section("Gerätebilder", gallery),
                section("Benötigt", comment, dropdown))).put("id", I.SUB_SCENARIO_UUID).put("source", "gasgeräte");
    }
}
