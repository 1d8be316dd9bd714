/*
 * Keeps one cached JobListHandle per JobListType, indexed by enum ordinal, and rebuilds a handle
 * when the job store reports a newer database change. update() does nothing unless a session is
 * logged in; it reads the store's last update time once and hands that same timestamp to every
 * type. Writes to the handle array take its lock, while getHandle reads without it.
 */
package de.garvovel.msm2.work.task.job;

import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.widget.job_list.data.JobListBuilder;
import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class JobListUpdater
{
	//########################################################################
	// Constants
	
	public static final JobListUpdater INSTANCE = new JobListUpdater();
	
	
	
	//########################################################################
	// Fields
	
	private final JobListHandle handles[] = { JobListHandle.EMPTY, JobListHandle.EMPTY, JobListHandle.EMPTY };
	/**
	 * The one list handed to every store query in getJobListItems.
	 */
	private final List<Job> jobs = new ArrayList<>( 32 );
	
	
	
	//########################################################################
	// Access
	
	public JobListHandle getHandle( JobListType type ) {
		return type != null ? this.handles[ type.ordinal() ] : null;
	}
	
	public void clear()
	{
		synchronized( this.handles ) {
			Arrays.fill( this.handles, JobListHandle.EMPTY );
		}
	}
	
	
	
	//########################################################################
	// Update
	
	public void update()
	{
		if( SessionManager.INSTANCE.isLoggedIn() )
		{
			long timestamp = JobStore.lastDatabaseUpdate();
			for( JobListType type : JobListType.values() ) {
				update( type, timestamp );
			}
		}
	}
	
	private void update( JobListType type, long timestamp )
	{
		JobListHandle handle = getHandle( type );
		// Rebuild only when the store is newer: a handle built at 500 is kept while the store
		// still reports 500. After clear(), the EMPTY handle's timestamp of zero lets any positive
		// timestamp rebuild.
		if( handle == null || timestamp > handle.timestamp )
		{
			handle = new JobListHandle( getJobListItems( type ), timestamp );
			synchronized( this.handles ) {
				this.handles[ type.ordinal() ] = handle;
			}
		}
	}
	
	private List<JobListItem> getJobListItems( JobListType type )
	{
		@SuppressWarnings( "hiding" ) final JobListBuilder builder = JobListBuilder.INSTANCE;
		@SuppressWarnings( "hiding" ) final JobStore store = JobStore.INSTANCE;
		final List<Job> jobs = this.jobs;
		switch( type )
		{
		case OVERVIEW : return builder.build( store.getOverview( jobs ), type );
		case STORED   : return builder.build( store.getStored( jobs ), type );
		case FINISHED : return builder.build( store.getFinished( jobs ), type );
		}
		throw new IncompatibleClassChangeError();
	}
}
