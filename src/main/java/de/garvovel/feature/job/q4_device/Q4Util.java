/*
 * Locates the Q4 data directory and the two fixed-name files inside it. In scoped storage,
 * directory() searches the persisted permission grants; otherwise it falls back to the external
 * path from initial(). rawFile and tmpFile then look up their names in whatever directory that
 * returns and give null for a null directory.
 */
package de.garvovel.feature.job.q4_device;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import de.garvovel.feature.StorageUtil;

public class Q4Util {

    public static final String DIRECTORY = "Q4Data_Files";
    public static final String RAW_FILE = "Q4DATA.RAW";
    public static final String TMP_FILE = "Q4DATA.TMP";

    @Nullable
    public static DocumentFile initial() {
        return StorageUtil.getExternalFile(DIRECTORY);
    }

    @Nullable
    public static DocumentFile directory() {
        if (StorageUtil.isScoped()) {
            // The callback returns a matching directory or null for each persisted entry; a URI
            // whose last segment lacks the suffix is skipped.
            return StorageUtil.findPersisted(item -> {
                if (item.getUri().getLastPathSegment().endsWith(DIRECTORY)) {
                    DocumentFile file = directory(item.getUri());
                    // A null file, meaning the name did not match exactly, is passed through as no
                    // match. The grant is released only when the name matched but the directory no
                    // longer exists.
                    if (file == null || file.exists()) {
                        return file;
                    } else {
                        // directory is gone, drop the stale permission
                        StorageUtil.releasePersistedPermission(item.getUri());
                    }
                }
                return null;
            });
        } else {
            return initial();
        }
    }

    @Nullable
    public static DocumentFile directory(@NonNull Uri uri) {
        DocumentFile file = StorageUtil.createFile(uri);
        // Requires exact name equality, which is stricter than the suffix test in directory(). For
        // example, a tree named "XQ4Data_Files" passes the suffix check but returns null here.
        if (file != null && DIRECTORY.equals(file.getName())) {
            return file;
        } else {
            return null;
        }
    }

    @Nullable
    public static DocumentFile rawFile(@Nullable DocumentFile directory) {
        return directory != null ? directory.findFile(RAW_FILE) : null;
    }

    @Nullable
    public static DocumentFile tmpFile(@Nullable DocumentFile directory) {
        return directory != null ? directory.findFile(TMP_FILE) : null;
    }

}
