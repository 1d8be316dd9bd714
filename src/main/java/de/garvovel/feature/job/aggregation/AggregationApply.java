/*
 * Writes previously extracted field values, a JSON map from field id to {type, data}, into the
 * fields of a scenario. A field whose aggregation setting is enabled is either marked display-once
 * or looked up by id, checked for a matching type and handed to a per-type apply that builds the
 * data object from the JSON. For buttons, extendable lists, galleries and signatures, the image
 * files of the old value are deleted and those of the new value are copied into the job's storage.
 * When at least one field was applied, an image cleanup is requested and UPDATED is returned.
 */
package de.garvovel.feature.job.aggregation;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CType;
import de.garvovel.detail.context.field.CButton;
import de.garvovel.detail.context.field.CCalculation;
import de.garvovel.detail.context.field.CDate;
import de.garvovel.detail.context.field.CEditText;
import de.garvovel.detail.context.field.CExtList;
import de.garvovel.detail.context.field.CGallery;
import de.garvovel.detail.context.field.CInfoText;
import de.garvovel.detail.context.field.CMultiselect;
import de.garvovel.detail.context.field.CNumber;
import de.garvovel.detail.context.field.CSelect;
import de.garvovel.detail.context.field.CSignature;
import de.garvovel.detail.context.field.CSwitch;
import de.garvovel.detail.context.field.CTable;
import de.garvovel.detail.context.field.CTime;
import de.garvovel.msm2.gui.detail.job.JobStack;
import de.garvovel.msm2.work.data.data.MSMButtonData;
import de.garvovel.msm2.work.data.data.MSMCalculationData;
import de.garvovel.msm2.work.data.data.MSMDateData;
import de.garvovel.msm2.work.data.data.MSMEditData;
import de.garvovel.msm2.work.data.data.MSMGalleryData;
import de.garvovel.msm2.work.data.data.MSMInfoTextData;
import de.garvovel.msm2.work.data.data.MSMListData;
import de.garvovel.msm2.work.data.data.MSMMultiselectData;
import de.garvovel.msm2.work.data.data.MSMNumberData;
import de.garvovel.msm2.work.data.data.MSMSelectData;
import de.garvovel.msm2.work.data.data.MSMSignatureData;
import de.garvovel.msm2.work.data.data.MSMSwitchData;
import de.garvovel.msm2.work.data.data.MSMTableData;
import de.garvovel.msm2.work.data.data.MSMTimeData;
import de.garvovel.msm2.work.task.img.ImageRemover;

import org.json.JSONObject;

public class AggregationApply {

    /**
     * Shared, immutable results; callers only read the updated flag.
     */
    private static final Result UNCHANGED = new Result(false);
    private static final Result UPDATED = new Result(true);

    public static Result apply(CScenario scenario, JSONObject data) {

        if (scenario.stack instanceof JobStack) {
            AggregationLog.INSTANCE.onApplyAggregation(((JobStack) scenario.stack).getJob());
        }


        long jobID = scenario.getJobID();
        // Counts fields handed to the per-type apply, including ones that then hit the default
        // branch or are hidden as a device list, so it can exceed the number of fields actually
        // changed.
        int count = 0;
        // A null map skips the loop, leaves count at zero and returns UNCHANGED without touching
        // any field.
        if (data != null) {
            // Both iterators are bound to this job and reused for every field in the loop.
            AggregationGallery.GalleryIterator deleteGalleryIterator = new AggregationGallery.GalleryIterator(AggregationGallery.Mode.DELETE, jobID);
            AggregationGallery.GalleryIterator copyGalleryIterator = new AggregationGallery.GalleryIterator(AggregationGallery.Mode.COPY, jobID);

            for (CField field : scenario.fields) {
                Aggregated aggregated = field.field.aggregated();
                if (!aggregated.enabled) {
                    continue;
                }

                // Display-once fields receive no data from the map; they are only marked, and
                // device-list ones are logged first.
                if (aggregated.displayOnce) {
                    if (isCustomerGasDeviceList(aggregated)) {
                        AggregationLog.INSTANCE.onHideCustomerGasDeviceList(field);
                    }
                    field.setDisplayOnce();
                    continue;
                }

                JSONObject value = data.optJSONObject(field.id());
                if (value != null) {
                    // Any exception in this block, such as a missing "type" or "data" key or a
                    // failed cast, is logged and skips only this field; the loop goes on with the
                    // next one.
                    try {
                        String type = value.getString("type");
                        String targetType = field.field.getType();

                        // A source entry whose type differs from the field's own type is neither
                        // applied nor counted.
                        if (Util.equals(type, targetType)) {
                            JSONObject fieldData = value.getJSONObject("data");

                            apply(field, fieldData, jobID, deleteGalleryIterator, copyGalleryIterator);
                            count++;
                        } else {
                            AggregationLog.INSTANCE.onFieldTypeMismatch(type, targetType);
                        }
                    } catch (Exception exception) {
                        AggregationLog.INSTANCE.onApplyFailed(exception);
                    }
                } else {
                    AggregationLog.INSTANCE.onSourceNotFound(field);
                }
            }
        }

        // Cleanup is requested only when something was applied, after the old images were deleted
        // above.
        if (count > 0) {
            ImageRemover.request();
            AggregationLog.INSTANCE.onDataApplied(count);
            return UPDATED;
        } else {
            return UNCHANGED;
        }
    }

    /**
     * Only tests for non-null values, so an empty deviceList string still counts as a device list
     * here.
     */
    private static boolean isCustomerGasDeviceList(Aggregated aggregated) {
        return aggregated.kgg != null && aggregated.kgg.deviceList != null;
    }

    /**
     * Dispatches on the field's CType and casts the field to the matching class, so cType must
     * agree with the field's concrete class or a ClassCastException reaches the caller's catch.
     */
    private static void apply(CField field, JSONObject data, long jobID, AggregationGallery.GalleryIterator deleteGalleryIterator, AggregationGallery.GalleryIterator copyGalleryIterator) {

        CType type = field.cType();
        switch (type) {
            case BUTTON: {
                MSMButtonData existing = field.field.getButtonData();
                MSMButtonData toApply = new MSMButtonData(data);

                // Images of the old button value are deleted before the new value is applied, and
                // the new value's images are copied after it.
                deleteGalleryIterator.iterate(existing.value);
                ((CButton) field).apply(toApply);
                copyGalleryIterator.iterate(toApply.value);
                break;
            }
            case CALCULATION:
                ((CCalculation) field).apply(new MSMCalculationData(data));
                break;
            case DATE:
                ((CDate) field).apply(new MSMDateData(data));
                break;
            case EDIT_TEXT:
                ((CEditText) field).apply(new MSMEditData(data));
                break;
            case EXTENDABLE_LIST: {
                CExtList list = (CExtList) field;
                // A list whose setting has kgg with a device list is hidden instead of copied,
                // even when the field itself is not display-once.
                if (isCustomerGasDeviceList(field.field.aggregated())) {
                    AggregationLog.INSTANCE.onHideCustomerGasDeviceList(field);
                    field.setDisplayOnce();
                    break;
                }
                AggregationLog.INSTANCE.onCopyExtendableList(field);

                MSMListData existing = field.field.getListData();
                MSMListData toApply = new MSMListData(data);

                // Unlike the button case, images of the new entries are copied before the list is
                // applied.
                deleteGalleryIterator.iterate(existing.values);
                copyGalleryIterator.iterate(toApply.values);
                list.apply(toApply);
                break;
            }
            case GALLERY: {
                MSMGalleryData existing = field.field.getGalleryData();
                MSMGalleryData toApply = new MSMGalleryData(data);

                // deleteImages empties the old list and copyImages repoints the new images to
                // copies under this job, before the gallery takes the value.
                AggregationGallery.deleteImages(existing, jobID);
                AggregationGallery.copyImages(toApply, jobID);

                CGallery gallery = (CGallery) field;
                gallery.apply(toApply);
                break;
            }
            case INFO_TEXT:
                ((CInfoText) field).apply(new MSMInfoTextData(data));
                break;
            case MULTISELECT:
                ((CMultiselect) field).apply(new MSMMultiselectData(data));
                break;
            case NUMBER:
                ((CNumber) field).apply(new MSMNumberData(data));
                break;
            case SELECT:
                ((CSelect) field).apply(new MSMSelectData(data));
                break;
            case SIGNATURE:
                MSMSignatureData exiting = field.field.getSignatureData();
                MSMSignatureData toApply = new MSMSignatureData(data);

                // The old signature file is deleted and the new one copied to this job before
                // apply; a failed copy leaves the new signature with a null path.
                AggregationGallery.deleteImage(exiting);
                AggregationGallery.copyImage(toApply, jobID);
                ((CSignature) field).apply(toApply);
                break;
            case SWITCH:
                ((CSwitch) field).apply(new MSMSwitchData(data));
                break;
            case TABLE:
                ((CTable) field).apply(new MSMTableData(data));
                break;
            case TIME:
                ((CTime) field).apply(new MSMTimeData(data));
                break;
            default: // ignore
                // Unsupported types are only logged; the caller still counts the field.
                AggregationLog.INSTANCE.onFieldNotSupported(type);
        }
    }

    public static class Result {
        public final boolean updated;

        private Result(boolean updated) {
            this.updated = updated;
        }
    }
}
