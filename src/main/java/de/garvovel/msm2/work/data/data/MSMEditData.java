/*
 * Holds a text input field with its validation JSON, placeholder, pattern, format, length limits
 * and value. The value can be set by the user or by the mapper. Both paths clear a lazily cached
 * numeric parse of the value, and validation prefers that number when asked for the value. The
 * validator is built from the "validate" JSON on first request and reused afterwards.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.annotations.Ignore;
import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.validate.CValidateTarget;
import de.garvovel.detail.context.validate.CValidator;
import de.garvovel.detail.context.validate.CValidatorFactory;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.data.data.util.MSMTextData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMEditData extends AbstractMSMObject implements MSMTextData {
    @Ignore
    private boolean ready;
    @Ignore
    private CValidator validator;

    private final JSONObject validate;
    public final String placeholder;
    public final String pattern;
    public final String format;
    private String value;

    @Ignore
    private boolean numberParsed;
    @Ignore
    private Double number;

    public final int minLength;
    public final int maxLength;

    public MSMEditData(JSONObject json) {
        validate = json.optJSONObject("validate");
        placeholder = json.optString("placeholder");
        pattern = json.optString("pattern");
        format = json.optString("format");
        value = json.optString("value");
        minLength = json.optInt("minlength");
        maxLength = json.optInt("maxlength");
    }

    @Override
    public JSONObject toJSON(ODMObject.Config config) throws JSONException {
        JSONObject json = new JSONObject()
                .put("validate",validate)
                .put("placeholder",placeholder)
                .put("pattern",pattern)
                .put("format",format)
                .put("minlength",minLength)
                .put("maxlength",maxLength);

        // On export, a value that is a metering file path is reduced to its file name; otherwise
        // the full value is written.
        if(config.export && MSMJobFile.isMeteringFilepath(value)){
            json.put("value", MSMJobFile.parseFilename(value));
        }else {
            json.put("value", value);
        }

        return json;
    }

    @Override
    public String getPlaceholder() {
        return placeholder;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Double getNumber() {
        if (!numberParsed) {
            number = MSMNumberData.parse(value);
            numberParsed = true;
        }

        return number;
    }

    @Override
    public boolean setValue(String value) {
        // Only a real change clears the number cache and returns true, so callers can tell whether
        // anything changed.
        if (Util.changed(this.value, value)) {
            numberParsed = false;
            number = null;

            this.value = value;

            return true;
        }

        return false;
    }

    @Override
    public CValidator getValidator(String identifier) {
        if (!ready) {
            // Built only on the first call, from the identifier passed then; later calls get the
            // same validator whatever identifier they pass.
            validator = CValidatorFactory.parse(identifier, validate);
            ready = true;
        }

        return validator;
    }

    @Override
    public void applyMapperValue(String mapperValue) {
        // The cache is cleared so getNumber() parses the new mapper value instead of returning the
        // old number.
        numberParsed = false;
        number = null;
        value = mapperValue;
    }

    @Override
    public Object getValidateValue(CValidateTarget target) {
        // For the VALUE key a numeric value is validated as a Double, for example "42" as 42.0;
        // non-numeric text and other keys use the raw string.
        if (target.key == CValidateTarget.Key.VALUE) {
            Double number = getNumber();

            if (number != null) {
                return number;
            }
        }

        return target.get(value);
    }

    @Override
    public boolean allowsMapperConcatenation() {
        return true;
    }
}
