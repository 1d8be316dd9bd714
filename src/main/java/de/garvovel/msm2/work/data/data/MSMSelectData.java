/*
 * Models a single-choice field: options lists the choices, and value holds the chosen option or
 * null. A choice can be made by object, by index into options, or by mapper text matched against
 * an option's text or ID. For the "projekte" section with no options supplied, initialize fills
 * options from the session's project settings. It also drops a selected option whose ID is empty.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.ISelect;
import de.garvovel.detail.context.validate.CValidateTarget;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.data.util.MSMSelectOption;
import de.garvovel.msm2.work.data.settings.MSMSettings;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMSelectData extends AbstractMSMObject implements MSMData, ISelect
{
	private static final String RADIO_LAYOUT = "radio";

	public final String placeholder;
	public final String layout;
	public final JSONObject other;
	public final JSONObject listItemHighlighting;

	private MSMSelectOption[] options;
	private MSMSelectOption value;



	public MSMSelectData(JSONObject obj)
	{
		options = parseArray(obj, "options", MSMSelectOption.class);
		value = parseObject(obj, "value", MSMSelectOption.class);
		placeholder = obj.optString("placeholder");
		layout = obj.optString("layout");
		other = obj.optJSONObject("other");
		listItemHighlighting = obj.optJSONObject("listItemHighlighting");
	}

	@Override
	public JSONObject toJSON(ODMObject.Config cfg) throws JSONException
	{
		JSONObject obj = new JSONObject().put("placeholder", placeholder).put("layout", layout).put("other", other);
		obj.put("listItemHighlighting", listItemHighlighting);
		put(obj, "options", options, cfg);
		put(obj, "value", value, cfg);
		return obj;
	}

	public boolean hasOptions()
	{
		return ((options != null) && (options.length > 0));
	}

	public MSMSelectOption[] getOptions()
	{
		return (options);
	}

	public MSMSelectOption getValue()
	{
		return (value);
	}

	public boolean setValue(MSMSelectOption value)
	{
		// Compares references, so an equal but distinct option object still counts as a change and
		// replaces the current value.
		if (this.value != value)
		{
			this.value = value;
			return (true);
		}

		return (false);
	}

	public boolean isRadioSelect()
	{
		return (RADIO_LAYOUT.equals(layout));
	}

	public MSMSelectOption getOption(String ID)
	{
		if ((ID != null) && (options != null))
		{
			for (MSMSelectOption option : options)
			{
				if (ID.equals(option.getID()))
					return (option);
			}
		}

		return (null);
	}

	public int getIndex()
	{
		// Finds the selection by ID rather than by reference, so a value parsed apart from options
		// still finds its position. -1 means no selection, no ID, or no matching option.
		if ((options != null) && (value != null))
		{
			String ID = value.getID();

			if (ID != null)
			{
				for (int i = 0; i < options.length; i++)
				{
					if (ID.equals(options[i].getID()))
						return (i);
				}
			}
		}

		return (-1);
	}

	public void setIndex(int index)
	{
		// Clears the selection first, so an invalid index leaves nothing selected instead of
		// keeping the old value.
		value = null;

		if (isValidIndex(index))
			value = options[index];
	}

	public boolean isValidIndex(int index)
	{
		return ((options != null) && (index >= 0) && (index < options.length) && (options[index] != null));
	}

	@Override
	public boolean hasSelection()
	{
		return (value != null);
	}

	@Override
	public boolean isSelected(String ID)
	{
		return ((value != null) && value.matches(ID));
	}

	@Override
	public boolean isSelected(int index)
	{
		return (isValidIndex(index) && isSelected(options[index].getID()));
	}

	@Override
	public void applyMapperValue(String value)
	{
		// Selects the first option whose text or ID equals value. With no options, a value
		// Util.valid rejects, or no match, the current selection stays.
		if ((options != null) && (options.length > 0))
		{
			if (Util.valid(value))
			{
				for (MSMSelectOption option : options)
				{
					if (value.contentEquals(option.getText()) || value.equals(option.getID()))
					{
						this.value = option;
						return;
					}
				}
			}
		}
	}

	@Override
	public void initialize(String section)
	{
		// Project options are generated only for the "projekte" section and only when none came
		// from JSON; createProjectOptions may still return null.
		if (((options == null) || (options.length == 0)) && "projekte".equals(section))
			options = createProjectOptions();

		// A selected option without an ID counts as no selection.
		if ((value != null) && Util.isEmpty(value.getID()))
			value = null;
	}

	@Override
	public Object getValidateValue(CValidateTarget target)
	{
		return (target.get(value));
	}

	private static MSMSelectOption[] createProjectOptions()
	{
		// Two fixed entries come first, then one entry per project with its id as ID and its name
		// as text, so projects[i] lands at index i + 2. Returns null when there are no settings or
		// no projects.
		MSMSettings settings = SessionManager.INSTANCE.getSettings();

		if (settings != null)
		{
			MSMSettingsProject[] projects = settings.projects;

			if ((projects != null) && (projects.length != 0))
			{
				MSMSelectOption[] options = new MSMSelectOption[projects.length + 2];
				options[0] = new MSMSelectOption("W/F", "Wochenende/Feiertag");
				options[1] = new MSMSelectOption("K", "Krank");

				for (int i = 0; i < projects.length; i++)
					options[i + 2] = new MSMSelectOption(String.valueOf(projects[i].id), projects[i].name);

				return (options);
			}
		}

		return (null);
	}
}
