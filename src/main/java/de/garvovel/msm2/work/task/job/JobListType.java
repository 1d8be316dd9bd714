/*
 * Names the three job lists and maps each to its controller's list context; OVERVIEW and STORED
 * share one controller type, FINISHED has its own.
 */
package de.garvovel.msm2.work.task.job;

import de.garvovel.msm2.gui.context.job.JobListContext;
import de.garvovel.msm2.gui.controller.JobListController;
import de.garvovel.msm2.gui.controller.JobsFinishedController;

public enum JobListType
{
	//########################################################################
	// Types
	
	OVERVIEW,
	STORED,
	FINISHED;
	
	
	
	//########################################################################
	// Functions
	
	public static JobListContext context( JobListType type )
	{
		if( type != null ) {
			switch( type ) {
			case OVERVIEW : return JobListController.OVERVIEW.context;
			case STORED   : return JobListController.STORED.context;
			case FINISHED : return JobsFinishedController.INSTANCE.context;
			}
		}
		// Only a null type reaches here, and it yields no context.
		return null;
	}
}
