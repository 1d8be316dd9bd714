package de.garvovel.feature.job.metering.device.woehler;

import android.net.Uri;
import android.text.Html;

import androidx.documentfile.provider.DocumentFile;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.control.UIMeteringController;
import de.garvovel.feature.StorageUtil;
import de.garvovel.feature.job.metering.MeteringApplication;
import de.garvovel.feature.job.metering.MeteringResult;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;

/**
 * Controls the access to the Woehler device.
 *
 */
public class WoehlerController
{
	private static final String WOEHLER_DIRECTORY = "Woehler";

	/**
	 * Evaluates a metering result from the Woehler device.
	 *
	 * @param application Application object that holds essential data for the result
	 * @param job         Job for which the result is evaluated
	 * @return {@code true}, if the application's device is a Woehler device.
	 * {@code false}, if the device is of another type.
	 */
	public static boolean evaluate(final MeteringApplication application, final long job)
	{
		// Returns true for every Woehler device, even when the result is only read later in the
		// access callback or never. Failures are reported as alerts, not through the return value.
		if(MeteringApplication.isWoehler(application))
		{
			final DocumentFile directory = getPersistedDirectory();

			// Without a usable directory the user is asked to grant access, and evaluation
			// continues in the callback.
			if(directory != null)
				evaluate(directory, job);
			else
				StorageUtil.request(Html.fromHtml(Util.string(R.string.woehler_access_request)), new StorageUtil.Receiver()
				{
					@Override
					public DocumentFile getInitialStorageDirectory()
					{
						return WoehlerController.getInitialDirectory();
					}

					@Override
					public void onStorageAccessGranted(final Uri uri)
					{
						final DocumentFile directory = WoehlerController.buildAnalysisDirectory(uri);

						// A picked folder that is not named exactly Woehler is ignored without any
						// message, and its permission is not kept.
						if(directory != null)
						{
							// Keeping the permission lets getPersistedDirectory find this folder
							// next time without asking again.
							StorageUtil.claimPersistedPermission(uri);
							WoehlerController.evaluate(directory, job);
						}
					}

					@Override
					public void onStorageAccessDenied()
					{
						MSMAlert.showError(Util.html(R.string.woehler_directory_access_denied));
					}
				});

			return true;
		}

		return false;
	}

	private static void evaluate(final DocumentFile analysisDirectory, final long job)
	{
		final MeteringResult result = WoehlerFile.read(analysisDirectory, job);

		if(result != null)
			UIMeteringController.evaluate(result);
		else
			MSMAlert.showError(R.string.no_recent_metering);
	}

	private static DocumentFile getPersistedDirectory()
	{
		// With scoped storage only a persisted grant whose last path segment ends with Woehler is
		// used. Otherwise the Woehler folder in the documents directory is opened directly.
		if(StorageUtil.isScoped())
			return StorageUtil.findPersisted(p ->
			{
				if(p.getUri().getLastPathSegment().endsWith(WOEHLER_DIRECTORY))
					return buildAnalysisDirectory(p.getUri());

				return null;
			});

		return getInitialDirectory();
	}

	private static DocumentFile buildAnalysisDirectory(final Uri uri)
	{
		if(uri != null)
		{
			final DocumentFile file = StorageUtil.createFile(uri);

			if(file != null && WOEHLER_DIRECTORY.equals(file.getName()))
				return file;
		}

		return null;
	}

	private static DocumentFile getInitialDirectory()
	{
		return StorageUtil.getDocumentsFile(WOEHLER_DIRECTORY);
	}
}
