/*
 * Holds the per-job flags and metadata that are turned into JSON bytes by the project's Gson
 * helper and read back with parse. A flag set is built in one of two ways: for a new job from its
 * job info and scenario, or from a legacy database row plus its scenario JSON. Gson can also fill
 * the public fields directly. The optional KGG entry is attached from the scenario data only when
 * a positive id is found, and kggID reports 0 while it is absent.
 */
package de.garvovel.msm2.db.job;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.msm2.db.legacy.LegacyJobColumn;
import de.garvovel.msm2.db.legacy.LegacyJobCursor;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenario;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.MSMScenarioUtil;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JobFlags {

	public String name;
	public String handBack;
	public long jobID;
	public long projectID;
	public long created;
	public long removal;
	public boolean stored;
	public boolean marked;
	public boolean hidden;
	public boolean syncRequired;
	public boolean jsonUploaded;
	public boolean handBackFlag;

	public JobStatus status;

	public KGG kgg;
	public SyncError syncError;

	public String finished;
	public long vbsID;

	/**
	 * Returns 0 when no KGG entry is attached, so callers get a number without a null check.
	 */
	public long kggID() {
		return kgg != null ? kgg.id : 0;
	}

	public JobFlags(MSMJobInfo jobInfo, MSMScenario scenario) {
		status = JobStatus.OPEN;
		name = jobInfo.displayName();
		jobID = jobInfo.getID();
		vbsID = jobInfo.vbsID();
		projectID = jobInfo.getProjectID();
		created = System.currentTimeMillis();
		// A job info without a current date starts as stored; otherwise stored keeps its default
		// of false.
		if (jobInfo.getCurrentDate() == null) {
			stored = true;
		}
		// Flags created at hour 9 or later of the current day are marked, e.g. 08:59 leaves marked
		// false and 09:00 sets it.
		if (CDateUtil.getCurrentHour() >= 9) {
			marked = true;
		}
		updateCustomerGasDeviceInfo(scenario);
	}

	/**
	 * Fields not read from the cursor, such as hidden, kgg and syncError, keep their defaults.
	 * finished and vbsID come only from the scenario JSON and use org.json's defaults for missing
	 * keys.
	 */
	public JobFlags(LegacyJobCursor cursor, JSONObject scenario) {
		status = cursor.getStatus();
		name = cursor.getString(LegacyJobColumn.NAME);
		handBack = cursor.getString(LegacyJobColumn.HAND_BACK_COMMENT);
		jobID = cursor.getLong(LegacyJobColumn.JOB_ID);
		projectID = cursor.getLong(LegacyJobColumn.JOB_PROJECT_ID);
		created = cursor.getLong(LegacyJobColumn.CREATED);
		removal = cursor.getLong(LegacyJobColumn.REMOVAL_TIMESTAMP);
		stored = cursor.getBool(LegacyJobColumn.STORED);
		marked = cursor.getBool(LegacyJobColumn.MARKED);
		syncRequired = cursor.getBool(LegacyJobColumn.SYNC_REQUIRED);
		jsonUploaded = cursor.getBool(LegacyJobColumn.JSON_UPLOADED);
		handBackFlag = cursor.getBool(LegacyJobColumn.HAND_BACK_FLAG);
		if (scenario != null) {
			finished = scenario.optString("bearbeitetAm");
			vbsID = scenario.optLong("consumptionPointID");
		}
	}

	public static byte[] encode(JobFlags flags) {
		return Util.encodeGsonBytes(flags);
	}

	/**
	 * Null bytes give null; other input is decoded as UTF-8 and passed to the string parser.
	 */
	public static JobFlags parse(byte[] bytes) {
		JobFlags flags = null;
		if (bytes != null) {
			flags = parse(new String(bytes, StandardCharsets.UTF_8));
		}
		return flags;
	}

	public static JobFlags parse(String string) {
		JobFlags flags = null;
		// Any parse failure is logged and gives a null result rather than an exception.
		try {
			flags = Util.getGson().fromJson(string, JobFlags.class);
		} catch (Exception e) {
			String error = e.getMessage();
			Logger.error(JobFlags.class, "unable to parse job flags: " + error);
		}
		return flags;
	}

	public void updateCustomerGasDeviceInfo(MSMScenario scenario) {
		// Does nothing once a KGG entry exists, so an id read earlier is never replaced by a later
		// scenario.
		if (this.kgg == null && scenario != null) {
			MSMScenarioData msmData = scenario.data;
			if (msmData != null && msmData.kgg() != null) {
				long id = MSMScenarioUtil.getLongFromValue(msmData, MSMField.ValueType.ID, msmData.kgg().kggIDField);
				// An id of 0 or below leaves kgg null.
				if (id > 0) {
					KGG kgg = new KGG();
					kgg.id = id;
					this.kgg = kgg;
				}
			}
		}
	}

	public static class KGG {
		public long id;
		public String status;
		public boolean blocked;
	}
}
