/*
 * Static helpers for the detail screens: finding fields in the current scenario or group, reading
 * and writing field values as strings or switch states, journaling gallery image changes, building
 * item backgrounds, and dialing or looking up phone numbers. Most lookups start from the
 * UIController singleton or the active detail fragment. They return null, or -1 for IDs, when no
 * scenario, stack or context is available.
 */
package de.garvovel.detail.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;
import de.garvovel.detail.ui.UIController;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIFragment;
import de.garvovel.detail.ui.UIGroup;
import de.garvovel.detail.ui.UIIterator;
import de.garvovel.detail.ui.UIScenario;
import de.garvovel.detail.ui.UIType;
import de.garvovel.detail.ui.field.UIGalleryList;
import de.garvovel.detail.ui.field.UISwitch;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.data.util.MSMGalleryImage;
import de.garvovel.msm2.work.rest.job.JobJournal;
import de.garvovel.msm2.work.task.img.ImageRemover;

import java.util.List;

import static de.garvovel.base.sys.util.Util.valid;

public class UIUtil
{
    /**
     * Checks only the length of 36 and the hyphens at indices 8, 13, 18 and 23; the other
     * characters are not inspected.
     */
    public static boolean isUUID(String str) {
        return str != null && str.length() == 36 && str.charAt(8) == '-' && str.charAt(13) == '-' && str.charAt(18) == '-' && str.charAt(23) == '-';
    }

    public static UIScenario getScenario() {
        return UIController.INSTANCE.getScenario();
    }

    /**
     * Returns the first field, in group.fields order, whose id, source or mapper equals query,
     * depending on selector. A null group, a query that Util.valid rejects, a null selector or no
     * match gives null.
     */
    public static UIField findFieldFromGroup(UIGroup group, Selector selector, String query) {
        if (group != null && valid(query)) {
            for (UIField field : group.fields) {
                if (selector == Selector.ID && query.equals(field.id())) {
                    return field;
                }
                else if (selector == Selector.SOURCE) {
                    if (query.equals(field.source())) return field;
                }
                else if (selector == Selector.D_MAPPER) {
                    if (query.equals(field.mapper())) return field;
                }
            }
        }

        return null;
    }

    public static UIField getFieldFromCurrentScenario(UIField field, String id) {
        if (field != null) {
            UIScenario scenario = field.scenario();
            if (scenario != null) return scenario.getField(id);
        }

        return null;
    }

    /**
     * Only an MSMActivity with an active detail fragment and scenario is searched, and only that
     * scenario's current group, by ID.
     */
    public static UIField getFieldFromCurrentGroup(BaseActivity activity, String id) {
        if (valid(id)) {
            if (activity instanceof MSMActivity) {
                MSMActivity msm = (MSMActivity) activity;
                UIFragment fragment = msm.getActiveDetailFragment();

                if (fragment != null) {
                    UIScenario scenario = fragment.getScenario();

                    if (scenario != null) {
                        return findFieldFromGroup(scenario.getCurrentGroup(), Selector.ID, id);
                    }
                }
            }
        }

        return null;
    }

    public static UIField getFieldFromCurrentGroupBySource(String source) {
        if (valid(source)) {
            // The lambda matches on the source argument alone; UIIterator.iterateCurrentGroup
            // decides which field comes back.
            return UIIterator.iterateCurrentGroup((field, source1, mapper) -> source.equals(source1));
        }

        return null;
    }

    public static UIField getFieldFromCurrentGroupByMapper(String mapper) {
        if (valid(mapper)) {
            return UIIterator.iterateCurrentGroup((field, source, mapper1) -> mapper.equals(mapper1));
        }

        return null;
    }

    public static String[] getTextValueFromMapper(String mapper) {
        MSMScenarioData data = getScenarioData();

        if (data != null) {
            String[] value = data.getMapperValue(mapper);
            // A mapper value counts only when its first element passes Util.valid.
            if (value != null && valid(value[0])) return value;
        }

        return null;
    }

    public static MSMScenarioData getScenarioData() {
        CScenario context = UIController.INSTANCE.getContext();

        return context != null ? context.data : null;
    }

    /**
     * Gives -1 for a null field; a non-null field is expected to have a scenario.
     */
    public static long getJobID(UIField field) {
        return field != null ? field.scenario().context.getJobID() : -1;
    }

    /**
     * -1 means no stack is active. insertImage and removeImage refuse negative job IDs, so this
     * value stops them.
     */
    public static long getJobID() {
        CStack stack = UIController.INSTANCE.getStack();

        return stack != null ? stack.getJobID() : -1;
    }

    public static long getProjectID() {
        CStack stack = UIController.INSTANCE.getStack();

        return stack != null ? stack.getProjectID() : -1;
    }

    public static CMode getMode() {
        CStack stack = UIController.INSTANCE.getStack();

        return stack != null ? stack.getMode() : null;
    }

    public static boolean isSwitch(UIField field) {
        return field instanceof UISwitch;
    }

    public static boolean getSwitchValue(UIField field) {
        if (field instanceof UISwitch) {
            UISwitch switchField = (UISwitch) field;

            return switchField.isSelected();
        }

        return false;
    }

    public static void setSwitchValue(UIField field, boolean value) {
        if (field instanceof UISwitch) {
            UISwitch switchField = (UISwitch) field;

            switchField.setSelected(value);
        }
    }

    /**
     * Only BUTTON fields with valid text are renamed; applyContext then redraws the field from its
     * changed context.
     */
    public static void setButtonText(UIField field, String text) {
        if (field != null && field.type() == UIType.BUTTON) {
            if (valid(text)) {
                field.getContext().setName(text);
                field.applyContext();
            }
        }
    }

    public static boolean hasValue(UIField field) {
        return valid(getValue(field));
    }

    public static String getValue(UIField field) {
        if (field instanceof IText) {
            return ((IText) field).getValue();
        }

        return null;
    }

    /**
     * Text fields take the string as given. A UISwitch takes it through toBoolean and stays
     * unchanged when that returns null. Any other field, including null, is ignored.
     */
    public static void setValue(UIField field, String value) {
        if (field instanceof IText) {
            ((IText) field).setValue(value);
        }
        else if (field instanceof UISwitch) {
            Boolean bValue = toBoolean(value);

            if (bValue != null) ((UISwitch) field).setSelected(bValue);
        }
    }

    /**
     * If scenario.getField returns null for an ID, setValue ignores that ID through its instanceof
     * checks.
     */
    public static void applyValue(UIScenario scenario, List<String> idList, String value) {
        if (scenario != null && idList != null) {
            UIField field;

            for (String id: idList) {
                field = scenario.getField(id);

                setValue(field, value);
            }
        }
    }

    /**
     * Not case-sensitive: "true", "ja" and "1" give true, and "false", "nein" and "0" give false.
     * Anything else gives null, including null, blank text or padded text such as " true", because
     * the value is not trimmed.
     */
    public static Boolean toBoolean(String v) {
        if (v != null && !v.isBlank()) {
            String vLow = v.toLowerCase();

            if (vLow.equals("true") || vLow.equals("ja") || vLow.equals("1")) {
                return true;
            }
            else if (vLow.equals("false") || vLow.equals("nein") || vLow.equals("0")) {
                return false;
            }
        }

        return null;
    }

    public static boolean insertImage(UIGalleryList gallery, Bitmap bitmap, MSMJobFile file, String comment, long jobID) {
        // Because of the && order, gallery.insertImage is not called for a null gallery or a
        // negative job ID. The journal entry is written only after the gallery accepts the image.
        if (gallery != null && jobID >= 0 && gallery.insertImage(file, comment, bitmap)) {
            JobJournal.imageAdded(jobID, file.name);
            return true;
        }

        return false;
    }

    public static boolean removeImage(UIGalleryList gallery, MSMGalleryImage image, long jobID) {
        if (gallery != null && image != null && jobID >= 0) {
            // The file is deleted and the deletion journaled only after the gallery has dropped
            // the image.
            if (gallery.removeImage(image)) {
                ImageRemover.delete(image);
                JobJournal.imageDeleted(jobID, image.getAnnouncementName());
                return true;
            }
        }

        return false;
    }

    public static Drawable statelessBackground() {
        return new UIStatusDrawable(RES.NEUTRAL);
    }

    /**
     * UITime uses this for its row; statelessBackground differs only in using RES.NEUTRAL.
     */
    public static Drawable statefulBackground() {
        return new UIStatusDrawable(RES.ACCENT_ITEM);
    }

    public static int calculateSourceIconSize(float scale) {
        return UIMath.even(UI.scale(156), scale);
    }

    public static void dialPhoneNumber(Activity activity, String phoneNumber) {
        if (activity != null && valid(phoneNumber)) {
            try {
                // ACTION_DIAL opens a dialer with the number filled in but does not place the
                // call. If no app handles it, the exception is swallowed and nothing happens.
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
            }
            catch (ActivityNotFoundException ignored) { }
        }
    }

    /**
     * activity must be non-null whenever uri is non-null. The last path segment of uri is used as
     * the data row _id, filtered to the phone MIME type. Only the first row's number is read, and
     * the cursor is closed before returning. The result is null for a null uri, a null cursor, no
     * rows or a missing column.
     */
    public static String queryPhoneNumber(Activity activity, Uri uri) {
        if (uri != null) {
            Cursor resultCursor = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONE_NUMBER_COLUMN,
                PHONE_NUMBER_QUERY,
                new String[] {
                    uri.getLastPathSegment(),
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                },
                null);

            if (resultCursor != null) {
                String phoneNumber = null;

                if (resultCursor.moveToNext()) {
                    int index = resultCursor.getColumnIndex(PHONE_NUMBER_COLUMN[0]);

                    if (index != -1) {
                        phoneNumber = resultCursor.getString(index);
                    }
                }

                resultCursor.close();
                return phoneNumber;
            }
        }

        return null;
    }

    /**
     * The two placeholders take the selection arguments from queryPhoneNumber: the row ID, then
     * the MIME type.
     */
    private static final String   PHONE_NUMBER_QUERY  = "_id = ? AND mimetype = ?";
    private static final String[] PHONE_NUMBER_COLUMN = new String[] {
        ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    /**
     * Chooses which field attribute findFieldFromGroup compares with the query.
     */
    public enum Selector
    {
        ID,
        SOURCE,
        D_MAPPER,
    }
}
