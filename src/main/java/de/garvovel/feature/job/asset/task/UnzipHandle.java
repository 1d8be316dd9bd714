/*
 * Unpacks a zip archive into a target directory as FILE-type background work, using the
 * thread-local RestBuffer's byte array as its copy buffer. The listener checks successful
 * afterwards.
 */
package de.garvovel.feature.job.asset.task;

import de.garvovel.base.sys.rest.RestBuffer;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.msm2.util.ZipUtil;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;

public final class UnzipHandle extends WorkHandle {

	// region: Fields

	public final File archive;
	public final File path;

	private boolean success;

	// endregion

	// region: Constructor

	private UnzipHandle(File archive, File path) {
		this.archive = archive;
		this.path = path;
	}

	// endregion

	// region: Request

	public static void request(File archive, File path, Listener listener) {
		UnzipHandle instance = new UnzipHandle(archive, path);
		enqueue(WorkType.FILE, instance, listener);
	}

	// endregion

	// region: Data

	public boolean successful() {
		return success;
	}

	// endregion

	// region: Callbacks

	@Override
	protected void onRun() {
		// The archive is deleted only after a successful unzip; on failure it is kept and success
		// stays false.
		if (ZipUtil.unzip(archive, path, RestBuffer.getThreadLocal().bytes)) {
			FileUtil.delete(archive);
			success = true;
		}
	}

	// endregion

}
