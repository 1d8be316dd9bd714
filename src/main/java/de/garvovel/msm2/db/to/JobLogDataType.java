package de.garvovel.msm2.db.to;

import de.garvovel.base.sys.util.Util;

/**
 * Ordinals are persisted in the log data type column, so the order must not change.
 */
public enum JobLogDataType {

	NO_DATA,
	
	/** defines in which way the field is interpreted: 0 - no data; 1 - raw scenario data; 2 - one/multiple groups; 3 - job info **/
	SCENARIO_DATA,
	GROUP,
	JOB_INFO;
	
	/** parse from ordinal */ 
	
	public static JobLogDataType parse(int id) {
		return Util.get(values(), id, NO_DATA);
	}
	
	/**
	 * null is stored as NO_DATA, ordinal 0.
	 */
	public static int ordinal(JobLogDataType dataType) {
		if (dataType == null) {
			dataType = NO_DATA;
		}
		return dataType.ordinal();
	}
	
}
