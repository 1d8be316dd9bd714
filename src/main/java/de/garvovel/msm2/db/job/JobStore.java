/*
 * Keeps an in-memory cache of all jobs, loaded from JobDao on first use, and answers lookups,
 * counts and filtered lists against it while holding a lock on the store. Selectors decide which
 * jobs match; StateSelector combines a status set, visibility and an optional stored filter.
 * Callers pass a list to reuse, which is cleared and refilled, or null to get a new one. delete
 * and reset remove single jobs or the whole cache. Two stored timestamps record the last local
 * database change and the newest job update seen from the API.
 */
package de.garvovel.msm2.db.job;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.LongProperty;
import de.garvovel.msm2.util.file.MSMFile;
import de.garvovel.msm2.work.data.MSMJobInfo;

import java.util.ArrayList;
import java.util.List;

public final class JobStore {

	public interface Selector {
		boolean matches(Job job);
	}

	public static final JobStore INSTANCE = new JobStore();

	/**
	 * Number of jobs with a loaded scenario at which unlockForUser asks jobs to release their
	 * scenarios.
	 */
	private static final int SCENARIO_MEMORY_THRESHOLD = 4;

	public static final Selector SELECT_ALL = job -> true;

	/**
	 * Productive, visible jobs that are not stored.
	 */
	public static final StateSelector SELECT_OVERVIEW = new StateSelector(false, JobStatus.STATES_PRODUCTIVE);

	/**
	 * Productive, visible jobs that are stored.
	 */
	public static final StateSelector SELECT_STORED = new StateSelector(true, JobStatus.STATES_PRODUCTIVE);

	public static final StateSelector SELECT_PRODUCTIVE = new StateSelector(JobStatus.STATES_PRODUCTIVE);

	public static final StateSelector SELECT_FINISHED = new StateSelector(JobStatus.STATES_FINISHED);

	/**
	 * Matches jobs whose name contains the fixed test phrase; jobs with an invalid name never
	 * match.
	 */
	public static final Selector SELECT_TEST = job -> Util.valid(job.name()) && job.name().contains("Interner Testauftrag");

	private static final LongProperty DB_LAST_JOB_UPDATE = new LongProperty(PropertyKey.DB_LAST_JOB_UPDATE, 0L);

	private static final LongProperty API_LAST_JOB_UPDATE = new LongProperty(PropertyKey.API_LAST_JOB_UPDATE, 0L);

	private List<Job> jobs;

	/** Returns the last job database update in ms. */
	public static long lastDatabaseUpdate() {
		return DB_LAST_JOB_UPDATE.get();
	}

	/** Stores the last job database update in ms. */
	public static void notifyJobsUpdated() {
		DB_LAST_JOB_UPDATE.set(System.currentTimeMillis());
	}

	/** Returns the last job update from API in ms. */
	public static long lastJobUpdate() {
		return API_LAST_JOB_UPDATE.get();
	}

	public static void onUpdatedFromAPI(MSMJobInfo job) {
		long update = job.getTimestamp();
		// Keeps only the newest timestamp, e.g. stored 1200 and incoming 900 leaves 1200, while
		// incoming 1500 replaces it.
		if (update > lastJobUpdate()) {
            API_LAST_JOB_UPDATE.set(update);
		}
	}

	public boolean insert(Job job) {
		synchronized (this) {
			// Loads the cache first so the new job joins the full list; returns false if loading
			// fails.
			return initialize() && jobs.add(job);
		}
	}

	public void delete(Job job) {
		if (UIDebugUtil.isTester()) {
            Logger.info(this, "delete job from device [" + job.jobID() + "] [" + job.status() + "]");
		}
		// Removes the files and database row before the cache entry, then records the time of the
		// database change.
		MSMFile.deleteJobDirectories(job.jobID());
		JobDao.INSTANCE.delete(job);
		job.onDeleted();
		synchronized (this) {
			if (jobs != null) {
				jobs.remove(job);
			}
		}
		notifyJobsUpdated();
	}

	public void reset() {
		// reset timestamps
		DB_LAST_JOB_UPDATE.unload();
		API_LAST_JOB_UPDATE.unload();
		// reset cache
		synchronized (this) {
			if (jobs != null) {
				jobs.clear();
				jobs = null;
			}
		}
	}

	public boolean isSyncing(Job job) {
		// Requires both the uploaded flag and SYNCING; a job in SYNCING whose JSON was not
		// uploaded returns false.
		return job != null && job.wasJSONUploaded() && job.status() == JobStatus.SYNCING;
	}

	public int countTestJobs() {
		return count(SELECT_TEST);
	}

	public int count(Selector selector) {
		int count = 0;
		synchronized (this) {
			if (initialize()) {
				for (Job job : jobs) {
					if (selector.matches(job)) {
						count++;
					}
				}
			}
		}
		return count;
	}

	public Job get(long jobID) {
		return get(job -> job.jobID() == jobID);
	}

	/**
	 * Returns the first match in cache order, or null when none matches or the cache cannot be
	 * loaded.
	 */
	public Job get(Selector selector) {
		Job result = null;
		synchronized (this) {
			if (initialize()) {
				for (Job job : jobs) {
					if (selector.matches(job)) {
						result = job;
						break;
					}
				}
			}
		}
		return result;
	}

	public List<Job> getProductive(List<Job> copy) {
		return get(copy, SELECT_PRODUCTIVE);
	}

	public List<Job> getOverview(List<Job> copy) {
		return get(copy, SELECT_OVERVIEW);
	}

	public List<Job> getStored(List<Job> copy) {
		return get(copy, SELECT_STORED);
	}

	public List<Job> getFinished(List<Job> copy) {
		return get(copy, SELECT_FINISHED);
	}

	public List<Job> getTestJobs(List<Job> copy) {
		return get(copy, SELECT_TEST);
	}

	/**
	 * copy must not be null; it is cleared even when loading the cache fails.
	 */
	public void getAll(List<Job> copy) {
		copy.clear();
		synchronized (this) {
			if (initialize()) {
				copy.addAll(jobs);
			}
		}
	}

	public List<Job> get(List<Job> copy, Selector selector) {
		copy = clear(copy);
		synchronized (this) {
			if (initialize()) {
				for (Job job : jobs) {
					if (selector.matches(job)) {
						copy.add(job);
					}
				}
			}
		}
		return copy;
	}

	public List<Long> getJobIDS() {
		return getJobIDS(null, SELECT_ALL);
	}

	public List<Long> getProductiveJobIDs() {
		return getJobIDS(null, SELECT_PRODUCTIVE);
	}

	public List<Long> getJobIDS(List<Long> copy, Selector selector) {
		copy = clear(copy);
		synchronized (this) {
			if (initialize()) {
				for (Job job : jobs) {
					if (selector.matches(job)) {
						copy.add(job.jobID());
					}
				}
			}
		}
		return copy;
	}

	public List<Long> getProductiveProjectIDs(List<Long> copy) {
		return getProjectIDS(copy, SELECT_PRODUCTIVE);
	}

	private List<Long> getProjectIDS(List<Long> copy, Selector selector) {
		copy = clear(copy);
		synchronized (this) {
			if (initialize()) {
				for (Job job : jobs) {
					if (selector.matches(job)) {
						// Skips project ids already collected, so each project appears once even
						// with several matching jobs.
						if (!copy.contains(job.projectID())) {
							copy.add(job.projectID());
						}
					}
				}
			}
		}
		return copy;
	}

	public boolean lock(Job job, Job.Owner owner) {
		return job != null && job.lock(owner);
	}

	public void unlock(Job job, Job.Owner owner) {
		if (job != null) {
			job.unlock(owner);
		}
	}

	public void unlockForUser() {
		// Works only on a cache that is already loaded; with no cache it does nothing and does not
		// trigger loading.
		synchronized (this) {
			if (jobs != null) {
				int size = 0;
				for (Job job : jobs) {
					if (job.scenarioLoaded()) {
						size++;
					}
				}
				// With 4 or more loaded scenarios each job's unlockForUser gets true; with 3 it
				// gets false.
				boolean unloadScenario = size >= SCENARIO_MEMORY_THRESHOLD;
				if (unloadScenario) {
					Logger.info(this, "try to unload scenarios (in memory: " + size + ")");
				}
				for (Job job : jobs) {
					job.unlockForUser(unloadScenario);
				}
			}
		}
	}

	/**
	 * Callers hold the store lock. A null result from JobDao leaves the cache unset, so the next
	 * call tries to load again.
	 */
	private boolean initialize() {
		if (jobs == null) {
			jobs = JobDao.INSTANCE.getAll();
		}
		return (jobs != null);
	}

	/**
	 * Reuses the caller's list when given and otherwise creates one, so results never come back
	 * null.
	 */
	private static <T> List<T> clear(List<T> copy) {
		if (copy != null) {
			copy.clear();
		} else {
			copy = new ArrayList<>();
		}
		return copy;
	}

	public static class StateSelector implements Selector {

		private final JobStatus[] states;
		/**
		 * Null means the stored flag is not checked.
		 */
		private final Boolean stored;

		public StateSelector(JobStatus... states) {
			this(null, states);
		}

		public StateSelector(Boolean stored, JobStatus... states) {
			this.stored = stored;
			this.states = states;
		}

		@Override
		public boolean matches(Job job) {
			return contains(job.status(), states)
					&& job.visible()
					&& (this.stored == null || this.stored.booleanValue() == job.stored());
		}

		/**
		 * A null or empty state array matches every status. Comparison is by identity, which is
		 * sufficient for enum constants.
		 */
		private static boolean contains(Object check, Object[] array) {
			if (array != null && array.length > 0) {
				for (Object ref : array) {
					if (ref == check) {
						return true;
					}
				}
			} else {
				return true;
			}
			return false;
		}

	}

}
