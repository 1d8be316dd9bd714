package de.garvovel.msm2.work.data.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counterpart of MSMIterator for a scenario that is still plain JSON, such as a list template.
 */
public interface JSONIterator
{
	/**
	 * Walks "groups", "sections" and "fields" in order and returns the first field the iterator
	 * stops on, or null. Nested scenarios of buttons and lists are not entered, and a null scenario
	 * gives null.
	 */
	static JSONObject iterateScenario(JSONObject scenario, JSONIterator i)
	{
		if(scenario == null) return null;

		JSONArray groups = scenario.optJSONArray("groups");
		if(groups == null) return null;

		for(int g = 0; g < groups.length(); g++)
		{
			JSONObject group = groups.optJSONObject(g);
			JSONArray sections = group != null ? group.optJSONArray("sections") : null;
			if(sections == null) continue;

			for(int s = 0; s < sections.length(); s++)
			{
				JSONObject section = sections.optJSONObject(s);
				JSONArray fields = section != null ? section.optJSONArray("fields") : null;
				if(fields == null) continue;

				for(int f = 0; f < fields.length(); f++)
				{
					JSONObject field = fields.optJSONObject(f);
					if(field != null && i.onField(field)) return field;
				}
			}
		}

		return null;
	}

	/**
	 * Returns true to stop the iteration
	 */
	boolean onField(JSONObject field);
}
