/*
 * Image kinds stored by ordinal; unrecognised stored values parse as UNKNOWN via Util.get.
 */
package de.garvovel.msm2.db.to;

import de.garvovel.base.sys.util.Util;

public enum JobImageType {

	UNKNOWN, 
	GALLERY,
	SIGNATURE, 
	FUTILE_REACH, 
	QK;
	
	/** parse from ordinal */ 
	
	public static JobImageType parse(int id) {
		return Util.get(values(), id, UNKNOWN);
	}
	
}
