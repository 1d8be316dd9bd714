/*
 * Downloads one file from the server into a local file in a background rest task. The device-id
 * request saves an asset archive as archive.zip in the asset directory; the DocumentItem request
 * saves to the item's file and fetches it by the item's uri. requestStream picks the endpoint
 * depending on whether url is set. onRun copies the response stream into the file and sets
 * success, which the listener reads through successful and getFile after the run.
 */
package de.garvovel.feature.job.asset.task;

import de.garvovel.base.sys.rest.RestBuffer;
import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.feature.job.asset.document.DocumentItem;
import de.garvovel.msm2.util.file.MSMFile;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class AssetHandle extends RestTask {

	// region: Fields

	private final long deviceID;
	private final String url;

	private final File file;
	private boolean success;

	// endregion

	// region: Constructors

	private AssetHandle(File file, String url, long deviceID) {
		this.file = file;
		this.url = url;
		this.deviceID = deviceID;
	}

	// endregion

	// region: Requests

	public static void request(long deviceID, WorkHandle.Listener listener) {
		File file = new File(MSMFile.assetDirectory(), "archive.zip");
		AssetHandle instance = new AssetHandle(file, null, deviceID);
		enqueue(instance, listener);
	}

	public static void request(DocumentItem item, WorkHandle.Listener listener) {
		AssetHandle instance = new AssetHandle(item.file, item.uri, 0);
		enqueue(instance, listener);
	}

	// endregion

	// region: Data

	public boolean successful() {
		return success;
	}

	public File getFile() {
		return file;
	}

	// endregion

	// region: Callbacks

	@Override
	protected void onRun() {
		requestStream(stream -> {
			OutputStream output = getOutput(file);
			if (output != null) {
				try {
					long written = RestBuffer.getThreadLocal().write(stream, output);
					// Success needs at least one written byte; an empty body leaves success false
					// and the opened file empty.
					if (written > 0) {
						success = true;
					}
				} catch (IOException e) {
					// A failed copy records the message and removes the partly written file; the
					// finally block closes the output in every case.
					error(e.getMessage());
					file.delete();
				} finally {
					Util.close(output);
				}
			}
		});
	}

	// endregion

	// region: Requests

	private void requestStream(StreamHandler handler) {
		// With no target file nothing is requested, the handler never runs, and success stays
		// false.
		if (file == null) {
			return;
		}

		// A valid url selects the file download, which is the DocumentItem form; otherwise the
		// deviceID is sent, so the device form relies on url being null.
		if (Util.valid(url)) {
			requestStream(MSMEndpoint.FILE_DOWNLOAD, handler, url);
		} else {
			requestStream(MSMEndpoint.ASSET_DOWNLOAD, handler, deviceID);
		}
	}

	// endregion

	// region: IO

	private OutputStream getOutput(File file) {
		if (file == null) {
			return null;
		}

		try {
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, the error is recorded and onRun skips reading the
			// stream.
			error(e);
			return null;
		}
	}

	// endregion

}
