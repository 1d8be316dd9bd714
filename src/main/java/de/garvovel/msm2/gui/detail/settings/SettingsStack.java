/*
 * Builds the settings screen as a JSON scenario description through MSMFactory, wraps it in
 * MSMScenarioData and turns it into a CScenario the first time the stack is initialized. That
 * CScenario is kept in a field and pushed again on later initializations until onClear drops it.
 * onShow refreshes the two parts that can change while the screen is reused: the project sync
 * key-value list, rebuilt from the session's projects, and the off-message of the aggregation
 * switch. Optional sections are passed to the factory as null when they do not apply: battery
 * below Android M, the UI section without debug permissions, and the update button.
 */
package de.garvovel.msm2.gui.detail.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;
import de.garvovel.detail.context.field.CKeyValueList;
import de.garvovel.detail.context.field.CSwitch;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.feature.app.barcode.BarcodeMethod;
import de.garvovel.feature.app.log.AppLogPage;
import de.garvovel.feature.app.update.AppVersionUtil;
import de.garvovel.feature.job.aggregation.AggregationUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.AppSettings;
import de.garvovel.msm2.app.MSMApplication;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.settings.MSMSettings;
import de.garvovel.msm2.work.data.settings.MSMSettingsAccount;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;
import de.garvovel.msm2.work.rest.job.Cron;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsStack extends CStack implements SettingsIDS
	{
	/**
	 * Single shared stack, so the cached scenario field is shared by every user of INSTANCE.
	 */
	public static final SettingsStack INSTANCE=new SettingsStack();

	///////////////////////////////////////////////////////////////////////////

	public static boolean showsBatteryInfo()
		{
		// Battery optimization exemption and PowerManager.isIgnoringBatteryOptimizations exist
		// only from API 23, so the battery section is gated on the same check.
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
		}

	/**
	 * Returns false both below API 23 and when the power service is unavailable, so a false result
	 * alone does not tell a caller whether exemption is supported; use showsBatteryInfo for that.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean isIgnoringBatteryOptimizations()
		{
		if(showsBatteryInfo())
			{
			PowerManager manager=(PowerManager)MSMApplication.instance().getSystemService(Context.POWER_SERVICE);
			if(manager!=null)
				{
				return manager.isIgnoringBatteryOptimizations(MSMApplication.instance().getPackageName());
				}
			}
		return false;
		}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public CMode getMode()
		{
		return CMode.DEFAULT;
		}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public MSMJobInfo getInfo()
		{
		return null;
		}

	///////////////////////////////////////////////////////////////////////////

	private CScenario scenario;

	/**
	 * The scenario is cached in a field until the stack is cleared (logout), so account names, the
	 * server URL and initial toggle states reflect the moment of the session's first build.
	 */
	@Override
	protected void onInitialize()
		{
		if(scenario==null)
			{
			scenario=create(null,null,createBaseScenario(),null);
			}
		// The push happens on every initialization, including when the cached scenario is reused.
		push(scenario);
		}

	@Override
	protected void onClear()
		{
		scenario=null;
		}

	void onShow()
		{
		popSubScenarios();

		CScenario scenario=getScenario();
		// Without a scenario there are no fields to refresh, so the method returns early.
		if(scenario==null)
			{
			return;
			}

		CKeyValueList projectSync=scenario.getField(CKeyValueList.class,ID_KV_PROJECT_SYNC);

		if(projectSync!=null)
			{
			// The list is cleared and refilled on each show so it follows the current session
			// settings. A project appears only if both its name and its Cron description are
			// valid; a project whose forcedSync yields no valid description is left out.
			projectSync.clear();
			MSMSettingsProject[] projects=getProjects();
			if(projects!=null)
				{
				for(MSMSettingsProject project : projects)
					{
					if(project!=null)
						{
						String p=project.name;
						String c=Cron.description(project.forcedSync);
						if(Util.valid(p) && Util.valid(c))
							{
							projectSync.push(p,c);
							}
						}
					}
				}
			}

		CSwitch enableAggregation=scenario.getField(CSwitch.class,ID_SWITCH_ENABLE_AGGREGATION);
		if(enableAggregation!=null)
			{
			// While an aggregation request is ongoing, the switch shows the aggregation_request
			// text in its off state. Otherwise the message is reset to null, so text from an
			// earlier show does not linger.
			if(AggregationUtil.hasOngoingAggregation())
				{
				enableAggregation.setMessageOff(string(R.string.aggregation_request));
				}
			else
				{
				enableAggregation.setMessageOff(null);
				}
			}
		}

	/**
	 * Any JSONException while assembling the sections is logged, and the method returns null
	 * instead of partial data.
	 */
	private static MSMScenarioData createBaseScenario()
		{
		try
			{
			JSONObject keyValuesPS=MSMFactory.keyValues(ID_KV_PROJECT_SYNC);

			JSONObject info=createInfoSection();
			JSONObject battery=createBatterySection();
			JSONObject projectSync=MSMFactory.section(string(R.string.settings_project_sync),keyValuesPS);
			JSONObject pinLock=createLockSection();
			JSONObject jobList=createJobSection();
			JSONObject ui=createUISection();

			// The update section exists only when package installs are allowed; otherwise null
			// takes its place in the group.
			JSONObject button=null;
			if(AppVersionUtil.allowsPackageInstall())
				{
				button=MSMFactory.button(ID_BUTTON_APP_UPDATE);
				button=MSMFactory.section(string(R.string.settings_app_update_group_title),button);
				}

			JSONObject group=MSMFactory.group(null,info,battery,projectSync,pinLock,jobList,ui,button);

			JSONObject scenario=MSMFactory.scenario(string(R.string.title_settings),ID_SCENARIO_BASE,group);
			return new MSMScenarioData(scenario);
			}
		catch(JSONException e)
			{
			Logger.error(SettingsStack.class,"unable to create scenario: "+e.getMessage());
			}
		return null;
		}

	private static JSONObject createInfoSection() throws JSONException
		{
		// Both sub-scenarios are built eagerly here, so their content is fixed when the base
		// scenario is built.
		JSONObject accountInfo=MSMFactory.button(ID_BUTTON_ACCOUNT_INFO,createAccountInfoScenario());
		JSONObject changePin=MSMFactory.button(ID_BUTTON_CHANGE_PIN,createPinChangeScenario());
		JSONObject appLog=AppLogPage.createButton();
		return MSMFactory.section(null,accountInfo,changePin,appLog);
		}

	private static JSONObject createBatterySection() throws JSONException
		{
		if(showsBatteryInfo())
			{
			JSONObject info=MSMFactory.info(ID_BATTERY_INFO);
			JSONObject button=MSMFactory.button(ID_BATTERY_LINK);
			return MSMFactory.section(null,info,button);
			}
		return null;
		}

	private static JSONObject createLockSection() throws JSONException
		{
		JSONObject[] localLockOptions=MSMFactory.selectOptions(PinLockOption.values());
		JSONObject localDropdown=MSMFactory.dropdown(ID_SELECT_PIN_LOCK,"",localLockOptions);
		// Preselects the entry matching the current PinLockOption index. The barcode dropdown
		// below preselects BarcodeMethod.get() in the same way.
		MSMFactory.selectValue(localDropdown,localLockOptions,PinLockOption.index());

		JSONObject[] bar=MSMFactory.selectOptions(BarcodeMethod.values());
		JSONObject bcode=MSMFactory.dropdown(ID_BARCODE_METHOD,"",bar);
		MSMFactory.selectValue(bcode,bar,BarcodeMethod.get());

		return MSMFactory.section(string(R.string.settings_app_settings),localDropdown,bcode);
		}

	private static JSONObject createJobSection() throws JSONException
		{
		// Initial toggle states are read from AppSettings only at build time.
		JSONObject hideRescheduledJobs=MSMFactory.toggle(ID_SWITCH_SHOW_RESCHEDULED_JOBS,AppSettings.showRescheduledJobs());
		JSONObject userNotifications=MSMFactory.toggle(ID_SWITCH_USER_NOTIFICATIONS,AppSettings.hasUserNotifications());
		JSONObject keepFilters=MSMFactory.toggle(ID_SWITCH_KEEP_SEARCH_FILTER,AppSettings.keepSearchFilters());
		JSONObject validate=MSMFactory.button(ID_VALIDATE_FILES);
		return MSMFactory.section(string(R.string.settings_job_list_title),hideRescheduledJobs,userNotifications,keepFilters,validate);
		}

	private static JSONObject createUISection() throws JSONException
		{
		JSONObject aggregation=null;
		if(UIDebugUtil.allowsAggregation())
			{
			aggregation=MSMFactory.toggle(ID_SWITCH_ENABLE_AGGREGATION,AppSettings.aggregationEnabled());
			}


		JSONObject debug=null;
		if(UIDebugUtil.allowFieldDebugInfo())
			{
			debug=MSMFactory.toggle(ID_SWITCH_DEBUG_UI_FIELDS,AppSettings.debugUIFields());
			}

		// Returns null when neither toggle is allowed, so no empty UI section is built. If only
		// one toggle is allowed, the other is passed as null.
		if(aggregation==null && debug==null)
			{
			return null;
			}
		else
			{
			return MSMFactory.section(string(R.string.settings_title_ui),aggregation,debug);
			}
		}

	///////////////////////////////////////////////////////////////////////////

	private static JSONObject createAccountInfoScenario() throws JSONException
		{
		// The name lines are disabled and start empty. They are filled below only when both the
		// session settings and their account exist.
		JSONObject fName=MSMFactory.textLine(new CID(R.string.account_info_name).disable());
		JSONObject lName=MSMFactory.textLine(new CID(R.string.account_info_surname).disable());
		JSONObject server=MSMFactory.textArea(new CID(R.string.account_info_api_url).disable(),SessionManager.INSTANCE.getServerURL());
		JSONObject reload=MSMFactory.button(ID_REFRESH_SESSION);
		JSONObject dCount=MSMFactory.textLine(ID_DEVICE_COUNT);
		JSONObject dSync=MSMFactory.textLine(ID_DEVICE_SYNC);
		JSONObject eCount=MSMFactory.textLine(ID_EQUIPMENT_COUNT);
		JSONObject eSync=MSMFactory.textLine(ID_EQUIPMENT_SYNC);

		JSONObject group1=MSMFactory.section(string(R.string.account_info_group_1),fName,lName);
		JSONObject group2=MSMFactory.section(string(R.string.account_info_group_2),server,reload);
		// The device check button sits in the device section next to the count and sync lines.
		JSONObject group3=MSMFactory.section(string(R.string.account_info_group_3),dCount,dSync,MSMFactory.button(ID_DEVICE_CHECK));
		JSONObject group4=MSMFactory.section(string(R.string.account_info_group_4),eCount,eSync);

		MSMSettings s=SessionManager.INSTANCE.getSettings();

		if(s!=null)
			{
			MSMSettingsAccount a=s.account;
			if(a!=null)
				{
				MSMFactory.textValue(fName,a.firstName);
				MSMFactory.textValue(lName,a.lastName);
				}
			}

		return MSMFactory.scenario(string(R.string.settings_account_info),ID_SCENARIO_ACCOUNT_INFO,MSMFactory.group(null,group1,group2,group3,group4));
		}

	private static JSONObject createPinChangeScenario() throws JSONException
		{
		String hint1=string(R.string.pin_change_hint_1);
		String hint2=string(R.string.pin_change_hint_2);
		JSONObject group1=MSMFactory.section(string(R.string.pin_change_group_1),MSMFactory.password(ID_PIN_OLD,hint1));
		JSONObject group2=MSMFactory.section(string(R.string.pin_change_group_2),MSMFactory.password(ID_PIN_NEW_A,hint2),MSMFactory.password(ID_PIN_NEW_B,hint2));
		JSONObject group3=MSMFactory.section(null,MSMFactory.button(ID_PIN_BUTTON));
		return MSMFactory.scenario(string(R.string.settings_change_pin),ID_SCENARIO_PIN_CHANGE,MSMFactory.group(null,group1,group2,group3));
		}

	///////////////////////////////////////////////////////////////////////////

	private static String string(int res)
		{
		return Util.string(res);
		}

	/**
	 * Treats an empty projects array like a missing one and returns null, which leaves the project
	 * sync list empty in onShow.
	 */
	private MSMSettingsProject[] getProjects()
		{
		MSMSettings s=SessionManager.INSTANCE.getSettings();
		if(s!=null)
			{
			MSMSettingsProject[] projects=s.projects;
			if(projects!=null && projects.length>0)
				{
				return projects;
				}
			}
		return null;
		}
	}
