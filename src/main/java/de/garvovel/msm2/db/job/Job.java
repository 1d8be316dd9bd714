/*
 * Represents one job row, built either from a cursor row or from a job info plus scenario, and
 * split into flags, reach, dates, info and an optional scenario. Each change runs through update,
 * which fills one reused ContentValues under the object lock with the columns chosen by the bit
 * mask passed to put, then hands them to JobDao.update for this job ID. The scenario is loaded on
 * demand by data and dropped again by unlock, unloadScenario or update. The owner field, APP or
 * USER, acts as a lock, and unloadScenario keeps the scenario while any owner holds the job.
 */
package de.garvovel.msm2.db.job;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.image.CReachImage;
import de.garvovel.feature.job_detail.reach.ReachStatus;
import de.garvovel.feature.job_detail.reach.data.MSMReach;
import de.garvovel.msm2.db.DatabaseUtil;
import de.garvovel.msm2.db.TO;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.util.date.SimpleTime;
import de.garvovel.msm2.work.data.MSMDates;
import de.garvovel.msm2.work.data.MSMJobDate;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenario;
import de.garvovel.msm2.work.data.MSMScenarioData;

import java.util.Date;
import java.util.List;

public class Job extends TO {

	/**
	 * Bit masks for put. Each bit selects one column to encode, and ALL combines them for a full
	 * row.
	 */
	private static final byte FLAGS     = 0x01;
	private static final byte REACH     = 0x02;
	private static final byte DATES     = 0x04;
	private static final byte INFO      = 0x08;
	private static final byte SCENARIO  = 0x10;

	private static final byte ALL       = FLAGS | REACH | DATES | INFO | SCENARIO;

	private final JobFlags flags;
	private MSMReach reach;
	private MSMDates dates;
	/**
	 * Reused buffer for update. It is only touched under the object lock and is cleared before and
	 * after each write.
	 */
	private ContentValues values;

	private MSMJobInfo info;
	/**
	 * Cached result of info.buildInfoText, cleared when update swaps in a new info.
	 */
	private String infoText;

	private MSMScenario scenario;

	/**
	 * volatile so that lock, unlock and unloadScenario can check the owner before taking the lock,
	 * then check it again inside it.
	 */
	private volatile Owner owner;

	/**
	 * Reads blob columns 1 to 4 in the order of JobDao's select list (ID, flags, reach, dates,
	 * info). The scenario column is not read, so a loaded job starts without its scenario.
	 */
	public Job(Cursor cursor) throws Exception {
		super(cursor);
		this.flags = JobFlags.parse(cursor.getBlob(1));
		this.reach = MSMReach.parse(cursor.getBlob(2));
		this.dates = MSMDates.parse(cursor.getBlob(3));
		this.info = MSMJobInfo.parse(cursor.getBlob(4));

		// Reach and dates may be null, but flags and info are required, so a row missing either
		// one throws.
		if (this.flags == null || this.info == null) {
			throw new NullPointerException(new StringBuilder()
				.append("data missing for job instance [flags: ")
				.append(this.flags != null)
				.append("] [info: ")
				.append(this.info != null)
				.append("]")
				.toString());
		}
	}

	/**
	 * Builds a job for a new insert. Dates start as null, and the scenario is kept so that
	 * saveToContentValues can write it.
	 */
	public Job(MSMJobInfo info, MSMScenario scenario) {
		super(info.getID());
		this.flags = new JobFlags(info, scenario);
		this.reach = MSMReach.create(info);
		this.info = info;
		this.scenario = scenario;
	}

	/**
	 * Writes the new info in one database update and returns false when JobDao reports no row
	 * changed. The scenario column is written only while the job is OPEN; after that the cached
	 * scenario is dropped, so data reloads it from the row.
	 */
	public boolean update(MSMJobInfo info, MSMScenario scenario) {
		return update(values -> {

			// carry over the last user date; if the user date changed, remember the current one
			info.setLastUserDate(this.info.getLastUserDate());
			if (this.info.hasUserDateChanged(info)) {
				info.setLastUserDate(this.info.getCurrentDate());
			}

			flags.syncRequired = false;
			flags.name = info.displayName();
			// A job whose info has no current date is marked as stored.
			flags.stored = info.getCurrentDate() == null;
			flags.vbsID = info.vbsID();
			flags.updateCustomerGasDeviceInfo(scenario);

			put(values, FLAGS);

			DatabaseUtil.put(values, Column.JOB_INFO, info);
			if (status() == JobStatus.OPEN) {
				DatabaseUtil.put(values, Column.JOB_SCENARIO, scenario);

				this.scenario = null;
			}
			this.info = info;
			this.infoText = null;
		});
	}

	public void updateStatus(JobStatus status) {
		// ignore updates to null values or same status to prevent unnecessary updates
		if (status != null && status != flags.status) {
			updateFlags(flags -> flags.status = status);
		}
	}

	public String updateModificationDate() {
		// Sets the finish stamp to the current UTC time from DateFormat.DEFAULT_UTC and returns
		// the value just stored.
		updateFlags(flags -> flags.finished = DateFormat.DEFAULT_UTC.current());
		return flags.finished;
	}

	/**
	 * Only drops the in-memory state and writes nothing to the database. The scenario's mapper
	 * data is cleared with null before the reference is released.
	 */
	public void onDeleted() {
		synchronized (this) {
			if (scenario != null) {
				scenario.applyMapperData(null);
				scenario = null;
			}
			reach = null;
			dates = null;
			values = null;
		}
	}

	/**
	 * Granted when the job is free or already held by the same owner, so one owner may lock
	 * repeatedly. The outer check avoids the monitor when another owner holds the job, and the
	 * inner check repeats it under the lock.
	 */
	public boolean lock(Owner owner) {
		boolean locked = false;
		if (this.owner == null || this.owner == owner) {
			synchronized (this) {
				if (this.owner == null || this.owner == owner) {
					this.owner = owner;
					locked = true;
				}
			}
		}
		return locked;
	}

	public void unlock(Owner owner) {
		if (this.owner == owner) {
			synchronized (this) {
				if (this.owner == owner) {
					this.owner = null;
					// Releasing an APP lock also drops the cached scenario; releasing a USER lock
					// keeps it.
					if (owner == Owner.APP) {
						scenario = null;
					}
				}
			}
		}
	}

	/**
	 * Unlike unlock, this clears the owner when it is USER or already null, and leaves an APP lock
	 * in place.
	 */
	public void unlockForUser(boolean clearScenario) {
		if (this.owner == null || this.owner == Owner.USER) {
			synchronized (this) {
				if (this.owner == null || this.owner == Owner.USER) {
					this.owner = null;
					if (clearScenario && this.scenario != null) {
						this.scenario = null;
					}
				}
			}
		}
	}

	/**
	 * Puts the job back in progress and clears the upload and hand-back markers in a single flags
	 * write.
	 */
	public void setRestart() {
		updateFlags(flags -> {
			flags.status = JobStatus.IN_PROGRESS;

			flags.jsonUploaded = false;
			flags.handBackFlag = false;
			flags.handBack = null;
		});
	}

	public long jobID() {
		return flags.jobID;
	}

	public long vbsID() {
		return flags.vbsID;
	}

	public long kggID() {
		return flags.kggID();
	}

	public long projectID() {
		return flags.projectID;
	}

	public JobStatus status() {
		return flags.status;
	}

	public boolean stored() {
		return flags.stored;
	}

	public void updateStored() {
		if (!flags.stored) {
			updateFlags(flags -> flags.stored = true);
		}
	}

	public MSMJobDate currentDate() {
		MSMDates dates = this.dates;
		// Returns null while the date list has a pending delete request, even when info still
		// carries a current date.
		return dates != null && dates.isDeleteRequestRequired() ? null : info.getCurrentDate();
	}

	public String name() {
		return flags.name;
	}

	public String infoText() {
		// Built on the first call and again after an update replaced the info.
		if (this.infoText == null) {
			this.infoText = info.buildInfoText();
		}
		return this.infoText;
	}

	public long created() {
		return flags.created;
	}

	public boolean marked() {
		return flags.marked;
	}

	public void invalidateMark() {
		if (flags.marked) {
			updateFlags(flags -> flags.marked = false);
		}
	}

	public String finishDate() {
		return flags.finished;
	}

	public String lastSyncError() {
		SyncError error = flags.syncError;
		return error != null ? error.buildDisplayMessage() : null;
	}

	public boolean updateSyncError(SyncError error) {
		// Writes only when SyncError.changed reports a difference, and returns whether a write
		// happened.
		if (SyncError.changed(flags.syncError, error)) {
			updateFlags(flags -> flags.syncError = error);
			return true;
		}
		return false;
	}

	// specific state checks

	public boolean hasRemovalTimestamp() {
		// A removal time of zero or less counts as none set.
		return flags.removal > 0;
	}

	public long removalTimestamp() {
		return flags.removal;
	}

	public void setRemovalTimestamp() {
		updateFlags(flags -> flags.removal = System.currentTimeMillis());
	}

	public boolean isSyncRequired() {
		return flags.syncRequired;
	}

	public void setSyncRequired() {
		updateFlags(flags -> flags.syncRequired = true);
	}

	public boolean wasJSONUploaded() {
		return flags.jsonUploaded;
	}

	public boolean visible() {
		return !flags.hidden;
	}

	public void hide() {
		updateFlags(flags -> flags.hidden = true);
	}

	public boolean blocked() {
		// Jobs without kgg data are never blocked and have no block reason.
		return flags.kgg != null && flags.kgg.blocked;
	}

	public String blockReason() {
		return flags.kgg != null ? flags.kgg.status : null;
	}

	public void updateBlocking(boolean isBlocked, String reason) {
		// Jobs without kgg data get no flags write at all.
		if (flags.kgg != null) {
			updateFlags(flags -> {
				flags.kgg.blocked = isBlocked;
				flags.kgg.status = reason;
			});
		}
	}

	// hand back logic

	public boolean isHandBackFlagSet() {
		return flags.handBackFlag;
	}

	public String handBackComment() {
		return flags.handBack;
	}

	public void setHandBack(String comment) {
		// Marks the job finished and stores the hand-back comment; setRestart clears these again.
		updateFlags(flags -> {
			flags.status = JobStatus.FINISHED;
			flags.handBackFlag = true;
			flags.handBack = comment;
		});
	}

	// table column related data or functionality

	public MSMReach getReachData() {
		return reach;
	}

	public ReachStatus getReachStatus() {
		synchronized (this) {
			MSMReach reach = this.reach;
			// A job with no reach data reports SYNCHRONIZED.
			return reach != null ? reach.status() : ReachStatus.SYNCHRONIZED;
		}
	}

	public void updateReachData() {
		update(values -> {
			// Without reach data nothing is put, and JobDao.update then skips the query for the
			// empty values.
			if (reach != null) {
				put(values, REACH);
			}
		});
	}

	public int futileReachCount() {
		MSMReach reach = this.reach;
		return reach != null ? reach.count() : 0;
	}

	public void appendFutileReach(int questionID, int partID, String comment, List<CReachImage> images, Location location) {
		update(values -> {
			// The first futile reach creates the reach data.
			if (reach == null) {
				reach = new MSMReach(0);
			}
			reach.append(questionID, partID, comment, images, location);
			put(values, REACH);
		});
	}

	public MSMDates dateList() {
		return dates;
	}

	public void addNewDate(SimpleDate currentDate, SimpleTime currentTime, String notice) {
		// Only adds a date when there is a notice or both a date and a time. The list is changed
		// in memory only, and updateDateList persists it.
		if (Util.valid(notice) || (currentDate != null && currentTime != null)) {
			synchronized (this) {
				if (dates == null) {
					dates = new MSMDates(null);
				}
				dates.add(currentDate, currentTime, notice);
			}
		}
	}

	/**
	 * Changes the list in memory only; the pending delete request makes currentDate return null.
	 */
	public void notifyDeleteDateRequestRequired() {
		synchronized (this) {
			if (dates == null) {
				dates = new MSMDates(null);
			}
			dates.notifyDeleteRequestRequired();
		}
	}

	public void clearDateList() {
		// Checked once without the lock; the lambda reads dates again under the lock before
		// clearing.
		if (dates != null) {
			update(values -> {
				MSMDates dates = this.dates;
				if (dates != null) {
					dates.clear();
					put(values, DATES);
				}
			});
		}
	}

	public void updateDateList() {
		update(values -> {
			// a current date resets the stored flag
			if (currentDate() != null && flags.stored) {
				flags.stored = false;
				put(values, FLAGS);
			}
			put(values, DATES);
		});
	}

	/**
	 * Returns the result of the database write, which is false when info.append rejects the date
	 * and no column is put.
	 */
	public boolean appendNewDate(SimpleDate date, SimpleTime time) {
		return update(values -> {
			if (info.append(date, time)) {
				put(values, INFO);
			}
		});
	}

	public MSMJobInfo info() {
		return info;
	}

	/**
	 * Loads the scenario on first use, checking twice around the lock. It then applies the current
	 * info's mapper data and returns the scenario's data, or null when no scenario is stored.
	 */
	public MSMScenarioData data() {
		MSMScenario scenario = this.scenario;
		if (scenario == null) {
			synchronized (this) {
				if (this.scenario == null) {
					this.scenario = JobDao.INSTANCE.loadScenario(jobID());
				}
				scenario = this.scenario;
			}
		}
		if (scenario != null) {
			scenario.applyMapperData(info);
			return scenario.data;
		}
		return null;
	}

	public boolean scenarioLoaded() {
		return scenario != null;
	}

	public void unloadScenario() {
		// Kept while any owner holds the job, so work under a lock keeps its scenario.
		if (owner == null && scenario != null) {
			synchronized (this) {
				if (owner == null && scenario != null) {
					scenario = null;
				}
			}
		}
	}

	// appointment related

	public Date startDate() {
		return info.getCurrentStartDate();
	}

	public boolean hasStartDate(SimpleDate date) {
		return date != null && date.equals(info.getCurrentStartDate());
	}

	public boolean hasUserDateChanged() {
		// update sets a last user date only when it saw the user date change, and
		// removeUserDateInfo clears it, so a non-null value signals a recorded change.
		return info.getLastUserDate() != null;
	}

	public void removeUserDateInfo() {
		if (info.getLastUserDate() != null) {
			update(values -> {
				info.setLastUserDate(null);
				put(values, INFO);
			});
		}
	}

	// specific update functionality

	public void updateScenario() {
		// Writes whatever scenario is currently cached.
		update(values -> put(values, SCENARIO));
	}

	public void updateJSONUploaded(boolean jsonUploaded) {
		if (flags.jsonUploaded != jsonUploaded) {
			updateFlags(flags -> flags.jsonUploaded = jsonUploaded);
		}
	}

	@Override
	public void saveToContentValues(ContentValues values) {
		// A full row for insert: the job ID plus every column selected by ALL.
		DatabaseUtil.put(values, Column.JOB_ID, flags.jobID);
		put(values, ALL);
	}

	private void updateFlags(FlagOperation fop) {
		update(values -> {
			fop.modify(flags);
			put(values, FLAGS);
		});
	}

	/**
	 * Returns true only when JobDao.update reports a changed row; an operation that puts nothing
	 * leads to false.
	 */
	private boolean update(UpdateOperation uop) {
		synchronized (this) {
			if (this.values == null) {
				this.values = new ContentValues();
			} else {
				this.values.clear();
			}
			uop.onInsert(this.values);
			boolean updated = JobDao.INSTANCE.update(this.values, jobID());
			this.values.clear();
			return updated;
		}
	}

	/**
	 * For example, REACH | DATES (0x06) encodes only the reach and dates columns. Flags go through
	 * JobFlags.encode, while the other objects are handed to DatabaseUtil.put.
	 */
	private void put(ContentValues values, int flags) {
		if ((flags & FLAGS) != 0) {
			DatabaseUtil.put(values, Column.JOB_FLAGS, JobFlags.encode(this.flags));
		}
		if ((flags & REACH) != 0) {
			DatabaseUtil.put(values, Column.JOB_REACH, this.reach);
		}
		if ((flags & DATES) != 0) {
			DatabaseUtil.put(values, Column.JOB_DATES, this.dates);
		}
		if ((flags & INFO) != 0) {
			DatabaseUtil.put(values, Column.JOB_INFO, this.info);
		}
		if ((flags & SCENARIO) != 0) {
			DatabaseUtil.put(values, Column.JOB_SCENARIO, this.scenario);
		}
	}

	private interface FlagOperation {
		void modify(JobFlags flags);
	}

	private interface UpdateOperation {
		void onInsert(ContentValues values);
	}

	public enum Owner {
		APP, USER
	}

}
