/*
 * Turns a reference string into a field id, an optional sub id and an optional key, then reads the
 * field attached via setSource as text or as a boolean. The accepted forms are "id", "id.sub",
 * "id.key" and "id.sub.key". Boolean reads step into the sub scenarios of extendable lists and
 * buttons. The flags decide whether the reference counts, based on the source's visibility.
 */
package de.garvovel.detail.context.ref;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.field.CButton;
import de.garvovel.detail.context.field.CCalculation;
import de.garvovel.detail.context.field.CDate;
import de.garvovel.detail.context.field.CExtItem;
import de.garvovel.detail.context.field.CExtList;
import de.garvovel.detail.context.field.CInfoText;
import de.garvovel.detail.context.field.CSelect;
import de.garvovel.detail.context.field.CSwitch;
import de.garvovel.detail.context.field.CText;
import de.garvovel.msm2.work.data.data.util.MSMSelectOption;

import java.util.List;

public class CFieldReference implements CReference
{
	/**
	 * ID only matters by not being TEXT or VALID. For selects it yields the option id, like no key
	 * does. For switch values it is reported as unsupported and yields false.
	 */
	private enum Key
	{
		ID, TEXT, VALID;

		/**
		 * Matching ignores case, so "valid" and "Valid" both give VALID; null or an unknown name
		 * gives null.
		 */
		static Key parse(String s)
		{
			if (s != null)
			{
				for (Key key : values())
				{
					if (key.name().equalsIgnoreCase(s))
					{
						return key;
					}
				}
			}
			return null;
		}
	}

	private static final String NO = "Nein";
	private static final String YES = "Ja";

	private static final Logger LOGGER = new Logger(CFieldReference.class);

	public final String id;
	private final String subID; // needs only to be tracked if this reference points to a scenario
	private final Key key;
	private final Flags flags;

	/**
	 * Stays null until setSource is called. Every reader treats a null source as excluded, as a
	 * null string or as false.
	 */
	private CField source;

	protected CFieldReference(String id)
	{
		this(id, null, null, null);
	}

	private CFieldReference(String id, String subID, Key key, Flags flags)
	{
		this.id = id;
		this.subID = subID;
		this.key = key;
		this.flags = flags;
	}

	/**
	 * Returns null for any other shape. A warning is logged only when the string has a dot and its
	 * first segment passes Util.isPlainUUID. A dot-less string that is not a plain UUID returns
	 * null silently, so callers can fall back to another reading.
	 */
	protected static CFieldReference parse(String s, Flags flags)
	{
		if (s != null)
		{
			if (s.contains("."))
			{
				String[] split = s.split("\\.");
				// String.split drops trailing empty segments, so "A." yields one segment and logs
				// the unsupported-number warning.
				if (Util.isPlainUUID(split[0]))
				{
					if (split.length == 2)
					{
						// The second segment is tried as a sub id before it is tried as a key, so
						// a UUID there is never read as a key.
						if (Util.isPlainUUID(split[1]))
						{
							return new CFieldReference(split[0], split[1], null, flags);
						}
						Key key = Key.parse(split[1]);
						if (key != null)
						{
							return new CFieldReference(split[0], null, key, flags);
						}
						LOGGER.warn("unsupported parameter key [" + s + "]");
					}
					else if (split.length == 3)
					{
						if (Util.isPlainUUID(split[1]))
						{
							Key key = Key.parse(split[2]);
							if (key != null)
							{
								return new CFieldReference(split[0], split[1], key, flags);
							}
							LOGGER.warn("unsupported parameter key [" + s + "]");
						}
						else
						{
							LOGGER.warn("second parameter is not an uuid [" + s + "]");
						}
					}
					else
					{
						LOGGER.warn("unsupported number of arguments [" + s + "]");
					}
				}
			}
			else if (Util.isPlainUUID(s))
			{
				return new CFieldReference(s, null, null, flags);
			}
		}
		return null;
	}

	public void setSource(CField source)
	{
		this.source = source;
	}

	public boolean hasVisibilityConstraints()
	{
		return flags != null;
	}

	@Override
	public void getFieldReferences(List<CFieldReference> list)
	{
		list.add(this);

	}

	/**
	 * With no source the reference never counts. With no flags it always counts. Otherwise it
	 * follows the source's current visibility.
	 */
	@Override
	public boolean isIncluded()
	{
		if (source == null)
		{
			return false;
		}
		if (flags == null)
		{
			return true;
		}
		if (flags == Flags.VISIBLE_ONLY)
		{
			return source.isVisible();
		}
		if (flags == Flags.HIDDEN_ONLY)
		{
			return !source.isVisible();
		}
		return false;
	}

	/**
	 * Field types without a case here, such as buttons or lists, yield null. A switch yields the
	 * YES or NO constant rather than a boolean text.
	 */
	@Override
	public String getStringValue()
	{
		String result = null;
		if (source != null)
		{
			switch (source.cType())
			{
				case DATE:
					result = ((CDate) source).getDisplayValue();
					break;
				case EDIT_TEXT:
				case NUMBER:
					result = ((CText) source).getValue();
					break;
				case INFO_TEXT:
					result = ((CInfoText) source).getText();
					break;
				case SWITCH:
					result = ((CSwitch) source).isSelected() ? YES : NO;
					break;
				case SELECT:
					MSMSelectOption option = ((CSelect) source).getSelected();
					if (option != null)
					{
						if (key == Key.TEXT)
						{
							result = option.getString();
						}
						else
						{
							result = option.getID(); // default is id - for backward compatibility
						}
					}
					break;
				case CALCULATION:
					result = ((CCalculation) source).getStringValue();
					break;
			}
		}
		return result;
	}

	/**
	 * Flags are not applied here; callers check isIncluded first.
	 */
	@Override
	public boolean getSwitchValue()
	{
		return getBoolean(source, subID, key);
	}

	/**
	 * In the default branch, no key asks whether the field has a value, and VALID asks whether its
	 * status is VALID. TEXT or ID are logged and give false.
	 */
	private static boolean getBoolean(CField field, String subID, Key key)
	{
		boolean result = false;
		if (field != null)
		{
			switch (field.cType())
			{
				case EXTENDABLE_LIST:
					result = getBoolean((CExtList) field, subID, key);
					break;
				case BUTTON:
					result = getBoolean((CButton) field, subID, key);
					break;
				default:
					if (key == Key.VALID)
					{
						result = field.getStatus() == CField.Status.VALID;
					}
					else if (key != null)
					{
						LOGGER.warn("unable to apply key [" + key + "] on field [" + field.cType() + "]");
					}
					else
					{
						result = field.hasValue();
					}
			}
		}
		return result;
	}

	/**
	 * An uninitialized sub scenario gives false before getSubScenario is reached.
	 */
	private static boolean getBoolean(CButton button, String subID, Key key)
	{
		return button.isSubScenarioInitialized() && getBoolean(button.getSubScenario(), subID, key);
	}

	/**
	 * An empty list is false. With neither a sub id nor a key, any item makes it true. Otherwise
	 * every item needs an initialized sub scenario that passes. For example, three items with one
	 * uninitialized give false.
	 */
	private static boolean getBoolean(CExtList list, String subID, Key key)
	{
		if (list.getCount() > 0)
		{
			if (subID != null || key != null)
			{
				for (CExtItem item : list.getItems())
				{
					if (!item.isSubScenarioInitialized() || !getBoolean(item.getSubScenario(), subID, key))
					{
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * A sub id is resolved with a null sub id passed on, so lookups go one level deep only. A null
	 * scenario, or a field that resolves to null, gives false. Without a sub id, VALID validates
	 * the whole scenario and any other case is true.
	 */
	private static boolean getBoolean(CScenario scenario, String subID, Key key)
	{
		boolean result = false;
		if (scenario != null)
		{
			if (subID != null)
			{
				result = getBoolean(scenario.getField(subID), null, key);
			}
			else if (key == Key.VALID)
			{
				result = scenario.validateRecursively();
			}
			else
			{
				if (key != null)
				{
					LOGGER.warn("invalid key [" + key + "] to use on ext-list or button references");
				}
				result = true;
			}
		}
		return result;
	}
}
