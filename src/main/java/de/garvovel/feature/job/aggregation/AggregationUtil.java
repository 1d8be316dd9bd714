/*
 * Keeps a persisted aggregation record, a JSON object whose "jobs" array holds entries with a vbs
 * ID, the ID of the root job and that job's extracted fields, and uses it to steer jobs that share
 * a vbs ID. When a finished job is the root of its vbs ID, finish stores its extracted fields as
 * the single entry, and later jobs of that vbs ID get those fields through apply. finish also puts
 * the next unblocked job of the same vbs ID into a static slot, which getNextAggregatedJob hands
 * out once. When no such job is left, finish hides the remaining blocked, visible jobs and logs
 * how many there were. finish, reset and unload all clear the slot.
 */
package de.garvovel.feature.job.aggregation;

import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.msm2.app.AppSettings;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.JSONProperty;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStatus;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.work.data.MSMJobInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregationUtil
{
	/**
	 * Set by finish and cleared on read by getNextAggregatedJob, so each pick is handed out at
	 * most once.
	 */
	private static Job next;

	private static final JSONProperty DATA = new JSONProperty(PropertyKey.AGGREGATION);

	// ################################################################################
	// # composition                                                                  #
	// ################################################################################

	public static void unload()
	{
		next = null;

		DATA.unload();
	}

	public static void reset()
	{
		next = null;

		DATA.reset();
	}

	/**
	 * Summarises only the first entry of the jobs array, giving the count of its fields or the
	 * string "null" when fields are missing; returns null when there is no data, the array is
	 * empty or its first element is not an object.
	 */
	public static JSONObject getInfo() throws JSONException
	{
		JSONObject data = DATA.get();

		if (data != null)
		{
			JSONArray array = data.optJSONArray(Keys.JOBS);

			if (array != null && array.length() > 0)
			{
				JSONObject entry = array.optJSONObject(0);

				if (entry != null)
				{
					JSONObject fields = entry.optJSONObject(Keys.FIELDS);

					return new JSONObject()
						.put(Keys.VBS_ID, entry.optLong(Keys.VBS_ID))
						.put(Keys.JOB_ID, entry.optLong(Keys.JOB_ID))
						.put("fields", fields != null ? fields.length() : "null");
				}
			}
		}

		return null;
	}

	public static int countAll(long vbsID)
	{
		// Counts every stored job with this vbs ID, blocked or not.
		return JobStore.INSTANCE.count(job -> job.vbsID() == vbsID);
	}

	public static boolean canUpload(Job job)
	{
		// A null job can never upload, and neither can a job whose vbs ID still has a stored entry
		// with unblocked jobs left.
		return job != null && !isWithinOngoingAggregation(job.vbsID());
	}

	// ################################################################################
	// # request                                                                      #
	// ################################################################################

	public static boolean hasOngoingAggregation()
	{
		JSONObject data = DATA.get();

		if (data != null)
		{
			JSONArray array = data.optJSONArray(Keys.JOBS);

			if (array != null)
			{
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject entry = array.optJSONObject(i);

					// True as soon as any stored entry's vbs ID still has an ongoing aggregation;
					// a missing vbs ID reads as 0, which findEntry never matches.
					if (entry != null && isWithinOngoingAggregation(entry.optLong(Keys.VBS_ID)))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public static boolean isWithinOngoingAggregation(long vbsID)
	{
		// All three must hold: the debug switch allows aggregation, a stored entry exists for the
		// vbs ID, and at least one unblocked job of it remains in the store.
		return UIDebugUtil.allowsAggregation() && findEntry(vbsID) != null && JobStore.INSTANCE.count(AggregationSelector.unblocked(vbsID)) > 0;
	}

	public static boolean hasAggregations(Job job)
	{
		// Needs more than one job with the vbs ID: three jobs with vbs ID 7 give a count of 3 and
		// true, while a lone job gives 1 and false.
		return AppSettings.aggregationEnabled() && job != null && job.vbsID() > 0 && JobStore.INSTANCE.count(AggregationSelector.all(job.vbsID())) > 1;
	}

	public static AggregationApply.Result apply(CScenario scenario)
	{
		MSMJobInfo info = scenario.stack.getInfo();

		if (AppSettings.aggregationEnabled() && valid(info))
		{
			// Non-null only for a job of the same vbs ID other than the root, so the root never
			// has its own fields applied back to it.
			JSONObject entry = getAggregationRoot(info);

			if (entry != null)
			{
				return AggregationApply.apply(scenario, entry.optJSONObject(Keys.FIELDS));
			}
		}

		return null;
	}

	public static void finish(Job job)
	{
		// Cleared before the early return so that a pick left over from an earlier job never
		// survives a job that is skipped.
		next = null;

		MSMJobInfo info = job.info();

		if (!AppSettings.aggregationEnabled() || job.status() != JobStatus.FINISHED || !valid(info))
		{
			return;
		}

		long jobID = job.jobID();
		long vbsID = job.vbsID();

		// Storing replaces the whole record with a one-entry array, so any entries for other vbs
		// IDs are dropped. A JSONException leaves the previous record in place.
		if (isAggregationRoot(info))
		{
			JSONObject fields = AggregationExtract.extract(job);

			try
			{
				JSONObject entry = new JSONObject();

				entry.put(Keys.VBS_ID, vbsID);
				entry.put(Keys.JOB_ID, jobID);
				entry.put(Keys.FIELDS, fields);

				DATA.set(new JSONObject()
					.put(Keys.JOBS, new JSONArray()
						.put(entry)));
			}
			catch (JSONException e)
			{
				// ignore
			}
		}

		// Runs for root and non-root jobs alike, so each finished job of the group advances to the
		// next unblocked one.
		next = JobStore.INSTANCE.get(AggregationSelector.unblocked(vbsID));

		if (next == null)
		{
			// hide the remaining blocked jobs of this aggregation and count them
			int count = JobStore.INSTANCE.count(job2 ->
			{
				// The predicate hides each matching job as it counts it, so the logged count
				// equals the number of jobs hidden.
				if (job2.vbsID() == vbsID && job2.blocked() && job2.visible())
				{
					job2.hide();

					return true;
				}

				return false;
			});

			AggregationLog.INSTANCE.onAggregationFinished(job, count);
		}
	}

	public static Job getNextAggregatedJob()
	{
		if (AppSettings.aggregationEnabled())
		{
			// This local shadows the field; reading it and then clearing the field gives the
			// one-time hand-out.
			Job next = AggregationUtil.next;

			AggregationUtil.next = null;

			return next;
		}

		return null;
	}

	// ################################################################################
	// # request                                                                      #
	// ################################################################################

	private static JSONObject findEntry(long vbsID)
	{
		// A vbs ID of 0 or below never matches, and the first entry with an equal vbs ID wins.
		if (vbsID > 0)
		{
			JSONObject data = DATA.get();

			if (data != null)
			{
				JSONArray array = data.optJSONArray(Keys.JOBS);

				if (array != null)
				{
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject entry = array.optJSONObject(i);

						if (entry != null && entry.optLong(Keys.VBS_ID) == vbsID)
						{
							return entry;
						}
					}
				}
			}
		}

		return null;
	}

	private static JSONObject getAggregationRoot(MSMJobInfo info)
	{
		JSONObject entry = findEntry(info.vbsID());

		if (entry != null && entry.optLong(Keys.JOB_ID) != info.getID())
		{
			return entry;
		}

		return null;
	}

	private static boolean isAggregationRoot(MSMJobInfo info)
	{
		JSONObject entry = findEntry(info.vbsID());

		// A job with no stored entry counts as root and starts a new record; with an entry it is
		// root only if its ID equals the stored job ID.
		return entry == null || entry.optLong(Keys.JOB_ID) == info.getID();
	}

	private static boolean valid(MSMJobInfo info)
	{
		// Both IDs must be positive, which also guards findEntry and the vbs ID match.
		return info != null && info.getID() > 0 && info.vbsID() > 0;
	}

	// ################################################################################
	// # interface                                                                    #
	// ################################################################################

	private interface Keys
	{
		String JOBS = "jobs";
		String VBS_ID = "vbs_id";
		/**
		 * Holds the ID of the root job whose fields were extracted.
		 */
		String JOB_ID = "original_job_id";
		String FIELDS = "fields";
	}
}
