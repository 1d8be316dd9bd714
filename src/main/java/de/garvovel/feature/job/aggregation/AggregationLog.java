/*
 * Offers one shared set of hooks that the aggregation code calls at each step, passing jobs,
 * fields, counts and messages. Every method body here is empty and INSTANCE is of this class
 * itself, so each call has no effect.
 */
package de.garvovel.feature.job.aggregation;

import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CType;
import de.garvovel.msm2.db.job.Job;

public class AggregationLog {

    public static final AggregationLog INSTANCE = new AggregationLog();

    public void onBlockageUpdated(Job job, boolean blockage, String message) {}

    public void onDeviceListMissing(Aggregated.KGG kgg) {}

    public void onNoJobFound(long kggID) {}

    public void onStatusNotSet(Job job) {}

    public void onSourceNotFound(CField field) {}

    public void onCopyExtendableList(CField field) {}

    public void onFieldTypeMismatch(String sourceType, String targetType) {}

    public void onFieldNotSupported(CType type) {}

    /**
     * Receives exceptions from a single field apply; the caller continues with the next field.
     */
    public void onApplyFailed(Exception exc) {}

    public void onDataApplied(int dataCount) {}

    public void onHideCustomerGasDeviceList(CField field) {}

    public void onDataExtracted(int dataCount) {}

    public void onExtractWarning(String warning) {}

    public void onAggregationFinished(Job job, int fieldCount) {}

    public void onApplyAggregation(Job job) {}
}
