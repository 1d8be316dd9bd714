/*
 * Drives the job document dialog. show takes the job id from the test screen in TEST mode and from
 * the session otherwise, opens the AssetDialog in its progress state and starts a
 * DocumentDownload. The result comes back through SyncHandler.ui to onDocumentReady, which lists
 * the items or shows a message. Picking an item calls open, which downloads the item with an
 * AssetHandle and passes the saved file to AssetPicker.open. The static jobID keeps the last job
 * shown across calls.
 */
package de.garvovel.feature.job.asset.document;

import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.ui.UISession;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.FeatureDialog;
import de.garvovel.feature.job.asset.AssetPicker;
import de.garvovel.feature.job.asset.dialog.AssetDialog;
import de.garvovel.feature.job.asset.task.AssetHandle;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.detail.test.groups.features.TDocuments;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.file.MSMFile;
import de.garvovel.msm2.work.rest.MSMError;

public class DocumentPicker {

	// region: Fields

	private static long jobID;

	// endregion

	// region: Show

	public static void show() {
		long jobID;
		if (UIUtil.getMode() == CMode.TEST) {
			jobID = TDocuments.getSelectedJobID();
		} else {
			jobID = UISession.jobID();
		}

		// A job id of zero or below means no job is selected, so nothing is shown.
		if (jobID <= 0) {
			return;
		}

		// Temporary files are cleaned up only when another job is shown; opening the same job
		// again keeps them.
		if (DocumentPicker.jobID != jobID) {
			DocumentPicker.jobID = jobID;
			MSMFile.cleanupTemporaryFiles();
		}

		// The job switch and cleanup above still happen when the device is offline, because this
		// check comes after them.
		if (!NetworkUtil.isNetworkAvailable()) {
			MSMAlert.NETWORK_REQUIRED.show();
			return;
		}

		AssetDialog dialog = showDialog();
		if (dialog == null) {
			return;
		}

		dialog.setMainTitle(R.string.asset_title_job);
		dialog.showProgress();
		// The worker's callback is passed through SyncHandler.ui before it touches the dialog.
		DocumentDownload.request(jobID, worker -> SyncHandler
				.ui(() -> onDocumentReady(dialog, (DocumentDownload) worker)));
	}

	// endregion

	// region: Callbacks

	private static void onDocumentReady(AssetDialog dialog, DocumentDownload worker) {
		// The dialog may have been closed while the request ran; in that case the result is
		// dropped.
		if (!dialog.isShowing()) {
			return;
		}

		// An empty list stands for both a failed request and a job with no documents; the MSMError
		// user info decides which message is shown.
		if (worker.items.isEmpty()) {
			String info = MSMError.getUserInfo(worker);
			if (Util.valid(info)) {
				dialog.showMessage(Util.string(R.string.asset_error, info), false);
			} else {
				dialog.showMessage(R.string.asset_no_documents, false);
			}
		} else {
			dialog.showFiles(worker.items);
		}
	}

	public static void open(DocumentItem item) {
		AssetDialog dialog = showDialog();
		if (dialog == null) {
			return;
		}

		if (NetworkUtil.isNetworkAvailable()) {
			dialog.showProgress();
			AssetHandle.request(item, worker -> SyncHandler.ui(() -> onDownloadReady(dialog, (AssetHandle) worker)));
		} else {
			dialog.showMessage(R.string.asset_error_no_internet, false);
		}
	}

	private static void onDownloadReady(AssetDialog dialog, AssetHandle handle) {
		if (!dialog.isShowing()) {
			return;
		}

		if (handle.successful()) {
			dialog.hideProgress();
			AssetPicker.open(handle.getFile());
		} else {
			// The base text gets a blank line and the detail in parentheses, taking the MSMError
			// user info first and the handle's own error only if there is no such info.
			String error = Util.string(R.string.asset_no_file);
			String info = MSMError.getUserInfo(handle);
			if (Util.valid(info)) {
				error += "\n\n(" + info + ")";
			} else if (handle.hasError()) {
				error += "\n\n(" + handle.getError() + ")";
			}

			dialog.showMessage(error, true);
		}
	}

	// endregion

	// region: Dialog

	private static AssetDialog showDialog() {
		return FeatureDialog.getInstance(AssetDialog.class, true);
	}

	// endregion

}
