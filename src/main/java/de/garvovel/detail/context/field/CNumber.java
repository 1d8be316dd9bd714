/*
 * Numeric text field over number data. getInputType picks a signed integer or signed decimal
 * keyboard from the configured digits, and applyValueFormat reformats the current value through
 * the data and stores it back via setValue. Validation first rejects values the data marks as
 * exceeded, then checks min and max and an optional CValidator.
 */
package de.garvovel.detail.context.field;

import android.text.InputType;

import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CHintBuilder;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.context.validate.CValidator;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMNumberData;

public class CNumber extends CText<MSMNumberData> {

    private static final int TYPE_NUMBER  = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED; // INTEGER
    private static final int TYPE_DECIMAL = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;

    public CNumber(CSection parent, MSMField field, UIType type) {
        super(parent, field, type);
        apply(field.getNumberData());
    }

    public int getInputType() {
        // A digits value above 0 allows a decimal point; 0 or less gives signed integers only.
        return (data.digits > 0) ? TYPE_DECIMAL : TYPE_NUMBER;
    }

    public boolean wasInputExceeded() {
        return data.isValueExceeded();
    }

    /**
     * Returns the setValue result for the formatted text.
     */
    public boolean applyValueFormat() {
        String value = data.format(getValue());
        return setValue(value);
    }

    // === VALIDATE ================================================

    @Override
    protected String getValidateHint() {
        if(data.isValueExceeded()) {
            return CHintBuilder.WARN_OUT_OF_RANGE;
        }
        return super.getValidateHint();
    }

    @Override
    protected CField.Status onValidate(boolean exists) {
        // An exceeded value is INVALID even when exists is false, and getValidateHint reports it
        // as out of range.
        if(data.isValueExceeded()) {
            return Status.INVALID;
        }
        if(exists) {
            // Only a non-null getDouble result goes through the range and verifier checks.
            Double value = getDouble();
            if(value != null) {
                // Example with min 0 and max 100: -1 and 101 are INVALID, while 50 goes on to the
                // verifier. If max is not above min, e.g. both are 0, only the lower bound
                // applies.
                double min = data.min;
                double max = data.max;

                // value below min is always invalid - else it's fine
                boolean in_range = !(value < min);

                // if max is set, check for exceeding
                if(in_range && max > min) {
                    // value above max is invalid
                    in_range = !(value > max);
                }

                if(!in_range) {
                    return Status.INVALID;
                }

                if(verify(value)) {
                    return Status.VALID;
                }
                return Status.INVALID;
            }
            // no numeric value
            return Status.MISSING;
        }
        return Status.VALID;
    }

    private boolean verify(Double value) {
        CValidator verifier = getVerifier();
        if(verifier != null) {
            return verifier.verify(scenario(), value);
        }
        return true;
    }

}
