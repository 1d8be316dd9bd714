/*
 * Builds a demo group for searching an equipment store, made of a project dropdown, three
 * read-only result fields and a scan button. The button's "scan_equipment" event maps result keys
 * into those fields. The dropdown options come from the session's projects that have equipment,
 * and each option id is "#" plus the project id. getSelectedProject reverses that encoding: it
 * reads the dropdown from a UIScenario and returns the numeric project id, or 0. excludeFromTest
 * returns true.
 */
package de.garvovel.msm2.gui.detail.test.groups.events;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.ui.UIScenario;
import de.garvovel.detail.ui.field.UISpinnerSelect;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;
import de.garvovel.msm2.gui.layout.type.RES;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TEquipment extends TGroup
{
	private interface I
	{
		/**
		 * PROJECT is built from uuid("project") plus a label, while the other ids here take only a
		 * label.
		 */
		CID PROJECT = new CID(uuid("project"), "Projekt");
		CID VALUE_A = new CID("Serial").disable();
		CID VALUE_B = new CID("Typ").disable();
		CID VALUE_C = new CID("Jahr").disable();
		CID SCAN = new CID("Equipment scannen");
		
		String NAME = "Equipment";
		String INFO = "Event zur Suche im Equipment-Lager.";
	}
	
	/**
	 * Returns 0 when any of these is true: the scenario is null, the dropdown is not found,
	 * nothing is selected, or the selection lacks the "#" prefix. For example, "#42" yields 42 and
	 * the "#0" placeholder option yields 0. 0L is passed as the fallback for converting the part
	 * after "#".
	 */
	public static long getSelectedProject(UIScenario scenario)
	{
		long zResult = 0;
		if (scenario != null)
		{
			var zSelect = scenario.getField(UISpinnerSelect.class, I.PROJECT);
			if (zSelect != null)
			{
				var zID = zSelect.getContext().getSelectionID();
				if ((zID != null) && zID.startsWith("#"))
				{
					zResult = Util.toLong(zID.substring(1), 0L);
				}
			}
		}
		return zResult;
	}
	
	@Override
	protected JSONObject onCreate() throws JSONException
	{
		var zInfo = MSMFactory.info(null, I.INFO);
		var zOptions = getProjectOptions();
		var zProject = MSMFactory.dropdown(I.PROJECT, null, zOptions);
		// getProjectOptions never returns an empty array because it adds a placeholder when no
		// project qualifies, so index 0 exists. The first option is preselected.
		MSMFactory.selectedValue(zProject, zOptions[0]);
		var zA = MSMFactory.textLine(I.VALUE_A);
		var zB = MSMFactory.textLine(I.VALUE_B);
		var zC = MSMFactory.textLine(I.VALUE_C);
		var zScan = MSMFactory.button(I.SCAN);
		zScan.put("events", new JSONObject().put("onclick", createFunction()));
		return group(I.NAME, //
				section(zInfo), //
				section(zProject, //
						zA, //
						zB, //
						zC, //
						zScan) //
		);
	}
	
	/**
	 * A project is skipped when hasEquipment is false. A null project list, or no project with
	 * equipment, gives the single option "#0" "Keine Equipment-Projekte", shown in the
	 * RES.TEXT_LITE color.
	 */
	private JSONObject[] getProjectOptions() throws JSONException
	{
		var zResult = new ArrayList<JSONObject>();
		var zProjects = SessionManager.INSTANCE.getProjects();
		if (zProjects != null)
		{
			for (var zProject : zProjects)
			{
				if (zProject.hasEquipment)
				{
					zResult.add(MSMFactory.selectOption("#" + zProject.id, "Projekt: " + zProject.id));
				}
			}
		}
		if (zResult.isEmpty())
		{
			zResult.add(MSMFactory.selectOption("#0", "Keine Equipment-Projekte", RES.TEXT_LITE.color()));
		}
		return zResult.toArray(new JSONObject[0]);
	}
	
	/**
	 * Each data entry pairs a result field's uuid with a key. "additions.meterYearOfManufacture"
	 * is a dotted path, while the other two keys are plain names.
	 */
	private JSONObject createFunction() throws JSONException
	{
		return new JSONObject()
				.put("function", "scan_equipment")
				.put("data", new JSONArray()
						.put(new JSONObject().put("field", I.VALUE_A.uuid).put("key", "serial"))
						.put(new JSONObject().put("field", I.VALUE_B.uuid).put("key", "typ"))
						.put(new JSONObject().put("field", I.VALUE_C.uuid).put("key", "additions.meterYearOfManufacture")));
	}
	
	@Override
	public boolean excludeFromTest()
	{
		return true;
	}
}
