/*
 * Singleton context stack for the built-in demo test scenario, always in test mode. On
 * initialization it loads the scenario JSON saved in preferences. If none parses, it builds one
 * from the group definitions and stores rendered demo images for the fixed job. Either way a fresh
 * TJob is attached as mapper data and the scenario becomes the root context. onSave writes the
 * scenario back to preferences, and reset deletes the job files and the stored JSON before
 * clearing the stack.
 */
package de.garvovel.msm2.gui.detail.test;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;
import de.garvovel.feature.app.log.AppLog;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMPreferences;
import de.garvovel.msm2.gui.detail.test.groups.TActivation;
import de.garvovel.msm2.gui.detail.test.groups.TCalculation;
import de.garvovel.msm2.gui.detail.test.groups.TExtList;
import de.garvovel.msm2.gui.detail.test.groups.TFormat;
import de.garvovel.msm2.gui.detail.test.groups.TGallery;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;
import de.garvovel.msm2.gui.detail.test.groups.TGroupVisibility;
import de.garvovel.msm2.gui.detail.test.groups.TMapper;
import de.garvovel.msm2.gui.detail.test.groups.TSelect;
import de.garvovel.msm2.gui.detail.test.groups.TSignature;
import de.garvovel.msm2.gui.detail.test.groups.TStart;
import de.garvovel.msm2.gui.detail.test.groups.TValidation;
import de.garvovel.msm2.gui.detail.test.groups.TValueRef;
import de.garvovel.msm2.gui.detail.test.groups.events.TEvents;
import de.garvovel.msm2.gui.detail.test.groups.features.TFeatures;
import de.garvovel.msm2.util.file.MSMFile;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.util.MSMInjection;

import org.json.JSONException;
import org.json.JSONObject;

public final class TStack extends CStack
{
	public final static TStack INSTANCE = new TStack();

	private static final long PROJECT_ID = 1;
	private static final long JOB_ID = 0;
	private static final String TEST_SCENARIO_KEY = "test_scenario";

	/**
	 * Fixed order: TController runs the groups in this order, and createScenarioData builds the
	 * scenario's groups in the same order.
	 */
	public final TGroup[] groups = new TGroup[]{
		new TStart(),
		new TEvents(),
		new TFeatures(),
		new TValueRef(),
		new TGallery(),
		new TExtList(),
		new TActivation(),
		new TValidation(),
		new TCalculation(),
		new TSelect(),
		new TMapper(),
		new TFormat(),
		new TGroupVisibility(true),
		new TGroupVisibility(false),
		new TSignature()
	};

	private MSMJobInfo info;
	private MSMScenarioData data;

	public void reset ()
	{
		MSMFile.deleteJobDirectories(JOB_ID);
		MSMPreferences.INSTANCE.clear(TEST_SCENARIO_KEY);

		clear();
	}

	/**
	 * Status of the root scenario context, or null before initialization or when the stack is
	 * empty.
	 */
	public CScenario.Status getMainScenarioStatus ()
	{
		if (initialized())
		{
			Item item = first();

			if (item != null)
				return item.context.getStatus();
		}

		return null;
	}

	@Override
	public CMode getMode ()
	{
		return CMode.TEST;
	}

	@Override
	public MSMJobInfo getInfo ()
	{
		// Built lazily from the job JSON without image data, then cached.
		if (info == null)
			info = new MSMJobInfo(TJob.createInjectedImageJSON(JOB_ID, PROJECT_ID, false));

		return info;
	}

	@Override
	protected void onInitialize ()
	{
		data = getScenarioData();

		if (data != null)
		{
			// Nothing is pushed if neither loading nor creating produced scenario data.
			push(create(null, null, data, null));
			AppLog.INSTANCE.onDemoScenarioStarted();
		}
	}

	@Override
	protected void onSave ()
	{
		if (data != null)
		{
			JSONObject json = data.buildJSON();

			if (json != null)
				MSMPreferences.INSTANCE.apply(TEST_SCENARIO_KEY, json.toString());
		}
	}

	@Override
	protected void onClear ()
	{
		data = null;
	}

	private MSMScenarioData getScenarioData ()
	{
		MSMScenarioData scenario = loadScenarioData();

		if (scenario == null)
		{
			scenario = createScenarioData();
			// Rendered images are stored only when the scenario is newly created, not when it was
			// loaded.
			MSMInjection.saveInjectedImages(JOB_ID, TJob.createInjectedImageJSON(JOB_ID, PROJECT_ID, true));
		}

		if (scenario != null)
			scenario.setMapperData(new TJob());

		return scenario;
	}

	private MSMScenarioData loadScenarioData ()
	{
		String data = MSMPreferences.INSTANCE.get(TEST_SCENARIO_KEY);

		// Parse failures are logged and treated like a missing entry, so a new scenario is
		// created.
		if (Util.valid(data))
		{
			try
			{
				return new MSMScenarioData(new JSONObject(data));
			}
			catch (JSONException e)
			{
				error("unable to parse json data: " + e.getMessage());
			}
		}

		return null;
	}

	private MSMScenarioData createScenarioData ()
	{
		try
		{
			// Each group contributes one group JSON, and these are combined under the demo
			// scenario's localized name.
			JSONObject[] groupJsons = new JSONObject[groups.length];

			for (int i = 0; i < groups.length; i++)
				groupJsons[i] = groups[i].getGroup();

			return new MSMScenarioData(MSMFactory.scenario(Util.string(R.string.option_demo_scenario), groupJsons));
		}
		catch (JSONException e)
		{
			error("unable to create scenario json: " + e.getMessage());
			return null;
		}
	}
}
