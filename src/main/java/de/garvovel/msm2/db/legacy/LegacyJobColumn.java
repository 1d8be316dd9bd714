/*
 * Names the columns of the legacy job table and builds the SELECT that reads them in declaration
 * order. COLUMN_LIST is assembled once from each constant's key, so the result columns of
 * selectStatement line up with the constant ordinals that LegacyJobCursor uses as column indexes.
 */
package de.garvovel.msm2.db.legacy;

public enum LegacyJobColumn {

	JOB_ID("job_id"), 
	JOB_PROJECT_ID("project_id"),
	JOB_STATUS("status"), 
	STORED("stored"), 
	NAME("name"), 
	CREATED("created"), 
	MARKED("marked"), 
	REMOVAL_TIMESTAMP("removal_timestamp"), 
	SYNC_REQUIRED("sync_required"), 
	JSON_UPLOADED("json_uploaded"), 
	HAND_BACK_FLAG("hand_back_flag"), 
	HAND_BACK_COMMENT("hand_back_comment"), 
	FUTILE_REACH("futile_reach"), 
	NEW_DATES("new_dates"), 
	JOB_INFO("job_info"),
	SCENARIO("scenario");
	
	/**
	 * Keys of every constant joined by ", " in declaration order, for example "job_id, project_id,
	 * status, ...".
	 */
	public static final String COLUMN_LIST;
	
	public final String key;
	
	static {
		StringBuilder queryBuilder = new StringBuilder();
		for (LegacyJobColumn column : values()) {
			if (queryBuilder.length() > 0) {
				queryBuilder.append(", ");
			}
			queryBuilder.append(column.key);
		}
		COLUMN_LIST = queryBuilder.toString();
	}

	private LegacyJobColumn(String key) {
		this.key = key;
	}
	
	/**
	 * With table "jobs" and jobID 7 this yields "SELECT job_id, project_id, ..., scenario FROM
	 * jobs WHERE job_id = 7;", with the table name and id appended as given.
	 */
	public static String selectStatement(String tableName, long jobID) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ").append(COLUMN_LIST);
		queryBuilder.append(" FROM ").append(tableName);
		queryBuilder.append(" WHERE ").append(JOB_ID.key).append(" = ").append(jobID).append(";");
		return queryBuilder.toString();
	}
}
