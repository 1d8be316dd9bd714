/*
 * Turns a JSON "validate" object into a CValidator tree. The top-level object is an implicit AND
 * over its keys. Each key is classified: logic keys with an object or array recurse, a comparison
 * key with an object takes the single-entry form, and any other value becomes a CValidateCompare.
 * Entries that fail to parse come back as null and are dropped from lists. combine removes empty
 * results and unwraps a single child under AND or OR.
 */
package de.garvovel.detail.context.validate;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.context.verify.CCompare;
import de.garvovel.detail.context.verify.CLogic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CValidatorFactory {
	
	public static CValidator parse(final String id, final JSONObject jsonValidate) {
		// { "and": [ { "#DATA":... }, { "#DATA":... } ] }
		return jsonValidate != null ? parseObject(id, CLogic.AND, jsonValidate) : null;
	}
	
	/**
	 * Logs a template's data.validate JSON next to the parsed tree's string form. Nothing is
	 * logged when the template has no "data" object.
	 */
	public static void print(final JSONObject jsonLabelTemplate) {
		final JSONObject jsonData = jsonLabelTemplate.optJSONObject("data");
		if (jsonData != null) {
			final JSONObject jsonValidate = jsonData.optJSONObject("validate");
			final CValidator validator = CValidatorFactory.parse(jsonLabelTemplate.optString("id"), jsonValidate);
			
			final String name = jsonLabelTemplate.optString("name");
			Logger.info(CValidatorFactory.class, "[" + name + "] SRC: " + jsonValidate);
			Logger.info(CValidatorFactory.class, "[" + name + "] DST: " + validator);
		}
	}
	
	// ------------------------------------------------------------------------------------------------
	
	private static CValidator parseObject(final String id, final CLogic operator, final JSONObject object) {
		final JSONArray names = object.names();
		// An empty object gives null, not a validator that always passes.
		if (names == null || names.length() <= 0) return null;
		
		if (names.length() == 1) {
			final String key = names.optString(0);
			// A single key returns its validator directly for AND and OR; other operators still wrap it.
			return combine(parse(id, key, object.opt(key)), operator);
			
		} else {
			final List<CValidator> validators = new ArrayList<>(names.length());
			
			for (int i = 0; i < names.length(); i++) {
				final String key = names.optString(i);
				final CValidator validator = parse(id, key, object.opt(key));
				
				// Invalid children are dropped silently. If only one child is left under AND or
				// OR, combine returns it directly.
				if (validator != null) validators.add(validator);
			}
			
			return combine(validators, operator);
		}
	}
	
	// ------------------------------------------------------------------------------------------------
	
	private static CValidator parseArray(final String id, final CLogic operator, final JSONArray array) {
		if (array == null || array.length() <= 0) return null;
		
		if (array.length() == 1) {
			// Each array element is parsed as an AND over its own keys.
			return combine(parseObject(id, array.opt(0)), operator);
			
		} else {
			final List<CValidator> validators = new ArrayList<>(array.length());
			
			for (int i = 0; i < array.length(); i++) {
				final CValidator validator = parseObject(id, array.opt(i));
				if (validator != null) validators.add(validator);
			}
			
			return combine(validators, operator);
		}
	}
	
	// ------------------------------------------------------------------------------------------------
	
	private static CValidator parseObject(final String id, final Object obj) {
		// For a plain string element, CValidateCompare.parse gets a null value. That produces a
		// validator only when the string is the NULL or NOT_NULL operator key.
		if (obj instanceof JSONObject) return parseObject(id, CLogic.AND, (JSONObject) obj);
		else if (obj instanceof String) return CValidateCompare.parse(id, (String) obj, null); // self =/!= X
		return null;
	}
	
	private static CValidator parseObject(final String id, final CCompare operator, final JSONObject object) {
		// [...]:
		// { "$comp.#ID-...-...": .. }
		
		final JSONArray names = object.names();
		if (names == null || names.length() <= 0) return null;
		
		// Only the first key is used; any others are ignored after the warning.
		if (names.length() > 1) Logger.warn(CValidatorFactory.class, "multiple entries not supported");
		
		final String key = names.optString(0);
		if (key == null) return null;
		
		final Object value = object.opt(key);
		if (value == null) return null;
		
		return CValidateCompare.parse(id, operator, key, value);
	}
	
	// ------------------------------------------------------------------------------------------------
	
	private static CValidator parse(final String id, final String key, final Object value) {
		if (value == null) return null;
		
		if (value instanceof JSONObject) {
			// Logical Statement
			// { "$or": ... }
			// Comparison Statement
			// { "$comp": ... }
			// Simple comparison statement
			// { "$comp.#ID-...-...": "#ID-...-.." }
			
			final CLogic logic = CLogic.parse(key);
			// For a logic key with an object value, each key of that object becomes a child.
			if (logic != null) return parseObject(id, logic, (JSONObject) value); // {..:{..}, ..:{..} ]
			else {
				final CCompare compare = CCompare.parse(key);
				if (compare != null) return parseObject(id, compare, (JSONObject) value); // {.. : .. }
			}
			
		} else if (value instanceof JSONArray) {
			// An array is accepted only under a logic key; a comparison key with an array gives
			// null.
			final CLogic logic = CLogic.parse(key);
			if (logic != null) return parseArray(id, logic, (JSONArray) value); // [ {..}, {..} ]
			
		} else return CValidateCompare.parse(id, key, value); // < > <= >= & = & !=
		
		return null;
	}
	
	private static CValidator combine(final List<CValidator> validators, final CLogic operator) {
		if (validators.isEmpty()) return null;
		// A single child is still wrapped for operators such as NOT or NAND so the negation
		// applies. AND or OR with one child just returns that child.
		if (validators.size() != 1) { return new CValidateLogic(operator, validators); // AND , OR , NOT, ...
		} else if (operator == CLogic.OR || operator == CLogic.AND) return validators.get(0);
		
		return new CValidateLogic(operator, validators);
	}
	
	private static CValidator combine(final CValidator validator, final CLogic operator) {
		if (validator == null) return null;
		final List<CValidator> validators = new ArrayList<>(1);
		validators.add(validator);
		return combine(validators, operator);
	}
}
