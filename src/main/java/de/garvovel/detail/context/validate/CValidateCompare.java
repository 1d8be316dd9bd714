/*
 * Builds and evaluates one comparison between two operands: side A is a target reference or, when
 * absent, the value being validated, and side B is a second reference or a literal. The static
 * parse methods look at a JSON key and value to decide which side is a reference, which is a
 * literal and which operator applies; equality is the default. Numbers are stored as double so
 * they match the DOUBLE type in CValidateValue. verify and debug resolve both operands against a
 * CSource and hand them to CValidateValue.validate, and append reports every referenced id that is
 * not self.
 */
package de.garvovel.detail.context.validate;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.context.CSource;
import de.garvovel.detail.context.verify.CCompare;

import java.util.List;

public class CValidateCompare implements CValidator {
	
	private final CCompare operator;
	
	private final CValidateTarget targetA;
	private final CValidateTarget targetB;
	private final Object valueB;
	
	// @formatter:off
	private CValidateCompare(final CValidateTarget a, final CValidateTarget b, final Object valueB) {
		// Used when the key is a reference rather than an operator, so the comparison defaults to
		// equality.
		this(CCompare.EQUAL, a, b, valueB);
	}
	
	private CValidateCompare(final CCompare operator, final CValidateTarget a, final CValidateTarget b, final Object valueB) {
		this.operator = operator;
		this.targetA = a;
		this.targetB = b;
		this.valueB = valueB;
	}
	// @formatter:on
	
	public static CValidateCompare parse(final String dataID, final String key, final Object value) {
		// key may be a comparison operator applied to the own value
		final CCompare compare = CCompare.parse(key);
		// An operator key means the own value is side A, and the JSON value supplies side B.
		if (compare != null) return CValidateCompare.parse(dataID, compare, value);
		
		// otherwise key is assumed to be a target reference
		final CValidateTarget a = CValidateTarget.parse(dataID, key);
		if (a != null) {
			// A string value is first tried as a second reference and becomes a literal only if
			// that parse fails, so any string shaped like a reference is compared as one.
			if (value instanceof final String string) {
				final CValidateTarget b = CValidateTarget.parse(dataID, string);
				if (b != null) return new CValidateCompare(a, b, null);
				
				return new CValidateCompare(a, null, string); // value is a literal
			} else if (value instanceof final Number number) { return new CValidateCompare(a, null, number.doubleValue());
			} else if (value instanceof final Boolean bool) { return new CValidateCompare(a, null, bool);
			}
		} else {
			// The key is not a reference, so it is taken as the literal. For example, {"yes":
			// "#<ref>"} checks that the referenced value equals the string "yes". Because the
			// literal stays a String, it can only ever equal string values.
			if (value instanceof final String string) { // value is a target reference, key is the literal
				final CValidateTarget b = CValidateTarget.parse(dataID, string);
				if (b != null) return new CValidateCompare(b, null, key);
			}
		}
		
		// Combinations that are not recognised yield null, and the factory then leaves this entry
		// out.
		return null;
	}
	
	/**
	 * Explicit-operator form: the key must be a reference, otherwise null is returned.
	 */
	public static CValidateCompare parse(final String dataID, final CCompare compare, final String key,
			final Object value) {
		
		final CValidateTarget a = CValidateTarget.parse(dataID, key);
		if (a == null) return null;
		
		if (value instanceof final String string) {
			final CValidateTarget b = CValidateTarget.parse(dataID, string);
			if (b != null) return new CValidateCompare(compare, a, b, null);
			
			return new CValidateCompare(compare, a, null, string); // target compared to a literal value
		} else if (value instanceof final Number number) {
			return new CValidateCompare(compare, a, null, number.doubleValue());
			
		} else if (value instanceof final Boolean bool) { return new CValidateCompare(compare, a, null, bool); }
		
		return null;
	}
	
	/**
	 * Side A stays null, so at verify time it falls back to the value passed in.
	 */
	private static CValidateCompare parse(final String dataID, final CCompare compare, final Object value) {
		if (value != null) {
			if (value instanceof final String string) {
				final CValidateTarget a = CValidateTarget.parse(dataID, string);
				// A reference goes on side B, so the own value is compared against the referenced
				// field.
				if (a != null) return new CValidateCompare(compare, null, a, null);
				
				return new CValidateCompare(compare, null, null, string); // self =/</> B
			} else if (value instanceof final Number number) {
				return new CValidateCompare(compare, null, null, number.doubleValue());
				
			} else if (value instanceof final Boolean bool) { return new CValidateCompare(compare, null, null, bool); }
		} else if (compare == CCompare.NULL || compare == CCompare.NOT_NULL) {
			return new CValidateCompare(compare, null, null, null);
		}
		
		return null;
	}
	
	@Override
	public boolean verify(final CSource source, final Object value) {
		// getValueA returns the passed value whenever no targetA exists.
		final Object valA = getValueA(source, value);
		final Object valB = getValueB(source, value);
		
		return CValidateValue.validate(operator, valA, valB);
	}
	
	@Override
	public void debug(final CSource source, final Object value) {
		final Object valA = getValueA(source, value);
		final Object valB = getValueB(source, value);
		
		final CValidateValue.Type typeA = CValidateValue.Type.get(valA);
		final CValidateValue.Type typeB = CValidateValue.Type.get(valB);
		
		final boolean result = CValidateValue.validate(operator, valA, valB);
		
		Logger.info(this, "    - Compare [" + operator + "]" //
				+ " | A (" + typeA + ") [" + valA + "]" + " | B (" + typeB + ") [" + valB + "]" + " | [Result: " + result + "]");
	}
	
	@Override
	public void append(final List<String> references) {
		// Self references are skipped because they point at the validator's own data, and
		// duplicates are skipped so the list stays unique.
		if (targetA != null && !targetA.self && !references.contains(targetA.id)) references.add(targetA.id);
		if (targetB != null && !targetB.self && !references.contains(targetB.id)) references.add(targetB.id);
	}
	
	// @formatter:off
	@Override
	public String toString() {
		final StringBuilder string = new StringBuilder();
		// Renders a JSON-like form, for example {"<key>":{"self": 5.0}} for a self value compared
		// to the literal 5.
		string.append("{\"").append(operator.key).append("\":{");
		
		if (targetA != null) string.append('\"').append('#').append(targetA).append("\": ");
		else string.append("\"self\": ");
		
		if (targetB != null) string.append('\"').append('#').append(targetB).append('\"');
		else string.append(CValidateValue.Type.toString(valueB));
		
		return string.append("}}").toString();
	}
	// @formatter:on
	
	// ------------------------------------------------------------------------------------------------
	
	private Object getValueA(final CSource source, final Object value) {
		if (targetA != null) {
			// A self reference with the VALUE key uses the value passed in instead of reading the
			// field through the source. Other self keys such as length, text or range still go
			// through the source.
			if (targetA.self && targetA.key == CValidateTarget.Key.VALUE) return value;
			else return targetA.get(source);
		}
		
		return value;
	}
	
	private Object getValueB(final CSource source, final Object value) {
		if (targetB != null) {
			if (targetB.self && targetB.key == CValidateTarget.Key.VALUE) return value;
			else return targetB.get(source);
		}
		
		// With no targetB, the stored literal is the operand.
		return valueB;
	}
}
