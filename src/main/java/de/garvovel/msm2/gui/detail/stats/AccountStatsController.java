/*
 * Runs the account statistics query. It checks the network, reads the date range from
 * AccountStatsStack, shows a progress alert and enqueues an AccountStatsHandle. When the request
 * completes, it waits a delay derived from the start time, then closes the alert and hands the
 * result to the visible AccountStatsFragment.
 */
package de.garvovel.msm2.gui.detail.stats;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.date.SimpleDateTime;

import org.json.JSONException;

public final class AccountStatsController
	{
	public static void start()
		{
		if(NetworkUtil.isNetworkAvailable())
			{
			long t1=AccountStatsStack.INSTANCE.getTimestampFrom();
			long t2=AccountStatsStack.INSTANCE.getTimestampTo();

			// Does nothing, and shows no alert, when either date is unset (timestamp 0). Otherwise
			// the range runs from 00:00:00 of the start day to 23:59:59 of the end day, so both
			// days are covered in full.
			if(t1>0L && t2>0L)
				{
				Alert a=MSMAlert.showProgress(R.string.account_stat_progress);
				if(a!=null)
					{
					SimpleDateTime dateFrom=SimpleDateTime.createWithTime(t1,0,0,0);
					SimpleDateTime dateTo=SimpleDateTime.createWithTime(t2,23,59,59);
					long timestamp=System.currentTimeMillis();
					AccountStatsHandle.request(dateFrom,dateTo,handle->
						{
						long t=MSMUtil.calculateProgressDelay(timestamp);
						// The completion work is scheduled on the UI thread after a delay computed
						// from the request's start timestamp.
						SyncHandler.ui(t,()->onRequestFinished(a,(AccountStatsHandle)handle));
						});
					}
				}
			}
		else
			{
			MSMAlert.NETWORK_REQUIRED.show();
			}
		}

	private static void onRequestFinished(Alert a, AccountStatsHandle h)
		{
		// If the alert is no longer showing, the result is dropped. A null result or an absent
		// fragment only closes the alert.
		if(a.isShowing())
			{
			a.dismiss();

			if(h.result!=null)
				{
				AccountStatsFragment f=MSMUtil.getFragment(AccountStatsFragment.class);
				if(f!=null)
					{
					try
						{
						f.applyResult(h.result);
						}
					catch(JSONException e)
						{
						Logger.trace(AccountStatsController.class,"unable to apply account statistics",e);
						}
					}
				}
			}
		}
	}
