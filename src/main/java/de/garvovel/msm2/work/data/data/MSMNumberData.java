/*
 * Holds a numeric input as its entered text, plus rules for rounding, clamping and formatting it.
 * getNumber parses the text lazily into a cached Double, and setValue and applyMapperValue clear
 * that cache. initialize runs format, which snaps the fraction to step, clamps the number to min
 * and max, and renders it with digits decimals using a comma or a point. The validator is built
 * from the validate JSON on first request and then reused.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.annotations.Ignore;
import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.validate.CValidateTarget;
import de.garvovel.detail.context.validate.CValidator;
import de.garvovel.detail.context.validate.CValidatorFactory;
import de.garvovel.msm2.work.data.data.util.MSMTextData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMNumberData extends AbstractMSMObject implements MSMTextData
{
	/**
	 * Scale for turning fractions into integers, giving nine decimal places of precision for the
	 * step rounding in format.
	 */
	private final static Double FRACTION_MULTIPLIER = 1000000000d;

	public final int digits;
	public final double min;
	public final double max;
	public final double step;
	public final boolean usesComma;
	private final JSONObject validate;

	public final String placeholder;
	private String value;

	@Ignore
	private CValidator validator;

	@Ignore
	private boolean ready;

	@Ignore
	private boolean exceeded;

	@Ignore
	private String format;

	@Ignore
	private Double number;

	@Ignore
	private boolean numberParsed;



	public MSMNumberData(JSONObject obj)
	{
		validate = obj.optJSONObject("validate");
		placeholder = obj.optString("placeholder");
		value = obj.optString("value");
		min = obj.optDouble("min", 0);
		max = obj.optDouble("max", 0);
		step = obj.optDouble("step", 0);
		digits = obj.optInt("digits");
		usesComma = obj.optBoolean("usesComma");
	}

	@Override
	public JSONObject toJSON(ODMObject.Config cfg) throws JSONException
	{
		return new JSONObject().put("validate", validate).put("placeholder", placeholder).put("value", value).put("min", min).put("max", max).put("step", step).put("digits", digits).put("usesComma", usesComma);
	}

	public static Double parse(String value)
	{
		// Accepts both comma and point as the decimal separator, so "1,5" gives 1.5; null, empty
		// or unparsable text gives null instead of throwing.
		if ((value != null) && !value.isEmpty())
		{
			try
			{
				return (Double.valueOf(value.replace(",", ".")));
			}

			catch (Exception e)
			{
			}
		}

		return (null);
	}

	public boolean isValueExceeded()
	{
		return (exceeded);
	}

	@Override
	public String getPlaceholder()
	{
		return (placeholder);
	}

	@Override
	public String getValue()
	{
		return (value);
	}

	@Override
	public Double getNumber()
	{
		// numberParsed tells "not parsed yet" apart from "parsed to null", so text that cannot be
		// parsed is not parsed again on every call.
		if (!numberParsed)
		{
			number = parse(value);
			numberParsed = true;
		}

		return (number);
	}

	@Override
	public boolean setValue(String value)
	{
		if (Util.changed(this.value, value))
		{
			numberParsed = false;
			number = null;
			this.value = value;
			return (true);
		}

		return (false);
	}

	@Override
	public CValidator getValidator(String key)
	{
		// Built once, with the key of the first call; later calls with another key get the same
		// validator, and a null result is cached too.
		if (!ready)
		{
			validator = CValidatorFactory.parse(key, validate);
			ready = true;
		}

		return (validator);
	}

	@Override
	public void applyMapperValue(String value)
	{
		// Unlike setValue, this always overwrites and reports nothing, but it clears the parse
		// cache in the same way.
		numberParsed = false;
		number = null;
		this.value = value;
	}

	@Override
	public void initialize(String section)
	{
		// Replaces the stored text with its formatted form; blank or unparsable text becomes the
		// empty string.
		value = format(value);
		exceeded = false;
	}

	@Override
	public Object getValidateValue(CValidateTarget target)
	{
		return (target.get(getNumber()));
	}

	/**
	 * Returns the normalized text, and as a side effect sets exceeded when the number had to be
	 * clamped.
	 */
	public String format(String value)
	{
		exceeded = false;

		if ((value != null) && !value.isEmpty() && !value.isBlank())
		{
			Double num;

			try
			{
				num = Double.parseDouble(value.replace(",", "."));
			}

			catch (Exception e)
			{
				return ("");
			}

			// Step rounding applies only to positive numbers, only when digits is positive, and
			// only when step lies strictly between 0 and 1; whole numbers pass unchanged because
			// their fraction is 0.
			if ((num > 0) && (digits > 0))
			{
				if ((step > 0) && (step < 1))
				{
					long nPre = (long) num.doubleValue();
					double nAfter = num.doubleValue() - nPre;

					if (nAfter > 0)
					{
						// round the fraction to the nearest multiple of step
						int nA = (int) (nAfter * FRACTION_MULTIPLIER);
						int sA = (int) (step * FRACTION_MULTIPLIER);
						int nAFloor = (nA / sA) * sA;
						int nDiff = nA - nAFloor;
						int nAFloorStep = nAFloor + sA;
						int nDiffStep = nA - nAFloorStep;

						// Example: num 1.5 with step 0.4 gives nPre 1, nA 500000000, sA 400000000
						// and nAFloor 400000000. That is 100000000 above the lower step and
						// 300000000 below the upper one, so the lower step stays and num becomes
						// 1.4; on a tie, >= picks the upper step.
						if (Math.abs(nDiff) >= Math.abs(nDiffStep))
							nAFloor = nAFloorStep;

						num = nPre + (nAFloor / FRACTION_MULTIPLIER);
					}
				}
			}

			// Clamping applies only when min < max, so the default 0 for both absent keys turns it
			// off. Example: min 0, max 10 and input 12 give 10 with exceeded true.
			if ((min < max) && (num < min))
			{
				exceeded = true;
				num = min;
			}

			if ((max > min) && (num > max))
			{
				exceeded = true;
				num = max;
			}

			// The pattern is built once per instance from digits; for example, digits 2 gives
			// "%.2f".
			if (format == null)
				format = "%." + digits + "f";

			// Locale.GERMAN renders a comma and Locale.US a point, so 1.4 with digits 2 becomes
			// "1,40" or "1.40".
			if (usesComma)
				return (String.format(Locale.GERMAN, format, num));

			return (String.format(Locale.US, format, num));
		}

		return ("");
	}

	@Override
	public boolean allowsMapperConcatenation()
	{
		return (true);
	}
}
