/*
 * Wraps the Android Storage Access Framework. request first asks the user through an
 * abort/continue alert, then opens the system folder-tree picker and reports the outcome to a
 * Receiver once the activity resumes. The other helpers find persisted URI grants, take or release
 * them, and turn a tree URI or a public storage folder into a DocumentFile. They also read and
 * write text through ContentResolver streams. The read and write helpers log failures and return
 * null or false instead of throwing.
 */
package de.garvovel.feature;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.activity.ActivityEvent;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class StorageUtil
{
	/**
	 * Abort calls onStorageAccessDenied at once. Continue launches ACTION_OPEN_DOCUMENT_TREE, and
	 * any outcome of the picker is passed to the receiver only on the activity's next ON_RESUME.
	 */
	public static void request(CharSequence message, Receiver receiver)
	{
		DialogAction[] actions = new DialogAction[] {DialogAction.ABORT, DialogAction.CONTINUE};

		String title = Util.string(R.string.woehler_access_title);

		Alert.create(actions).setup(title, message).showForAction((dialog, action) ->
		{
			if (!action.confirm)
			{
				receiver.onStorageAccessDenied();
				return;
			}

			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

			DocumentFile directory = receiver.getInitialStorageDirectory();
			// EXTRA_INITIAL_URI exists only from API 26, so on older devices the picker opens at
			// its own default location.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && directory != null)
			{
				intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, directory.getUri());
			}

			Controller.requestResult(intent, (activity, result) ->
			{
				// With no result intent, access is reported as denied on the next resume.
				if (result.data == null)
				{
					Controller.listenForEvent(activity, ActivityEvent.ON_RESUME, (activity1, event) ->
						receiver.onStorageAccessDenied());
					return;
				}

				Controller.listenForEvent(activity, ActivityEvent.ON_RESUME, (activity1, event) ->
				{
					// A result intent that is present but not marked successful still counts as
					// denied.
					if (result.isSuccessful())
					{
						receiver.onStorageAccessGranted(result.data.getData());
					}
					else
					{
						receiver.onStorageAccessDenied();
					}
				});
			});
		});

	}

	public static boolean isScoped()
	{
		// Scoped storage is assumed from Android 10 (API 29) on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	public static boolean exists(DocumentFile file)
	{
		return file != null && file.exists();
	}

	/**
	 * Asks the iterator about each persisted grant in the order the resolver lists them and
	 * returns the first non-null file. It returns null if none match or no grants exist.
	 */
	public static DocumentFile findPersisted(Iterator iterator)
	{
		ContentResolver resolver = BaseApplication.instance().getContentResolver();
		for (UriPermission permission : resolver.getPersistedUriPermissions())
		{
			DocumentFile file = iterator.onFound(permission);
			if (file != null)
			{
				return file;
			}
		}

		return null;
	}

	public static DocumentFile createFile(Uri uri)
	{
		// Expects a tree URI such as the one the picker returns; a null uri gives null instead of
		// an exception.
		return uri != null ? DocumentFile.fromTreeUri(BaseApplication.instance(), uri) : null;
	}

	/**
	 * Builds a file-path-based DocumentFile, unlike the tree URIs from the picker.
	 */
	public static DocumentFile getExternal()
	{
		File path = Environment.getExternalStorageDirectory();
		if (path != null)
		{
			return DocumentFile.fromFile(path);
		}

		return null;
	}

	public static DocumentFile getExternalFile(String name)
	{
		DocumentFile folder = getExternal();
		if (folder != null)
		{
			return folder.findFile(name);
		}

		return null;
	}

	public static DocumentFile getDocuments()
	{
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		if (path != null)
		{
			return DocumentFile.fromFile(path);
		}

		return null;
	}

	public static DocumentFile getDocumentsFile(String name)
	{
		DocumentFile folder = getDocuments();
		if (folder != null)
		{
			return folder.findFile(name);
		}

		return null;
	}
	
	/**
	 * Takes both read and write so the picked folder stays usable after the app restarts; the
	 * grant must have included these flags.
	 */
	public static void claimPersistedPermission(Uri uri)
	{
		if (uri != null)
		{
			ContentResolver resolver = BaseApplication.instance().getContentResolver();
			int access = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
			resolver.takePersistableUriPermission(uri, access);
		}
	}

	public static void releasePersistedPermission(Uri uri)
	{
		if (uri != null)
		{
			ContentResolver resolver = BaseApplication.instance().getContentResolver();
			int access = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
			resolver.releasePersistableUriPermission(uri, access);
		}
	}

	/**
	 * file must not be null; its URI is read without a check.
	 */
	public static InputStream openInput(DocumentFile file) throws FileNotFoundException
	{
		ContentResolver resolver = BaseApplication.instance().getContentResolver();
		return resolver.openInputStream(file.getUri());
	}

	public static OutputStream openOutput(DocumentFile file) throws FileNotFoundException
	{
		ContentResolver resolver = BaseApplication.instance().getContentResolver();
		return resolver.openOutputStream(file.getUri());
	}

	public static BufferedReader openReader(DocumentFile file) throws FileNotFoundException
	{
		// InputStreamReader without a charset uses the platform default encoding; the same holds
		// for the writer below.
		return new BufferedReader(new InputStreamReader(openInput(file)));
	}

	public static BufferedWriter openWriter(DocumentFile file) throws FileNotFoundException
	{
		return new BufferedWriter(new OutputStreamWriter(openOutput(file)));
	}

	/**
	 * Returns null for a null file or any read failure (logged). The reader is closed in the
	 * finally block on every path.
	 */
	public static String readString(DocumentFile file)
	{
		if (file != null)
		{
			BufferedReader reader = null;

			try
			{
				reader = StorageUtil.openReader(file);
				return FileUtil.readString(reader);
			}
			catch (Exception e)
			{
				Logger.error(StorageUtil.class, e);
				return null;
			}
			finally
			{
				FileUtil.close(reader);
			}
		}

		return null;
	}

	/**
	 * keepWhitespace is passed unchanged to FileUtil.readLines. It returns null on a null file or
	 * a read error, and only the exception message is logged.
	 */
	public static List<String> readLines(DocumentFile file, boolean keepWhitespace)
	{
		BufferedReader reader = null;

		if (file != null)
		{
			try
			{
				reader = StorageUtil.openReader(file);
				return FileUtil.readLines(reader, keepWhitespace);
			}
			catch (Exception e)
			{
				String message = e.getMessage();
				Logger.error(StorageUtil.class, "unable to read file: " + message);
				return null;
			}
			finally
			{
				FileUtil.close(reader);
			}
		}

		return null;
	}

	/**
	 * Returns true only if the text was written and the writer closed without an IOException;
	 * buffered text is written to the file when the writer is flushed or closed.
	 */
	public static boolean write(DocumentFile file, String text)
	{
		if (file != null)
		{
			BufferedWriter writer = null;

			try
			{
				writer = StorageUtil.openWriter(file);
				writer.write(text);
				// Closing inside the try makes a failing flush land in the catch; the finally
				// close then acts on an already closed writer.
				writer.close();

				return true;
			}
			catch (IOException e)
			{
				String message = e.getMessage();
				Logger.error(StorageUtil.class, "unable to write file: " + message);
			}
			finally
			{
				FileUtil.close(writer);
			}
		}

		return false;
	}

	/**
	 * Maps one persisted grant to a file, or to null to keep searching.
	 */
	public interface Iterator
	{
		DocumentFile onFound(UriPermission permission);
	}

	/**
	 * Callbacks for request; getInitialStorageDirectory may return null to skip the initial
	 * location.
	 */
	public interface Receiver
	{
		DocumentFile getInitialStorageDirectory();

		void onStorageAccessGranted(Uri uri);

		void onStorageAccessDenied();
	}
}
