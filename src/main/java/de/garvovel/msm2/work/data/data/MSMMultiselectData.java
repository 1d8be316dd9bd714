/*
 * Models a multi-choice field. options is the fixed set of choices, values holds the chosen
 * options in the order they were picked, and defaultValues seeds values on initialize when nothing
 * is selected yet. Selection changes go through selectOption and deselectOption, which find
 * options with MSMMultiselectOption.matches. toggleSelection, applyMapperValue and initialize all
 * route through these two methods.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.detail.context.field.ISelect;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.data.util.MSMMultiselectOption;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMMultiselectData extends AbstractMSMObject implements MSMData, ISelect
{
	public final String layout;
	public final JSONObject other;
	public final String[] defaultValues;
	public final MSMMultiselectOption[] options;
	public final List<MSMMultiselectOption> values;



	public MSMMultiselectData(JSONObject obj)
	{
		layout = obj.optString("layout");
		other = obj.optJSONObject("other");
		defaultValues = parseStringArray(obj, "defaultvalues");
		options = parseArray(obj, "options", MSMMultiselectOption.class);
		List<MSMMultiselectOption> vals = parseList(obj, "values", MSMMultiselectOption.class);

		if (vals != null)
			values = vals;
		else
			values = new ArrayList<>(8);
	}

	@Override
	public JSONObject toJSON(ODMObject.Config cfg) throws JSONException
	{
		JSONObject obj = new JSONObject().put("layout", layout).put("other", other);
		put(obj, "defaultvalues", defaultValues);
		put(obj, "options", options, cfg);
		put(obj, "values", values, cfg);
		return obj;
	}

	public boolean hasOptions()
	{
		return ((options != null) && (options.length > 0));
	}

	public int getValueCount()
	{
		return ((values != null) ? values.size() : 0);
	}

	public boolean hasOption(String optionID)
	{
		if ((optionID != null) && (options != null))
		{
			for (MSMMultiselectOption option : options)
			{
				if (optionID.equals(option.id))
					return (true);
			}
		}

		return (false);
	}

	/**
	 * Compares option ids directly instead of using matches as isSelected(String) does.
	 */
	public boolean isSelected(MSMMultiselectOption option)
	{
		if (hasSelection() && (option != null))
		{
			for (MSMMultiselectOption val : values)
			{
				if (val.id.equals(option.id))
					return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns the new state: false after removing a selected option, otherwise the result of
	 * selectOption, which is also false when no option matches optionID.
	 */
	public boolean toggleSelection(String optionID)
	{
		if (isSelected(optionID))
		{
			deselectOption(optionID);
			return (false);
		}

		else
		{
			return (selectOption(optionID));
		}
	}

	@Override
	public boolean hasSelection()
	{
		return ((values != null) && !values.isEmpty());
	}

	@Override
	public boolean isSelected(String value)
	{
		if ((values != null) && (value != null))
		{
			for (MSMMultiselectOption option : values)
			{
				if (option.matches(value))
					return (true);
			}
		}

		return (false);
	}

	@Override
	public boolean isSelected(int index)
	{
		// Maps a position in options to that option's id and checks it through isSelected(String);
		// an index out of range or a null entry gives false.
		if ((options != null) && (index >= 0) && (index < options.length))
		{
			MSMMultiselectOption option = options[index];

			if (option != null)
				return (isSelected(option.id));
		}

		return (false);
	}

	@Override
	public void applyMapperValue(String value)
	{
		selectOption(value);
	}

	@Override
	public void initialize(String source)
	{
		// Defaults apply only while values is empty, so initializing again keeps choices already
		// made. selectOption skips values that are already selected, so a repeated default is
		// added once.
		if ((defaultValues != null) && (options != null) && ((values == null) || values.isEmpty()))
		{
			for (String val : defaultValues)
				selectOption(val);
		}
	}

	private boolean selectOption(String val)
	{
		// Adds the first option that matches val. Nothing is added when val is null, there are no
		// options, or val is already selected, so this path never adds a duplicate.
		if ((val != null) && (options != null) && !isSelected(val))
		{
			for (MSMMultiselectOption option : options)
			{
				if (option.matches(val))
				{
					values.add(option);
					return (true);
				}
			}
		}

		return (false);
	}

	private void deselectOption(String val)
	{
		if ((val != null) && (values != null))
		{
			for (MSMMultiselectOption value : values)
			{
				if (value.matches(val))
				{
					// Only the first match is removed. The break right after remove also stops the
					// for-each over the modified list, which could otherwise throw
					// ConcurrentModificationException.
					values.remove(value);
					break;
				}
			}
		}
	}
}
