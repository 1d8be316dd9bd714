/*
 * Builds, for one target field, the reference tree that supplies its value, then writes that value
 * into the target on update. The tree comes from a signature's subscriber ref, a calculation's
 * formula, or the field's value ref. A value ref may be a string, a bare JSON array joined as
 * CONCAT, or a JSON object keyed by a logic type. The field references found in the tree are
 * exposed in fields. Until their sources are set they read as excluded, null or false.
 */
package de.garvovel.detail.context.ref;

import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CType;
import de.garvovel.detail.context.field.CCalculation;
import de.garvovel.detail.context.field.CInfoText;
import de.garvovel.detail.context.field.CSelect;
import de.garvovel.detail.context.field.CSwitch;
import de.garvovel.detail.context.field.CText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CReferenceHandler
{
	/**
	 * Null, not empty, when the tree holds no field references, such as a plain string reference.
	 */
	public final List<CFieldReference> fields;

	private final CField target;
	private final CReference reference;

	private CReferenceHandler(CField target, CReference reference)
	{
		this.reference = reference;
		// The reference is never null here, because createHandler only constructs with a parsed
		// reference.
		this.fields = getFieldReferences(reference);
		this.target = target;
	}

	/**
	 * Returns null when no reference can be parsed, or when the value ref is of another type.
	 */
	public static CReferenceHandler parse(CField field)
	{
		if (field.cType() == CType.SIGNATURE)
		{
			return parseSignatureRef(field);
		}
		else if (field.cType() == CType.CALCULATION)
		{
			return parseCalculation(field);
		}
		else
		{
			Object ref = field.field.getValueRef();
			if (ref != null)
			{
				if (ref instanceof String)
				{
					return createHandler(field, parseReference((String) ref, null));
				}
				else if (ref instanceof JSONArray)
				{
					return createHandler(field, parseArray((JSONArray) ref, CReferenceLogic.Type.CONCAT, null));
				}
				else if (ref instanceof JSONObject)
				{
					return createHandler(field, parseJSON((JSONObject) ref));
				}
			}
		}
		return null;
	}

	/**
	 * Returns the setter's result. It returns false when the reference is not included or the
	 * target type has no case. The CALCULATION cast holds because calculation fields are always
	 * parsed through parseCalculation.
	 */
	public boolean update()
	{
		if (reference.isIncluded())
		{
			switch (target.cType())
			{
				case EDIT_TEXT:
				case NUMBER:
					return ((CText) target).setValue(reference.getStringValue());
				case INFO_TEXT:
					String s = reference.getStringValue();
					return ((CInfoText) target).setText(s);
				case SELECT:
					return ((CSelect) target).setSelection(reference.getStringValue());
				case SWITCH:
					return ((CSwitch) target).setSelected(reference.getSwitchValue());
				case CALCULATION:
					return ((CCalculation) target).setValue(((CFormulaReference) reference).calculate());
			}
		}
		return false;
	}

	/**
	 * Flags read from "flags" apply only to the plain string entries of this array; nested objects
	 * read their own flags. Types are tried in declaration order, so an object with both "$and"
	 * and "$or" becomes AND.
	 */
	private static CReference parseJSON(JSONObject o)
	{
		CReference.Flags flags = CReference.Flags.parse(o.optString(CReference.Flags.TAG));
		for (CReferenceLogic.Type type : CReferenceLogic.Type.values())
		{
			JSONArray array = o.optJSONArray(type.key);
			if (array != null)
			{
				return parseArray(array, type, flags);
			}
		}
		return null;
	}

	/**
	 * Entries that are neither strings nor objects, or that fail to parse, are dropped. If none
	 * remain, the result is null.
	 */
	private static CReference parseArray(JSONArray array, CReferenceLogic.Type type, CReference.Flags flags)
	{
		if (array.length() > 0)
		{
			CReference reference;
			List<CReference> list = new ArrayList<CReference>(array.length());
			for (int i = 0; i < array.length(); i++)
			{
				Object o = array.opt(i);
				reference = null;
				if (o instanceof String)
				{
					reference = parseReference((String) o, flags);
				}
				else if (o instanceof JSONObject)
				{
					reference = parseJSON((JSONObject) o);
				}
				if (reference != null)
				{
					list.add(reference);
				}
			}
			if (!list.isEmpty())
			{
				return new CReferenceLogic(type, list);
			}
		}
		return null;
	}

	/**
	 * A string that is not a field reference becomes literal text, or null if it fails Util.valid.
	 */
	private static CReference parseReference(String ref, CReference.Flags flags)
	{
		CReference parsed = CFieldReference.parse(ref, flags);
		return parsed == null ? CStringReference.parse(ref) : parsed;
	}

	private static CReferenceHandler parseSignatureRef(CField field)
	{
		CFieldReference reference = CFieldReference.parse(field.field.getSignatureData().subscriberRef, null);
		return createHandler(field, reference);
	}

	private static CReferenceHandler parseCalculation(CField field)
	{
		CFormulaReference reference = CFormulaReference.parse(field.field.getCalculationData().formula);
		return createHandler(field, reference);
	}

	private static CReferenceHandler createHandler(CField field, CReference reference)
	{
		return reference != null ? new CReferenceHandler(field, reference) : null;
	}

	private static List<CFieldReference> getFieldReferences(CReference reference)
	{
		List<CFieldReference> list = new ArrayList<CFieldReference>(0);
		reference.getFieldReferences(list);
		return list.isEmpty() ? null : list;
	}
}
