/*
 * Wraps an edit-data record as a text field. On apply it parses the record's format string into a
 * CEditFormat. It takes the keyboard input type from that format, or from CEditType.parse when
 * there is no format, and builds input filters from the format and maxLength. setValue strips
 * newlines for single-line input and, once the base class accepts the value, raises a flag that
 * requiresFormatValidation reports and clears. onValidate combines emptiness, the length range, an
 * optional CValidator and the format check into MISSING, INVALID or VALID.
 */
package de.garvovel.detail.context.field;

import android.text.InputFilter;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CHintBuilder;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.context.validate.CValidator;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMEditData;

public class CEditText extends CText<MSMEditData> {

    private CEditFormat format;
    private boolean     formatValueChanged;
    private CEditType   inputType;
    private InputFilter[] inputFilters;

    public CEditText(CSection parent, MSMField field, UIType type) {
        super(parent, field, type);
        apply(field.getEditData());
    }

    // === EDIT ================================================

    public CEditFormat getFormat() {
        return format;
    }

    public CEditType getInputType() {
        return inputType;
    }

    public InputFilter[] getInputFilters() {
        return inputFilters;
    }

    /**
     * This is a one-shot check: it returns true once after each accepted value change on a
     * formatted field and resets the flag, so a second call without a new value returns false.
     */
    public boolean requiresFormatValidation() {
        if(formatValueChanged) {
            formatValueChanged = false;
            return true;
        }
        return false;
    }

    // === DATA ================================================

    @Override
    public void apply(MSMEditData data) {
        super.apply(data);
        format = CEditFormat.parse(this.data.format);
        if(format != null) {
            inputType = format.getType();
        }
        else {
            inputType = CEditType.parse(this);
        }
        // Filters are built even when format is null, and maxLength is passed through as given.
        inputFilters = CEditFormat.buildInputFilters(format, data.maxLength);
    }

    @Override
    public boolean setValue(String value) {

        // check for newline cleanup
        if(inputType == CEditType.SINGLE_LINE && value != null) {
            // For single-line fields, newlines are removed before the base class stores the value,
            // e.g. "ab\ncd" becomes "abcd".
            if(value.contains("\n")) {
                value = value.replace("\n", "");
            }
        }

        // formatValueChanged is raised only for formatted fields and only when the base setValue
        // returns true.
        if(super.setValue(value)) {
            if(format != null) {
                formatValueChanged = true;
            }
            return true;
        }
        return false;
    }

    @Override
    public String getNote() {
        return (format != null) ? format.note : null;
    }

    // === VALIDATE ============================================

    @Override
    protected CField.Status onValidate(boolean exists) {
        String value = getValue();
        // When exists is true the value must be valid, and the length range, the optional verifier
        // and the format must all pass.
        if(exists) {
            if(!Util.valid(value)) {
                return Status.MISSING;
            }
            else if(!inRange(value) || !verify(value) || !verifyFormat(value)) {
                return Status.INVALID;
            }
            return Status.VALID;
        }
        else if(!verifyFormat(value)) {
            return Status.INVALID;
        }
        return Status.VALID;
    }

    @Override
    protected String getValidateHint() {
        // The format warning takes precedence over the base class hint; a null format goes
        // straight to it.
        if(format != null) {
            String value = getValue();
            if(!verifyFormat(value)) {
                return CHintBuilder.WARN_INVALID_FORMAT;
            }
        }
        return super.getValidateHint();
    }

    private boolean verify(String value) {
        CValidator verifier = getVerifier();
        if(verifier != null) {
            return verifier.verify(scenario(), value);
        }
        return true;
    }

    private boolean verifyFormat(String value) {
        // Null and empty values pass here, leaving emptiness to the MISSING check in onValidate.
        return (format == null) || (value == null) || value.isEmpty() || format.validate(value);
    }

    /**
     * Length check: with minLength 2 and maxLength 5, "a" fails, "abc" passes and "abcdef" fails.
     * A maxLength of 0 or less means no upper bound, and a null value passes.
     */
    private boolean inRange(String value) {
        boolean check_min = true;
        if(value != null) {
            int min = data.minLength;
            int max = data.maxLength;
            if(value.length() < min) {
                check_min = false;
            }
            else if(max > 0) {
                if(value.length() > max) {
                    check_min = false;
                }
            }
        }
        return check_min;
    }
}
