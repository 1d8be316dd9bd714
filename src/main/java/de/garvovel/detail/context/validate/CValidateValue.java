/*
 * Decides one CCompare between two resolved operands. NULL and NOT_NULL look only at B. Every
 * other operator needs both operands of the same Type. Doubles compare numerically and booleans by
 * reference. Strings compare by equality, by length for ordering, and by substring for the include
 * operators.
 */
package de.garvovel.detail.context.validate;

import de.garvovel.detail.context.verify.CCompare;

public class CValidateValue {
	
	public static boolean validate(final CCompare operator, final Object A, final Object B) {
		// A is ignored for the two null checks.
		if (operator == CCompare.NULL) {
			return B == null;
		} else if (operator == CCompare.NOT_NULL) {
			return B != null;
		}
		
		final Type typeA = Type.get(A);
		final Type typeB = Type.get(B);
		// A type mismatch fails every operator, including NOT_EQUAL. For example, "5" against 5.0
		// is false for both EQUAL and NOT_EQUAL.
		if (typeA != typeB) return false;
		
		switch (typeA) {
			// Two nulls pass only EQUAL, so NOT_EQUAL between them fails.
			case NULL: {
				return operator == CCompare.EQUAL;
			}
			case DOUBLE: {
				switch (operator) {
					case EQUAL: { return (double) A == (double) B; }
					case NOT_EQUAL: { return (double) A != (double) B; }
					case LOWER_THAN: { return (double) A < (double) B; }
					case LOWER_THAN_OR_EQUAL: { return (double) A <= (double) B; }
					case GREATER_THAN: { return (double) A > (double) B; }
					case GREATER_THAN_OR_EQUAL: { return (double) A >= (double) B; }
					default: break;
				}
				break;
			}
			case BOOL: {
				switch (operator) {
					// Compares references; CValidateTarget.get(boolean) hands out the shared
					// Boolean.TRUE and Boolean.FALSE constants.
					case EQUAL: { return A == B; }
					case NOT_EQUAL: { return A != B; }
					default: break;
				}
				break;
			}
			case STRING: {
				switch (operator) {
					case EQUAL: { return ((String) A).equals((String) B); }
					case NOT_EQUAL: { return !((String) A).equals((String) B); }
					// Ordering compares lengths, not content. For example, "abc" counts as greater
					// than "zz".
					case GREATER_THAN: { return ((String) A).length() > ((String) B).length(); }
					case GREATER_THAN_OR_EQUAL: { return ((String) A).length() >= ((String) B).length(); }
					case LOWER_THAN: { return ((String) A).length() < ((String) B).length(); }
					case LOWER_THAN_OR_EQUAL: { return ((String) A).length() <= ((String) B).length(); }
					case INCLUDES: { return ((String) A).contains((String) B); }
					case NOT_INCLUDES: { return !((String) A).contains((String) B); }
					default: break;
				}
				break;
			}
			default: break;
		}
		
		return false;
	}
	
	public enum Type {
		NULL,
		BOOL,
		DOUBLE,
		STRING;
		
		public static Type get(final Object value) {
			if (value == null) return NULL;
			else if (value instanceof String) return STRING;
			else if (value instanceof Double) return DOUBLE;
			else if (value instanceof Boolean) return BOOL;
			
			// Any other type, for example an Integer, is classified as NULL, so it compares as
			// equal to null.
			return NULL;
		}
		
		public static String toString(final Object value) {
			if (value == null) return "null";
			else if (value instanceof String) return "\"" + value + "\"";
			else if (value instanceof Double) return String.valueOf(value);
			else if (value instanceof Boolean) return String.valueOf(value);
			
			return "null";
		}
	}
}
