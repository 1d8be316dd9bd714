/*
 * Project reference read from and written to JSON with an id, a name and the "entstoerText" text;
 * selection widgets show it by its name.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.gui.widget.select.SelectEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMProject extends ODMObject implements SelectEntry
{
	public final long id;
	public final String name;
	public final String denoiseText;

	public MSMProject(JSONObject obj)
	{
		id = obj.optLong("id");
		name = obj.optString("name");
		denoiseText = obj.optString("entstoerText");
	}

	@Override
	public JSONObject toJSON(Config c) throws JSONException
	{
		return new JSONObject().put("id", id).put("name", name).put("entstoerText", denoiseText);
	}

	@Override public CharSequence getText()
	{
		return name;
	}

	@Override
	public boolean equals(Object o)
	{
		// Two projects are equal when their ids match; hashCode folds the 64-bit id into an int,
		// so equal ids give equal hashes.
		if(o instanceof MSMProject) return id == ((MSMProject)o).id;
		else return super.equals(o);
	}

	@Override
	public int hashCode()
	{
		return (int)(id ^ (id >>> 32));
	}
}
