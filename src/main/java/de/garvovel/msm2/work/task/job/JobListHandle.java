/*
 * Holds a snapshot of job list rows with the database timestamp it was built from, and counts the
 * rows flagged primary; a null item list gives a count of zero.
 */
package de.garvovel.msm2.work.task.job;

import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;

import java.util.List;

public class JobListHandle
{
	/**
	 * Shared placeholder with timestamp zero, so any later positive database timestamp replaces
	 * it.
	 */
	public static JobListHandle EMPTY = new JobListHandle( null, 0 );
	
	
	
	//########################################################################
	// Fields
	
	public final List<JobListItem> items;
	public final long timestamp;
	public final int count;
	
	
	
	//########################################################################
	// Construction
	
	protected JobListHandle( List<JobListItem> items, long timestamp )
	{
		this.items = items;
		this.timestamp = timestamp;
		
		int count = 0;
		if( items != null ) {
			for( JobListItem item : items ) {
				if( item.primary() ) ++count;
			}
		}
		this.count = count;
	}
}
