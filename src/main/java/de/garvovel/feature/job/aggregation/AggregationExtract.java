/*
 * Collects the values of all aggregated fields of a job into a JSON map from field id to {type,
 * data}, the shape AggregationApply reads. It then checks a configured device list. For each list
 * entry it reads a kgg id and a status select, finds the stored job with that kgg id, and sets
 * that job's blocking from whether the selected option is one of the discard options. This second
 * step changes other jobs in the store and does not alter the returned map.
 */
package de.garvovel.feature.job.aggregation;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMGroup;
import de.garvovel.msm2.work.data.MSMIterator;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.MSMScenarioUtil;
import de.garvovel.msm2.work.data.MSMSection;
import de.garvovel.msm2.work.data.data.util.MSMDataType;
import de.garvovel.msm2.work.data.data.util.MSMSelectOption;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AggregationExtract {

    /**
     * Returns null when the job has no data or groups; otherwise returns a map that is empty when
     * no field is aggregated. Groups or sections with null children are skipped.
     */
    public static JSONObject extract(Job job) {

        MSMScenarioData data = job.data();
        if (data == null || data.groups == null) {
            return null;
        }


        JSONObject aggregated = new JSONObject();
        for (MSMGroup group : data.groups) {
            if (group.sections == null) {
                continue;
            }

            for (MSMSection section : group.sections) {
                if (section.fields == null) {
                    continue;
                }

                for (MSMField field : section.fields) {
                    if (field.isAggregated()) {
                        // Two aggregated fields with the same id leave only the later one, since
                        // put replaces the earlier entry.
                        insert(aggregated, field);
                    }
                }
            }
        }

        checkCustomerGasDeviceList(job.id(), data);

        AggregationLog.INSTANCE.onDataExtracted(aggregated.length());
        return aggregated;
    }

    private static void insert(JSONObject aggregated, MSMField field) {

        String type = field.getType();
        String id = field.getID();
        JSONObject data = field.getDataJSON();

        // A field without a valid id or without data JSON is left out of the map entirely.
        if (!Util.valid(id) || data == null) {
            return;
        }

        try {
            aggregated.put(id, new JSONObject().put("type", type).put("data", data));
        } catch (JSONException ignored) {/* not possible */}
    }

    /**
     * The device list is named by the scenario's kgg setting, but the status field, kgg id field
     * and discard options come from the kgg setting of the list field itself; each missing piece
     * is logged and stops the check.
     */
    private static void checkCustomerGasDeviceList(long jobID, MSMScenarioData data) {
        Aggregated.KGG kgg = data.kgg();
        if (kgg == null || !Util.valid(kgg.deviceList)) {
            return;
        }

        MSMField field = MSMIterator.find(data, MSMField.ValueType.ID, kgg.deviceList);
        if (field != null) {
            if (field.dataType == MSMDataType.EXTENDABLE_LIST) {
                Aggregated aggregated = field.aggregated();
                if (aggregated != null && aggregated.kgg != null) {

                    // Each list entry is its own scenario data, searched separately for its status
                    // and kgg id fields.
                    List<MSMScenarioData> values = field.getListData().values;
                    if (values != null && !values.isEmpty()) {
                        for (MSMScenarioData entry : values) {
                            checkCustomerGasDevice(jobID, entry, aggregated);
                        }
                    }
                } else {
                    AggregationLog.INSTANCE.onExtractWarning(Error.NO_KGG_DATA_DEFINED);
                }
            } else {
                AggregationLog.INSTANCE.onExtractWarning(Error.NOT_AN_EXTENDABLE_LIST);
            }
        } else {
            AggregationLog.INSTANCE.onDeviceListMissing(kgg);
        }
    }

    private static void checkCustomerGasDevice(long jobID, MSMScenarioData data, Aggregated aggregated) {

        // A missing status field in an entry is skipped without any log, unlike the other cases,
        // which log a warning.
        MSMField field = MSMIterator.find(data, MSMField.ValueType.ID, aggregated.kgg.statusField);
        if (field != null) {
            if (field.dataType == MSMDataType.SELECT) {
                MSMSelectOption option = field.getSelectData().getValue();

                if (option != null) {
                    long kggID = MSMScenarioUtil.getLongFromValue(data, MSMField.ValueType.ID, aggregated.kgg.kggIDField);
                    // Ids of zero or below count as missing.
                    if (kggID > 0) {
                        String[] discardOptionIDs = getDiscardOptions(field.aggregated());
                        if (discardOptionIDs != null && discardOptionIDs.length > 0) {
                            Job job = JobStore.INSTANCE.get(candidate -> candidate.kggID() == kggID);
                            if (job != null) {

                                if (job.id() != jobID) { // do not block the job that is currently being saved
                                    // Example: discard options {"a", "b"} with selected option "b"
                                    // passes true and the option's text to updateBlocking; option
                                    // "c" passes false, which the target job receives as well.
                                    boolean blockage = isDiscarded(discardOptionIDs, option.getID());
                                    String blockageMessage = option.getString();

                                    job.updateBlocking(blockage, blockageMessage);
                                    AggregationLog.INSTANCE.onBlockageUpdated(job, blockage, blockageMessage);
                                }
                            } else {
                                AggregationLog.INSTANCE.onNoJobFound(kggID);
                            }
                        } else {
                            AggregationLog.INSTANCE.onExtractWarning(Error.NO_DISCARD_OPTIONS);
                        }
                    } else {
                        AggregationLog.INSTANCE.onExtractWarning(Error.INVALID_KGG_ID);
                    }
                } else {
                    // With no option selected, no job's blocking is changed; the matching job, or
                    // null, is only passed to the log.
                    long kggID = MSMScenarioUtil.getLongFromValue(data, MSMField.ValueType.ID, aggregated.kgg.kggIDField);
                    Job job = kggID > 0 ? JobStore.INSTANCE.get(candidate -> candidate.kggID() == kggID) : null;

                    AggregationLog.INSTANCE.onStatusNotSet(job);
                }
            } else {
                AggregationLog.INSTANCE.onExtractWarning(Error.NOT_AN_SELECT_FIELD);
            }
        }
    }

    private static String[] getDiscardOptions(Aggregated aggregated) {
        return aggregated != null && aggregated.kgg != null ? aggregated.kgg.discardOptions : null;
    }

    /**
     * Null entries never match, and a null option matches nothing because equals returns false for
     * null.
     */
    private static boolean isDiscarded(String[] discardOptions, String option) {

        for (String discardOption : discardOptions) {
            if (discardOption != null && discardOption.equals(option)) {
                return true;
            }
        }
        return false;
    }

    private interface Error {
        String NO_KGG_DATA_DEFINED = "device list field does not define kgg data";
        String NOT_AN_EXTENDABLE_LIST = "device list field is not an extendable list";
        String NOT_AN_SELECT_FIELD = "kgg status field is not a select field";
        String NO_DISCARD_OPTIONS = "kgg status field does not define discard options";
        String INVALID_KGG_ID = "kgg list entry does not define a valid kgg-id";
    }
}
