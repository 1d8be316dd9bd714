/*
 * Upload state shared by reach data and its images.
 */
package de.garvovel.feature.job_detail.reach;

public enum ReachStatus {
	UPLOAD_REQUIRED,
	SYNCHRONIZED,
}
