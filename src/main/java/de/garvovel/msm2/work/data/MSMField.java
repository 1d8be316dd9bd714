/*
 * Models one form field: its id, type, source, visibility and enable rules, mapper spec and a
 * typed data payload. After the base constructor runs, the payload is created from the "data" JSON
 * when it is still unset. The mapper spec dmapper copies values from a MapperData source into
 * either the payload or the source string; it can be one key, a date pattern in braces, or an
 * array that is concatenated or applied key by key. Visibility and activation verifiers are built
 * lazily, once, from the visible and enabled JSON. The typed getters cast the payload and return
 * null on a mismatch.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.annotations.Ignore;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.detail.context.verify.CVerifier;
import de.garvovel.detail.context.verify.CVerifierFactory;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.job.aggregation.Aggregated;
import de.garvovel.feature.job.metering.MeteringAttribute;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.data.data.MSMButtonData;
import de.garvovel.msm2.work.data.data.MSMCalculationData;
import de.garvovel.msm2.work.data.data.MSMDateData;
import de.garvovel.msm2.work.data.data.MSMEditData;
import de.garvovel.msm2.work.data.data.MSMGalleryData;
import de.garvovel.msm2.work.data.data.MSMInfoTextData;
import de.garvovel.msm2.work.data.data.MSMKeyValueList;
import de.garvovel.msm2.work.data.data.MSMListData;
import de.garvovel.msm2.work.data.data.MSMMultiselectData;
import de.garvovel.msm2.work.data.data.MSMNumberData;
import de.garvovel.msm2.work.data.data.MSMSelectData;
import de.garvovel.msm2.work.data.data.MSMSignatureData;
import de.garvovel.msm2.work.data.data.MSMSwitchData;
import de.garvovel.msm2.work.data.data.MSMTableData;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.data.util.MSMDataType;
import de.garvovel.msm2.work.data.data.util.MSMSelectOption;
import de.garvovel.msm2.work.data.data.util.MSMTextData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;
import de.garvovel.msm2.work.data.util.DetailListItem;
import de.garvovel.msm2.work.data.util.MSMInjection;
import de.garvovel.msm2.work.data.util.MapperData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class MSMField extends AbstractMSMObject implements DetailListItem, MapperData {
    /**
     * Selects which string getStringValue returns: the id, the source, or the mapper key when it
     * is a single string.
     */
    public enum ValueType {
        ID,
        D_MAPPER,
        SOURCE
    }

    public static final int STATUS_HIDDEN = 1;
    public static final int STATUS_VISIBLE = 2;

    private String id;
    private String name;
    private String type;
    private String source;
    private String sourceFlags;
    private String validatehint;
    private boolean hidden;
    private boolean disableInitialValueRef;
    private boolean disabled;
    private boolean required;
    private boolean obligatory;
    /**
     * Raw JSON values: aggregated is parsed into an Aggregated on first use; dmapper is handled as
     * a String or a JSONArray by applyMapper.
     */
    private Object aggregated;
    private Object dmapper;
	private String dmapperTarget;
    private JSONObject visible;
    private JSONObject enabled;
    private JSONObject events;
    private MSMData data;
    private Object valueRef;


    private int status;

    /**
     * Once verifiersBuilt is set, buildVerifiers never runs again, even if a factory returned
     * null.
     */
    @Ignore private boolean verifiersBuilt;
    @Ignore private CVerifier visibilityVerifier;
    @Ignore private CVerifier activationVerifier;

    @Ignore private Aggregated aggregationInfo;

    @Ignore
    public final MSMDataType dataType = MSMDataType.parse(type);

    public MSMField(JSONObject json) {
        super(json);

        if (dataType == null) {
            Logger.error(this, "field '" + id + "' doesn't provide a known data type [" + type + "]");
        }

        // Instantiates the payload only if the base constructor did not already set data.
        if (data == null) {
            data = (MSMData) MSMDataType.instantiate(dataType, json.optJSONObject("data"));
        }

        // An obligatory field is always treated as required as well.
        if (obligatory) {
            required = true;
        }
    }

    public int getStatus() {
	    return status;
    }

    public void setStatus(int status) {
		this.status = status;
    }

    private void buildVerifiers() {
        if (!verifiersBuilt) {
            visibilityVerifier = CVerifierFactory.create(visible);
            activationVerifier = CVerifierFactory.create(enabled);
            verifiersBuilt = true;
        }
    }

    public CVerifier getVisibilityVerifier() {
        buildVerifiers();
        return visibilityVerifier;
    }

    public CVerifier getActivationVerifier() {
        buildVerifiers();
        return activationVerifier;
    }

	public String getStringValue(ValueType type) {
		switch (type) {
			case ID:
				return id;

			case SOURCE:
				return source;

			case D_MAPPER:
				return getMapperString();

			default:
				// Reached only if ValueType gains a constant that this switch doesn't handle.
				throw new IncompatibleClassChangeError();
		}
	}

	public void getImages(List<String> list) {
		// Fields that MSMInjection.isQKField flags contribute no images.
		if(data != null && !MSMInjection.isQKField(this)) {
			data.getImages(list);
		}
	}

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject getEvents() {
        return events;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getSourceFlags() {
        return sourceFlags;
    }

    public String getValidateHint() {
        return validatehint;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isObligatory() {
        return obligatory;
    }

    public boolean canInitializeValueRef() {
        return !disableInitialValueRef;
    }

    public Aggregated aggregated() {
        // Parsed from the raw value on first call and cached for later calls.
        if (aggregationInfo == null) {
            aggregationInfo = Aggregated.parse(aggregated);
        }

        return aggregationInfo;
    }

    public boolean isAggregated() {
        return aggregated().enabled;
    }

    public void setDisplayOnce() {
        // Building first ensures the activation verifier exists; the visibility rule is then
        // dropped and the flag kept set so it is never rebuilt, leaving the field hidden with no
        // visibility check.
        buildVerifiers();

        visible = null;
        visibilityVerifier = null;
        verifiersBuilt = true;

        hidden = true;
    }

    public boolean hasData() {
        return data != null;
    }

    public MSMData getData() {
        return data;
    }

    public void setData(MSMData data) {
        this.data = data;
    }

    public JSONObject getDataJSON() {
        // Only payloads that extend AbstractMSMObject can produce JSON; others give null.
        return data instanceof AbstractMSMObject ? ((AbstractMSMObject) data).buildJSON() : null;
    }

    public <T extends MSMData> T getData(Class<T> dataType) {
        return dataType.isInstance(data) ? dataType.cast(data) : null;
    }

    public MSMTextData getTextData() {
        return getData(MSMTextData.class);
    }

    public MSMEditData getEditData() {
        return getData(MSMEditData.class);
    }

    public MSMNumberData getNumberData() {
        return getData(MSMNumberData.class);
    }

    public MSMListData getListData() {
        return getData(MSMListData.class);
    }

    public MSMMultiselectData getMultiselectData() {
        return getData(MSMMultiselectData.class);
    }

    public MSMSelectData getSelectData() {
        return getData(MSMSelectData.class);
    }

    public MSMGalleryData getGalleryData() {
        return getData(MSMGalleryData.class);
    }

    public MSMSwitchData getSwitchData() {
        return getData(MSMSwitchData.class);
    }

    public MSMSignatureData getSignatureData() {
        return getData(MSMSignatureData.class);
    }

    public MSMButtonData getButtonData() {
        return getData(MSMButtonData.class);
    }

    public MSMCalculationData getCalculationData() {
        return getData(MSMCalculationData.class);
    }

    public MSMDateData getDateData() {
        return getData(MSMDateData.class);
    }

    public MSMInfoTextData getInfoTextData() {
        return getData(MSMInfoTextData.class);
    }

    public MSMTableData getTableData() {
        return getData(MSMTableData.class);
    }

    public MSMKeyValueList getKeyValueList() {
        return getData(MSMKeyValueList.class);
    }

	public String getMapperTarget() {
		return dmapperTarget;
	}

    public String getMapperObjectString() {
        // Returns the raw mapper as text whether it is a single key or an array.
        return dmapper != null ? dmapper.toString() : null;
    }

    public String getMapperString() {
        return dmapper instanceof String ? (String) dmapper : null;
    }

    public void applyMapper(MapperData mapperData) {
        // Does nothing unless a source, a payload and a mapper are all present.
        if (mapperData != null && data != null && dmapper != null) {
			String target = getMapperTarget();

            if (dmapper instanceof String) {
				String value = (String) dmapper;

				// A pattern in braces formats the current date and always goes to the payload,
				// ignoring any target.
				if(isMapperDateKey(value)) {
					applyMapperResult(parseMapperDate(value), null);
				}
				else {
					applyMapper(mapperData, (String) dmapper, target);
				}
			}
            else if (dmapper instanceof JSONArray) {
                JSONArray arr = (JSONArray) dmapper;

                // With concatenation the joined string goes to the target; when no value results,
                // nothing is applied.
                if (data.allowsMapperConcatenation()) {
                    String value = concatenateMapper(mapperData, arr);

					if (value != null) {
						applyMapperResult(value, target);
					}
                }
                else if(Util.isEmpty(target)) {
                    for (int i = 0; i < arr.length(); i++) {
                        applyMapper(mapperData, arr.optString(i), null);
                    }
                }
            }
        }
    }

    public Object getValueRef() {
        return valueRef;
    }

    @Override
    public String[] getMapperValue(String key) {
        return getKeyPathValue(key);
    }

    @Override
    public String getDetailValue(String id) {
        // Answers only for this field's own id and only for text, select, calculation, date and
        // info-text payloads; everything else yields null.
        if (this.id != null && this.id.equals(id) && data != null) {
            if (data instanceof MSMTextData) {
                return ((MSMTextData) data).getValue();
            }
            else if (data instanceof MSMSelectData) {
                MSMSelectOption opt = ((MSMSelectData) data).getValue();
                return opt != null ? opt.getString() : null;
            }
            else if (data instanceof MSMCalculationData) {
                return String.valueOf(((MSMCalculationData) data).getValue());
            }
            else if (data instanceof MSMDateData) {
                return CDateUtil.formatDisplay(((MSMDateData) data).getValue());
            }
            else if (data instanceof MSMInfoTextData) {
                return ((MSMInfoTextData) data).getText();
            }
        }

        return null;
    }

    protected void initialize() {
        if (data != null) {
            // The payload is initialized with the field's source string.
            data.initialize(source);
		}
    }

    protected void release() {
        if (data != null) {
            data.release();

            // For text fields whose mapper key names a metering file per
            // MeteringAttribute.isFilename, the file named by the text value is deleted for the
            // current job.
            if (dataType == MSMDataType.TEXT_FIELD  && dmapper != null && MeteringAttribute.isFilename(getMapperString())) {
                MSMJobFile.deleteMeteringFile(UIUtil.getJobID(), ((MSMTextData) data).getValue());
            }
        }
    }

    private void applyMapper(MapperData mapperData, String mapper, String target) {
        String[] values = mapperData.getMapperValue(mapper);

        if (values != null) {
            // Only the first of the returned values is applied.
            applyMapperResult(values[0], target);
        }
    }

    private void applyMapperResult(String mapperValue, String mapperTarget) {
	    // Only the target "source" redirects the value; any other target, including null, passes
	    // it to the payload.
	    if("source".equals(mapperTarget)) {
		    this.source = mapperValue;
	    }
	    else {
		    data.applyMapperValue(mapperValue);
	    }
    }

    /**
     * Entries starting with "#" are lookups of the key after the "#", entries in braces are date
     * patterns and the rest are literal text. With ["#a", "-", "#b"], where a resolves to "12" and
     * b to nothing, the result is "12-": two lookups, one empty, so it is still returned.
     */
    private static String concatenateMapper(MapperData mapperData, JSONArray arr) {
        StringBuilder sb = new StringBuilder();
        int mapperCount = 0;
        int emptyMapperCount = 0;

        for (int i = 0; i < arr.length(); i++) {
            String key = arr.optString(i);

            if (key != null) {
                if (key.startsWith("#")) {
                    String[] result = mapperData.getMapperValue(key.substring(1));

                    ++mapperCount;

                    if (result != null) {
                        sb.append(result[0]);
                    }
                    else {
                        ++emptyMapperCount;
                    }
                }
                else if(isMapperDateKey(key)) {
	                sb.append(parseMapperDate(key));
	                ++mapperCount;
				}
                else {
                    sb.append(key);
                }
            }
        }

        // no result if every mapper reference resolved to nothing
        return mapperCount > 0 && mapperCount == emptyMapperCount ? null : sb.toString();
    }

    private static boolean isMapperDateKey(String key) {
        // For example "{dd.MM.yyyy}" marks a date pattern rather than a lookup key.
        return key.startsWith("{") && key.endsWith("}");
    }

    private static String parseMapperDate(String key) {
	    try {
			// The text between the braces is used as a SimpleDateFormat pattern with German locale
			// at the current time; an invalid pattern is caught and yields the fixed placeholder
			// text.
			return new SimpleDateFormat(key.substring(1, key.length() - 1), Locale.GERMANY).format(new Date());
	    }
	    catch (Exception ignored) {}

	    return "[invalid_time_format]";
    }
}
