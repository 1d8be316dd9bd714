/*
 * Lets the user browse files that belong to a device: the source device of the current scenario,
 * or the device selected in test mode. show lists files already unzipped into the asset directory.
 * Failing that, when a network is available, it opens the dialog in progress state, downloads an
 * archive through AssetHandle, unzips it next to the archive through UnzipHandle and then lists
 * the result. Each callback runs on the UI thread and does nothing once the dialog has closed.
 * Choosing an item opens the local file with a view intent, or hands a DocumentItem without a
 * local file to DocumentPicker.
 */
package de.garvovel.feature.job.asset;

import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.FeatureDialog;
import de.garvovel.feature.job.asset.dialog.AssetDialog;
import de.garvovel.feature.job.asset.document.DocumentItem;
import de.garvovel.feature.job.asset.document.DocumentPicker;
import de.garvovel.feature.job.asset.task.AssetHandle;
import de.garvovel.feature.job.asset.task.UnzipHandle;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.detail.test.groups.features.TDocuments;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.IntentUtil;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.util.file.MSMFile;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.rest.MSMError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AssetPicker
{
	/**
	 * The device whose files are currently kept; it starts at 0, so the first show with a valid ID
	 * also cleans up temporary files.
	 */
	private static long deviceID;

	// ################################################################################
	// # calls                                                                        #
	// ################################################################################

	public static void open(Item item)
	{
		if (item != null)
		{
			// An item whose file is missing and which is not a DocumentItem is ignored.
			if (item.file.exists())
			{
				open(item.file);
			}
			else if (item instanceof DocumentItem)
			{
				DocumentPicker.open((DocumentItem) item);
			}
		}
	}

	public static void open(File file)
	{
		if (file != null && file.exists())
		{
			// When no app takes the view intent, a message naming the file extension is shown with
			// its back button. This happens only if the dialog already exists, because create is
			// false here.
			if (!IntentUtil.startViewIntent(file))
			{
				AssetDialog dialog = getDialog(false);

				if (dialog != null)
				{
					dialog.showMessage(Util.string(R.string.asset_info_no_app, FileUtil.getExtension(file.getName())), true);
				}
			}
		}
	}

	public static void show()
	{
		// This local shadows the static field, which is updated explicitly below.
		long deviceID;

		if (UIUtil.getMode() == CMode.TEST)
		{
			deviceID = TDocuments.getSelectedDeviceID();
		}
		else
		{
			MSMScenarioData data = UIUtil.getScenarioData();

			// Without scenario data the ID stays 0, and the no-device error is shown.
			deviceID = data != null ? data.sourceDeviceID() : 0;
		}

		if (deviceID > 0)
		{
			// files of a previously shown device are discarded
			if (AssetPicker.deviceID != deviceID)
			{
				AssetPicker.deviceID = deviceID;

				MSMFile.cleanupTemporaryFiles();
			}

			// Files unzipped by an earlier download for this device are listed straight away,
			// without any network request.
			List<Item> list = getUnzippedFiles();

			if (list != null)
			{
				AssetDialog dialog = getDialog(true);

				if (dialog != null)
				{
					dialog.setMainTitle(R.string.asset_title_device);
					dialog.showFiles(list);
				}
			}
			else if (NetworkUtil.isNetworkAvailable())
			{
				AssetDialog dialog = getDialog(true);

				if (dialog != null)
				{
					dialog.setMainTitle(R.string.asset_title_device);
					dialog.showProgress();

					// The download result arrives off the UI thread and is posted back with
					// SyncHandler.ui before it touches the dialog.
					AssetHandle.request(deviceID, handle -> SyncHandler.ui(() -> onDownloadFinished(dialog, (AssetHandle) handle)));
				}
			}
			else
			{
				MSMAlert.NETWORK_REQUIRED.show();
			}
		}
		else
		{
			MSMAlert.showError(R.string.asset_error_no_device_id);
		}
	}

	// ################################################################################
	// # util                                                                         #
	// ################################################################################

	private static void onDownloadFinished(AssetDialog dialog, AssetHandle handle)
	{
		// Results that arrive after the dialog was closed are dropped.
		if (dialog.isShowing())
		{
			if (handle.successful())
			{
				File file = handle.getFile();

				// Extracts into the archive's own folder; the archive itself is later left out of
				// the list by its .zip suffix.
				UnzipHandle.request(file, file.getParentFile(), handle2 -> SyncHandler.ui(() -> onUnzipFinished(dialog, (UnzipHandle) handle2)));
			}
			else
			{
				String message = Util.string(R.string.asset_error_no_archive);
				String extra = MSMError.getUserInfo(handle);

				// Server detail, when present, is appended in parentheses after a blank line.
				dialog.showMessage(Util.valid(extra) ? message + "\n\n(" + extra + ")" : message, false);
			}
		}
	}

	private static void onUnzipFinished(AssetDialog dialog, UnzipHandle handle)
	{
		if (dialog.isShowing())
		{
			if (handle.successful())
			{
				List<Item> items = getUnzippedFiles();

				if (items != null)
				{
					dialog.showFiles(items);
				}
				else
				{
					dialog.showMessage(R.string.asset_error_empty_archive, false);
				}
			}
			else
			{
				dialog.showMessage(R.string.asset_error_unzip_failed, false);
			}
		}
	}

	private static AssetDialog getDialog(boolean create)
	{
		return FeatureDialog.getInstance(AssetDialog.class, create);
	}

	private static List<Item> getUnzippedFiles()
	{
		// File.listFiles returns null when the path is not a readable directory. Directories and
		// .zip files are skipped, and null is returned when nothing remains, which callers read as
		// "nothing unzipped yet".
		File[] files = MSMFile.assetDirectory().listFiles();

		if (files != null && files.length > 0)
		{
			List<Item> list = new ArrayList<>(files.length);

			for (File file : files)
			{
				if (file.isFile() && !file.getName().endsWith(".zip"))
				{
					list.add(new Item(file, file.getName()));
				}
			}

			if (!list.isEmpty())
			{
				return list;
			}
		}

		return null;
	}

	// ################################################################################
	// # item                                                                         #
	// ################################################################################

	public static class Item
	{
		/**
		 * The file opened on click; name is the text shown in the list row.
		 */
		public final File file;
		public final String name;

		public Item(File file, String name)
		{
			this.file = file;
			this.name = name;
		}
	}
}
