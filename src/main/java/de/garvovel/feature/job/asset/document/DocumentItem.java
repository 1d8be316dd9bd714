package de.garvovel.feature.job.asset.document;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.asset.AssetPicker;
import de.garvovel.msm2.util.HashUtil;
import de.garvovel.msm2.util.file.MSMFile;

import java.io.File;
import java.io.IOException;

/**
 * A downloadable job document: display name, local target file and the content path taken from the
 * server URL.
 */
public class DocumentItem extends AssetPicker.Item {

	// region: Fields

	public final String uri;

	// endregion

	// region: Constructor

	private DocumentItem(File file, String name, String uri) {
		super(file, name);
		this.uri = uri;
	}

	// endregion

	// region: Parse

	public static DocumentItem parse(String name, String url, String pathEnd) {
		if (Util.isEmpty(name) || Util.isEmpty(url) || Util.isEmpty(pathEnd)) {
			return null;
		}

		String uri = extractContentPath(url);
		// The local file name is the SHA-1 of the display name, so documents with equal names
		// share one file.
		String pathStart = HashUtil.sha1(name);
		if (Util.isEmpty(uri) || Util.isEmpty(pathStart)) {
			return null;
		}

		// Case-insensitive: "Plan" with "pdf" becomes "Plan.pdf", while "Plan.PDF" stays as it is.
		if (!name.toLowerCase().endsWith(pathEnd.toLowerCase())) {
			name += "." + pathEnd;
		}

		File directory = MSMFile.documentDirectory();
		File file = new File(directory, pathStart + "." + pathEnd);
		// pathEnd comes from the response and may hold separators or "..", so the resolved path is
		// checked.
		if (!isInside(directory, file)) {
			return null;
		}
		return new DocumentItem(file, name, uri);
	}

	private static boolean isInside(File directory, File file) {
		try {
			String base = new File(directory == null ? "" : directory.getPath()).getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator keeps "/docs" from matching "/docs2/x".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private static String extractContentPath(String url) {
		if (Util.isEmpty(url)) {
			return null;
		}

		// For example, "a?url=docs/x.pdf&t=1" yields "docs/x.pdf". The value must end at an '&',
		// and "url=" at index 0 is not accepted. It stays URL-encoded, because AssetHandle puts it
		// back into a query unchanged; only a '+' for a space becomes "%20".
		int start = url.indexOf("url=");
		if (start > 0) {
			int end = url.indexOf("&", start);
			if (end > start) {
				return url.substring(start + 4, end).replace("+", "%20");
			}
		}

		return null;
	}

	// endregion

}
