/*
 * Wraps a verifier input as a typed value: one type tag plus number, bool and string accessors
 * whose defaults (0, false, null) let the shared NULL, ZERO and FALSE constants override only
 * type(). The static get overloads turn raw text, doubles and booleans into these shared constants
 * or into anonymous instances. build writes a value as a JSON-like literal and description gives a
 * readable label.
 */
package de.garvovel.detail.context.verify;

import de.garvovel.base.sys.util.Util;

public interface CVerifierValue {
	enum Type { NULL, ID, STRING, NUMBER, BOOL }

	CVerifierValue NULL = () -> Type.NULL;
	CVerifierValue EMPTY = new CVerifierValue() {
		@Override
		public Type type() {
			return Type.STRING;
		}

		@Override
		public String string() {
			return "";
		}
	};
	CVerifierValue ZERO = () -> Type.NUMBER;
	CVerifierValue TRUE = new CVerifierValue() {
		@Override
		public Type type() {
			return Type.BOOL;
		}

		@Override
		public boolean bool() {
			return true;
		}
	};
	CVerifierValue FALSE = () -> Type.BOOL;

	default void build(StringBuilder sb) {
		switch (type()) {
			case NUMBER -> sb.append(number());
			case BOOL -> sb.append(bool());
			case NULL -> sb.append("null");
			case STRING, ID -> {
				sb.append("\"");
				sb.append(string());
				sb.append("\"");
			}
		}
	}

	default String description() {
		return switch (type()) {
			case NUMBER -> "NUMBER '" + number() + "'";
			case BOOL -> "BOOL '" + bool() + "'";
			case ID -> "ID '" + string() + "'";
			case STRING -> "STRING '" + string() + "'";
			case NULL -> "NULL";
		};
	}

	/**
	 * Checks run in order: null, empty, the exact words true and false, an ID when Util.getUUID
	 * returns non-null, then a number; any text left becomes a STRING holding it unchanged. "True"
	 * with a capital letter is therefore a STRING.
	 */
	static CVerifierValue get(String data) {
		if (data == null) {
			return NULL;
		} else if (data.isEmpty()) {
			return EMPTY;
		} else if (data.equals("true")) {
			return TRUE;
		} else if (data.equals("false")) {
			return FALSE;
		} else {
			String uuid = Util.getUUID(data);

			if (uuid != null) {
				return new CVerifierValue() {
					@Override
					public Type type() {
						return Type.ID;
					}
	
					@Override
					public String string() {
						return uuid;
					}
				};
			}

			// Double.parseDouble also accepts text such as " 12 ", "1e3" or "NaN", so these become
			// NUMBER values.
			try {
				return get(Double.parseDouble(data));
			} catch (NumberFormatException e) {
				return new CVerifierValue() {
					@Override
					public Type type() {
						return Type.STRING;
					}

					@Override
					public String string() {
						return data;
					}
				};
			}
		}
	}

	static CVerifierValue get(double data) {
		// Both 0.0 and -0.0 compare equal to zero, so "0", "0.0" and "-0" all end as the shared
		// ZERO.
		if (data == 0) {
			return ZERO;
		} else {
			return new CVerifierValue() {
				@Override
				public Type type() {
					return Type.NUMBER;
				}

				@Override
				public double number() {
					return data;
				}
			};
		}
	}

	static CVerifierValue get(boolean data) {
		return data ? TRUE : FALSE;
	}

	Type type();
	default double number() { return 0; }
	default boolean bool() { return false; }
	default String string() { return null; }
}
