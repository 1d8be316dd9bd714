/*
 * Opens files in other apps by starting an Intent from the currently active activity. The file is
 * exposed through a FileProvider content URI with read permission granted, and a MIME type is
 * guessed from its extension. The share and mail variants attach the URI as a stream, and the mail
 * variant adds subject, recipients and body. Errors are logged and reported as false.
 */
package de.garvovel.msm2.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;

public class IntentUtil {

    /**
     * Groups the mail extras; email holds the recipient addresses passed as EXTRA_EMAIL.
     */
    public static class MailInfo {
        public final String subject;
        public final String body;
        public final String[] email;

        public MailInfo(String subject, String body, String... email) {
            this.subject = subject;
            this.body = body;
            this.email = email;
        }
    }

    // --------------------------------------------------------------------------------

    public static boolean startViewIntent(File file) {
        // Returns false when no activity is active, the file is missing, or starting fails.
        return startFileIntent(file, Intent.ACTION_VIEW, null);
    }

    public static void startShareIntent(File file) {
        // The success result is dropped here.
        startFileIntent(file, Intent.ACTION_SEND, null);
    }

    public static void startMailIntent(File file, String subject, String body, String mail) {
        startFileIntent(file, Intent.ACTION_SEND, new MailInfo(subject, body, mail));
    }

    // --------------------------------------------------------------------------------

    private static boolean startFileIntent(final File file, final String action, final MailInfo mailInfo) {
        final Context context = ActivityStack.INSTANCE.getActive();
        // Needs an active activity as context and a file that exists; otherwise nothing starts.
        if (context == null || file == null || !file.exists()) return false;
        try {
            // The authority must match the app's declared FileProvider authority; otherwise
            // getUriForFile throws and false is returned.
            final Uri uri = FileProvider.getUriForFile(context, "de.garvovel.msm2", file);
            final Intent intent = new Intent(action);
            // Lets the receiving app read the content URI through this intent's grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, getMimeType(file.getName()));
            // Send intents carry the file in EXTRA_STREAM as well as in the data URI.
            if (Intent.ACTION_SEND.equals(action)) intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (mailInfo != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, mailInfo.subject);
                intent.putExtra(Intent.EXTRA_EMAIL, mailInfo.email);
                intent.putExtra(Intent.EXTRA_TEXT, mailInfo.body);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Also catches ActivityNotFoundException when no app can handle the intent.
            Logger.error(FileUtil.class, "error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns null when the name has no extension or MimeTypeMap knows no type for it; the intent
     * then carries no type.
     */
    private static String getMimeType(final String path) {
        final String extension = FileUtil.getExtension(path);
        if (extension != null) return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return null;
    }

}
