/*
 * REST task that fetches account statistics for a date range. request formats both dates with
 * CDateUtil style 2 and enqueues the task. onRun stores the JSON response in result, which the
 * listener reads after completion.
 */
package de.garvovel.msm2.gui.detail.stats;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.msm2.util.date.SimpleDateTime;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import org.json.JSONObject;

public class AccountStatsHandle extends RestTask
	{
	public final String from;
	public final String to;
	public JSONObject result;

	protected AccountStatsHandle(String from,String to)
		{
		this.from=from;
		this.to=to;
		}

	@Override
	protected void onRun()
		{
		// The formatted dates are passed to the endpoint in from, to order.
		result=requestJSON(MSMEndpoint.ACCOUNT_STATS,NO_JSON,from,to);
		}

	///////////////////////////////////////////////////////////////////////////

	public static void request(SimpleDateTime fromDate,SimpleDateTime toDate,WorkHandle.Listener listener)
		{
		AccountStatsHandle h=new AccountStatsHandle(CDateUtil.format(fromDate,2),CDateUtil.format(toDate,2));
		enqueue(h,listener);
		}
	}
