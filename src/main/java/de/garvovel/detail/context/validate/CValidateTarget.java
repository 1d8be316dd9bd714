/*
 * Describes a reference to a data field: '#' plus a 36-character id, with an optional suffix that
 * selects the value, text, length or a character range. A leading "#self" is rewritten to the
 * current data id and marked self. get(CSource) finds the field's MSMData once, caches it, and
 * asks it for the value. The typed get overloads convert an option, string, number or boolean
 * according to the key.
 */
package de.garvovel.detail.context.validate;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSource;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.data.util.MSMSelectOption;

public class CValidateTarget {
	
	public static enum Key {
		
		/** @formatter:off **/
		VALUE,
		TEXT,
		LENGTH,
		RANGE;
		/** @formatter:on **/
	}
	
	/**
	 * Cached after the first successful lookup and never cleared, so later calls reuse the first
	 * source's data.
	 */
	private MSMData data;
	
	public final boolean self;
	public final String id;
	
	public final Key key;
	public final CValidateRange range;
	
	private CValidateTarget(final boolean self, final String id, final Key key, final CValidateRange range) {
		// @formatter:off
		this.self = self;
		this.id = id;
		
		this.key = key;
		this.range = range;
		// @formatter:on
	}
	
	protected static CValidateTarget parse(final String dataID, final String key) {
		boolean self = false;
		
		String ref = key;
		// String.replace swaps every "self" in the reference. For example, "#self:text" becomes
		// "#<dataID>:text".
		if (ref != null && dataID != null && ref.startsWith("#self")) {
			ref = ref.replace("self", dataID);
			self = true;
		}
		
		if (!isReference(ref)) return null;
		
		// The id is the 36 characters that follow '#'.
		final String id = ref.substring(0 + 1, 0 + 37);
		final CValidateRange range = CValidateRange.parse(ref);
		
		if (range != null) {
			return new CValidateTarget(self, id, Key.RANGE, range);
		} else {
			// A reference of exactly 37 characters reads the plain value. A longer one must end in
			// "length" or "text", and any other suffix gives null.
			if (ref.length() <= 37) return new CValidateTarget(self, id, Key.VALUE, null);
			else if (ref.endsWith("length")) return new CValidateTarget(self, id, Key.LENGTH, null);
			else if (ref.endsWith("text")) return new CValidateTarget(self, id, Key.TEXT, null);
		}
		
		return null;
	}
	
	// ------------------------------------------------------------------------------------------------
	
	public Object get(final CSource source) {
		if (data == null) {
			// If the field is missing, an error is logged and null is returned. Since data stays
			// null, the lookup is tried again on the next call.
			final CField field = source.getField(id);
			if (field != null) data = field.field.getData();
			else Logger.error(this, "validation data not found [" + this + "]");
		}
		
		if (data != null) return data.getValidateValue(this);
		return null;
	}
	
	public Object get(final MSMSelectOption option) {
		if (option != null) {
			if (key == Key.TEXT) return option.getString();
			else if (key == Key.VALUE) return option.getID();
		}
		
		return null;
	}
	
	public Object get(final String string) {
		if (key == Key.LENGTH) {
			// The length is returned as a double so it compares with numeric literals, which are
			// also stored as double.
			if (string != null) return (double) string.length();
		} else if (key == Key.RANGE) return range.substring(string);
		else if (string == null || string.isEmpty() || string.isBlank()) return null;
		
		return string;
	}
	
	public Object get(Double number) {
		return number;
	}
	
	public Object get(final boolean bool) {
		return bool ? Boolean.TRUE : Boolean.FALSE;
	}
	
	// ------------------------------------------------------------------------------------------------
	
	@Override
	public String toString() {
		return new StringBuilder() //
				.append(self ? "self" : id) //
				.append(":").append(key.name().toLowerCase()) //
				.append(range == null ? "" : range) //
				.toString();
	}
	
	// ------------------------------------------------------------------------------------------------
	
	private static boolean isReference(final String string) {
		// @formatter:off
		return string != null
				&& string.length() >= 37
				&& string.charAt(0) == '#'
				&& string.charAt(9) == '-'
				&& string.charAt(24) == '-';
		// @formatter:on
	}
}
