/*
 * Parses a trailing bracket suffix such as "[5]" or "[5:8]" into from and to indices, and cuts
 * that part out of a string. A single index selects one character, and a pair is a
 * start-inclusive, end-exclusive range.
 */
package de.garvovel.detail.context.validate;

import de.garvovel.base.sys.util.Logger;

public class CValidateRange {
	
	public final int from;
	public final int to;
	
	private CValidateRange(final int from, final int to) {
		this.from = from;
		this.to = to;
	}
	
	public static CValidateRange parse(final String string) {
		// [5]
		// [5:8]
		
		if (string == null || string.charAt(string.length() - 1) != ']') return null;
		
		final int offset = 1;
		int idxA = string.lastIndexOf('[');
		final int idxB = string.lastIndexOf(']');
		
		// The '[' must not be the first character, and at least one character must sit between the
		// brackets.
		if (idxA <= 0 || idxB <= idxA + offset) return null;
		idxA += offset;
		
		try {
			int from = 0;
			int to = 0;
			
			final int idxC = string.lastIndexOf(':');
			// A colon that is missing, comes first, or sits right before ']' sends the whole
			// content to a single parse. For example, "[5:]" parses "5:", which throws, is logged,
			// and gives null.
			if (idxC <= idxA || idxC >= idxB - offset) {
				from = Integer.parseInt(string.substring(idxA, idxB));
				to = from;
			} else {
				from = Integer.parseInt(string.substring(idxA, idxC));
				to = Integer.parseInt(string.substring(idxC + offset, idxB));
			}
			
			// Negative starts and reversed ranges such as "[8:5]" are rejected.
			if (from < 0 || to < from) return null;
			return new CValidateRange(from, to);
		} catch (final Exception ex) {
			Logger.error(CValidateRange.class, "error: " + ex.getMessage());
			return null;
		}
	}
	
	public String substring(final String string) {
		if (string == null || this.from >= string.length()) return null;
		// For "abcd", "[2]" yields "c" and "[1:3]" yields "bc".
		if (this.from == this.to) return String.valueOf(string.charAt(this.from));
		if (this.to > string.length()) return null;
		
		return string.substring(this.from, this.to);
	}
	
	@Override
	public String toString() {
		if (from == to) return "[" + from + "]";
		else return "[" + from + ":" + to + "]";
	}
}
