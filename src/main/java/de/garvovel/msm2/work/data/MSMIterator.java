/*
 * Walks scenario data depth first, from groups to their sections to each field. It stops at the
 * first field for which onField returns true and returns that field, or null if none matches. With
 * nested set, a BUTTON field continues into its button value and an EXTENDABLE_LIST field into
 * each of its list entries. find uses SearchIterator to match a field's string value of a given
 * type, but walks only the top level.
 */
package de.garvovel.msm2.work.data;

import de.garvovel.msm2.work.data.data.util.MSMDataType;

import java.util.List;

public interface MSMIterator
{
	/**
	 * Search the first field which is equal to the given value or falsy (null) if nothing was found
	 */
	static MSMField find(MSMScenarioData data, MSMField.ValueType type, String value)
	{
		// Any null argument returns null without walking.
		if(data == null || type == null || value == null) return null;
		return iterate(data, false, new SearchIterator(type, value));
	}

	static MSMField iterate(MSMScenarioData data, boolean nested, MSMIterator i)
	{
		if(data != null && data.groups != null)
		{
			for(MSMGroup group : data.groups)
			{
				MSMField rs = iterate(group, nested, i);
				if(rs != null) return rs;
			}
		}

		return null;
	}

	static MSMField iterate(MSMGroup group, boolean nested, MSMIterator i)
	{
		if(group != null && group.sections != null)
		{
			for(MSMSection s : group.sections)
			{
				if(s != null && s.fields != null)
				{
					for(MSMField field : s.fields)
					{
						MSMField rs = iterate(field, nested, i);
						if(rs != null) return rs;
					}
				}
			}
		}

		return null;
	}

	static MSMField iterate(MSMField field, boolean nested, MSMIterator i)
	{
		// The callback sees a field before its nested data, so a matching container stops the walk
		// before its children.
		if(i.onField(field)) return field;

		if(nested)
		{
			MSMDataType type = field.dataType;

			if(type == MSMDataType.BUTTON)
			{
				// The button value may be null, because the scenario-data overload checks for that
				// itself.
				return iterate(field.getButtonData().value, true, i);
			}
			else if(type == MSMDataType.EXTENDABLE_LIST)
			{
				List<MSMScenarioData> values = field.getListData().values;
				// An empty or missing list yields null, and a list with no match falls through to
				// null as well.
				if(values == null || values.isEmpty()) return null;

				for(MSMScenarioData d : values)
				{
					MSMField rs = iterate(d, true, i);

					if(rs != null)
					{
						return rs;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns true to stop the iteration
	 */
	boolean onField(MSMField field);

	final class SearchIterator implements MSMIterator
	{
		private final MSMField.ValueType type;
		private final String value;

		public SearchIterator(MSMField.ValueType type, String value)
		{
			this.type = type;
			this.value = value;
		}

		@Override public boolean onField(MSMField field)
		{
			// value is never null here because find checks it, so a field whose value is null
			// simply does not match.
			return value.equals(field.getStringValue(type));
		}
	}
}
