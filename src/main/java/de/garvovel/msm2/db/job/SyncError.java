/*
 * Describes a synchronization failure for display, built either from a server error JSON or from a
 * failed REST task. parse keeps only errors with a usable message and first user info entry and
 * marks them DISPLAY_MESSAGE. build takes the task's raw error text with DEFAULT_STATUS. changed
 * compares two errors so a caller can tell whether the shown error differs.
 */
package de.garvovel.msm2.db.job;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.work.rest.MSMError;

public class SyncError {

	public static final int DEFAULT_STATUS = 0;
	public static final int DISPLAY_MESSAGE = 1;

	public int code;
	public int status;
	public String process;
	public String text;

	public String buildDisplayMessage() {
		String message;
		// Adds the HTTP line only for a nonzero code, e.g. code 404 gives process, "(HTTP 404)"
		// and text on three lines.
		if (code != 0) {
			message = process + "\n" + "(HTTP " + code + ")" + "\n" + text;
		} else {
			message = process + "\n" + text;
		}
		return message;
	}

	public static SyncError parse(String process, String json) {
		if (Util.valid(process) && Util.valid(json)) {
			MSMError error = MSMError.parse(json);
			// Rejects codes of 0 or below and 200, and needs a valid message plus a valid first
			// user info entry.
			if (error != null && error.code > 0 && error.code != 200 && Util.valid(error.nachricht) && error.benutzerInfo != null && error.benutzerInfo.length > 0 && Util.valid(error.benutzerInfo[0])) {
				SyncError err = new SyncError();
				err.code = error.code;
				err.status = SyncError.DISPLAY_MESSAGE;
				err.process = process;
				err.text = error.nachricht + ": " + error.benutzerInfo[0];
				return err;
			}
		}
		return null;
	}

	public static SyncError build(String process, RestTask task) {
		int code = task.code();
		// A 200 response or a task without an error gives null.
		if (Util.valid(process) && code != 200 && task.hasError()) {
			SyncError err = new SyncError();
			err.code = task.code();
			err.status = SyncError.DEFAULT_STATUS;
			err.process = process;
			err.text = task.getError();
			return err;
		}
		return null;
	}

	public static boolean changed(SyncError a, SyncError b) {
		boolean changed = false;
		if (a == null && b == null) {
			return false;
		} else if (a != null && b == null) {
			return true;
		} else if (a == null && b != null) {
			return true;
		} else {
			// status is not compared, so two errors that differ only in status count as unchanged.
			changed = a.code != b.code ? true : changed;
			changed = Util.changed(a.process, b.process) ? true : changed;
			changed = Util.changed(a.text, b.text) ? true : changed;
		}
		return changed;
	}

}
