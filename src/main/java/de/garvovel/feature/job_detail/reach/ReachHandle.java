/*
 * Uploads a job's pending reach data: first the JSON of items not yet sent, then each pending
 * image file. request queues the work, while update runs it on the calling thread and returns the
 * job's reach status. Both do nothing without network and login, or when the data is not
 * UPLOAD_REQUIRED. After any change the job's reach data is refreshed, and when the handle was
 * queued the whole job is fetched again.
 */
package de.garvovel.feature.job_detail.reach;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.feature.job_detail.reach.data.MSMReach;
import de.garvovel.feature.job_detail.reach.data.MSMReachImage;
import de.garvovel.feature.job_detail.reach.data.MSMReachItem;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.util.HashUtil;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.work.rest.MSMConfig;
import de.garvovel.msm2.work.rest.MSMEndpoint;
import de.garvovel.msm2.work.rest.job.JobGetHandle;
import de.garvovel.msm2.work.rest.job.JobJournal;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ----------------------------------------------------------------------------------------
// Class
// ----------------------------------------------------------------------------------------

public class ReachHandle extends RestTask {

	/**
	 * Passes true for sync, so a successful run also triggers JobGetHandle.update.
	 */
	public static void request( Job job ) {
		if ( MSMConfig.isNetworkAvailableWithLogin() ) {
			ReachHandle handle = create( job, true );

			if ( handle != null ) {
				enqueue( handle );
			}
		}
	}

	/**
	 * Returns the job's status even when nothing was sent, for example when offline.
	 */
	public static ReachStatus update( Job job ) {
		if ( MSMConfig.isNetworkAvailableWithLogin() ) {
			ReachHandle handle = create( job, false );

			if ( handle != null ) {
				handle.run();
			}
		}

		return job.getReachStatus();
	}

	/**
	 * Yields null for missing data, data not UPLOAD_REQUIRED, or a null item list; both callers
	 * then skip the upload.
	 */
	private static ReachHandle create( Job job, boolean fetch ) {
		MSMReach data = job.getReachData();

		if ( data != null && data.status() == ReachStatus.UPLOAD_REQUIRED ) {
			List<MSMReachItem> items = data.items();

			if ( items != null ) {
				return new ReachHandle( job, items, data.count(), fetch );
			}
		}

		return null;
	}

	public final Job job;
	/**
	 * Whether to fetch the job again after changes; true only for queued requests.
	 */
	public final boolean sync;
	/**
	 * Taken from data.count() and sent as the total in the JSON.
	 */
	public final int count;
	public final List<MSMReachItem> items;

	private ReachHandle( Job job, List<MSMReachItem> items, int count, boolean sync ) {
		this.job    = job;
		this.sync   = sync;
		this.count  = count;
		this.items  = items;
	}

	@Override
	protected void onRun() {
		// null when no item needs its JSON sent or building failed; image uploads still run either
		// way.
		JSONObject json = this.buildJson();

		boolean update = false;

		if ( json != null ) {
			final long id = this.job.jobID();

			this.send( MSMEndpoint.JOB_FUTILE_REACH, json, id );

			// Marks every item in the list, including those already sent earlier.
			if ( this.ok() ) {
				for ( MSMReachItem item : this.items ) {
					item.notifyJSONUploaded();
				}

				update = true;
			} else {
				this.printError();
			}
		}

		for ( MSMReachItem item : this.items ) {
			// Images of an item whose JSON is still flagged as pending stay pending, so a failed
			// JSON send holds back that item's photos.
			if ( item.isJsonUploadRequired() || item.images == null ) continue;

			for ( MSMReachImage image : item.images ) {
				if ( image.status() != ReachStatus.UPLOAD_REQUIRED ) continue;

				final File   file = image.localStorageFile();
				final String name = image.announcementName();

				final boolean exists = file.exists();

				if ( exists ) {
					this.send( MSMEndpoint.FILE_POST, file, name, this.job.jobID(), HashUtil.adler32( file ) );
				} else {
					JobJournal.futileReachImageDoesNotExist( this.job.jobID(), name );
				}

				// A missing file is journaled and marked done so it is not retried on every run;
				// an existing file is deleted only after its send succeeded.
				if ( this.ok() || !exists ) {
					if ( exists ) FileUtil.delete( file );

					image.notifyUploadSuccessful();
					update = true;
				}
			}
		}

		if ( update ) {
			this.job.updateReachData();

			if ( this.sync ) {
				JobGetHandle.update( this.job.jobID() );
			}
		}
	}

	/**
	 * With two pending items and count 3 this gives
	 * {"vergeblicheAnfahrten":{"vergeblicheAnfahrt":3,"vergeblicheAnfahrtInfo":[item1,item2]}}. A
	 * JSONException falls through to null, so no JSON is sent.
	 */
	private JSONObject buildJson() {
		try {
			final JSONArray array = new JSONArray();

			for ( MSMReachItem item : this.items ) {
				if ( item.isJsonUploadRequired() ) {
					array.put( item.toUploadJSON() );
				}
			}

			if ( array.length() > 0 ) {
				return new JSONObject().put( "vergeblicheAnfahrten", new JSONObject()
					.put( "vergeblicheAnfahrt"    , this.count )
					.put( "vergeblicheAnfahrtInfo", array      )
				);
			}
		} catch ( JSONException e ) {
		}

		return null;
	}
}
