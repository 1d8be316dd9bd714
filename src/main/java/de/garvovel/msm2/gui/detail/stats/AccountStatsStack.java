/*
 * Singleton stack for the account statistics screen. It builds one scenario with from and to date
 * fields, a query button and three initially hidden key-value lists. On initialization it defaults
 * the range to the last month and keeps the date fields, so the controller can read their
 * timestamps.
 */
package de.garvovel.msm2.gui.detail.stats;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;
import de.garvovel.detail.context.field.CDate;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenarioData;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountStatsStack extends CStack
	{
	public static final AccountStatsStack INSTANCE=new AccountStatsStack();

	///////////////////////////////////////////////////////////////////////////

	public long getTimestampFrom()
		{
		// Returns 0 before initialization or when the field was not found. The controller treats 0
		// as unset and skips the request.
		return from!=null ? from.getValueMillis():0L;
		}

	public long getTimestampTo()
		{
		return to!=null ? to.getValueMillis():0L;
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

	private CDate from;
	private CDate to;

	@Override
	protected void onInitialize()
		{
		// Unlike the settings stack, the scenario is rebuilt on every initialization, so the date
		// range resets each time. If creation fails, nothing is pushed.
		CScenario s=create(null,null,createScenario(),null);

		if(s==null)
			{
			return;
			}

		from=s.getField(CDate.class,IDS.ID_DATE_FROM);
		to=s.getField(CDate.class,IDS.ID_DATE_TO);

		if(from!=null && to!=null)
			{
			// The end date is today and the start date is one month earlier; for example, 15 March
			// gives 15 February. Calendar clamps day overflow, so 31 March gives the last day of
			// February.
			Calendar calendar=CDateUtil.getCurrentDate();
			to.setTimestamp(calendar.getTimeInMillis());
			calendar.add(Calendar.MONTH,-1);
			from.setTimestamp(calendar.getTimeInMillis());
			}
		push(s);
		}

	private MSMScenarioData createScenario()
		{
		try
			{
			JSONObject dateF=MSMFactory.date(IDS.ID_DATE_FROM);
			JSONObject dateT=MSMFactory.date(IDS.ID_DATE_TO);
			JSONObject button=MSMFactory.button(IDS.ID_BUTTON);

			JSONObject kvA=MSMFactory.keyValues(IDS.ID_VALUES_A);
			JSONObject kvB=MSMFactory.keyValues(IDS.ID_VALUES_B);
			JSONObject kvC=MSMFactory.keyValues(IDS.ID_VALUES_C);

			JSONObject group1=MSMFactory.section(null,dateF,dateT,button);
			JSONObject group2=MSMFactory.section(Util.string(R.string.account_stat_group_2),kvA);
			JSONObject group3=MSMFactory.section(Util.string(R.string.account_stat_group_3),kvB);
			JSONObject group4=MSMFactory.section(Util.string(R.string.account_stat_group_4),kvC);

			JSONObject group=MSMFactory.group(null,group1,group2,group3,group4);
			JSONObject scenario=MSMFactory.scenario(Util.string(R.string.settings_account_statistics),group);
			return new MSMScenarioData(scenario);
			}
		catch(JSONException e)
			{
			Logger.error(this,"unable to create scenario: "+e.getMessage());
			}
		return null;
		}

	///////////////////////////////////////////////////////////////////////////

	protected interface IDS
		{
		/**
		 * The date and button IDs take their labels from string resources. The three value lists
		 * use hidden CIDs, so they stay invisible until applyResult sets their visibility.
		 */
		CID ID_DATE_FROM=new CID(R.string.account_stat_from);
		CID ID_DATE_TO=new CID(R.string.account_stat_to);
		CID ID_BUTTON=new CID(R.string.account_stat_refresh);
		CID ID_VALUES_A=new CID().hide();
		CID ID_VALUES_B=new CID().hide();
		CID ID_VALUES_C=new CID().hide();
		}
	}
