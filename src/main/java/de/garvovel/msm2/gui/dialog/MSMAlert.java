/*
 * Static helpers that build or show Alert dialogs, each kind with a fixed title resource from
 * Title (attention, error, info, success, wait). Most helpers take an Alert from Alert.info(), a
 * progress factory or Alert.request(), call setup with a title and message, then either return the
 * Alert unshown or show it at once. showError with a WorkHandle joins a string resource with
 * details parsed from the work's error, each appended with a length limit by appendTruncated. The
 * int variant of showRequest resolves both resources via Util.string and delegates to the
 * CharSequence variant.
 */
package de.garvovel.msm2.gui.dialog;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.text.TextBuilder;
import de.garvovel.base.gui.widget.text.TextSpan;
import de.garvovel.base.sys.util.Util;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.work.rest.MSMError;

public final class MSMAlert {

    /**
     * Italic span for the technical detail line in showError, built once and reused on every call.
     */
    private static final TextSpan ITALIC_LITE_SUBTEXT = new TextSpan(Typeface.ITALIC, RES.TEXT_LITE, 0.9F);

    /**
     * String resource ids for dialog titles, passed as the title argument of setup.
     */
    public static interface Title {
        public static final int ATTENTION = R.string.title_attention;
        public static final int ERROR = R.string.title_error;
        public static final int INFO = R.string.title_info;
        public static final int SUCCESS = R.string.title_success;
        public static final int WAIT = R.string.title_wait;
    }

    /**
     * Quick access to over used alert dialog messages
     */
    public static Alert NETWORK_REQUIRED = error(R.string.info_network_required);

    /**
     * attention, error and success return the Alert without showing it, so the caller decides when
     * to call show.
     */
    public static Alert attention(String message) {
        return Alert.info().setup(Title.ATTENTION, message);
    }

    public static Alert error(int message) {
        return Alert.info().setup(Title.ERROR, message);
    }

    public static Alert success(int message) {
        return Alert.info().setup(Title.SUCCESS, message);
    }

    public static void show(int title, int message) {
        Alert.info().setup(title, message).show();
    }

    public static void show(CharSequence title, CharSequence message) {
        Alert.info().setup(title, message).show();
    }

    public static void showAttention(int message) {
        Alert.info().setup(Title.ATTENTION, message).show();
    }

    public static void showAttention(CharSequence message) {
        Alert.info().setup(Title.ATTENTION, message).show();
    }

    /**
     * args go to setup together with the message resource id.
     */
    public static void showError(int message, Object... args) {
        Alert.info().setup(Title.ERROR, message, args).show();
    }

    public static void showError(CharSequence message) {
        // Null or empty text shows nothing, so callers can pass an optional message without
        // checking it first.
        if (message != null && message.length() > 0)
            Alert.info().setup(Title.ERROR, message).show();
    }

    public static void showError(int messageId, WorkHandle work) {
        // Nothing is shown when messageId is 0 or work is null.
        if (messageId != 0 && work != null) {
            // When parsing the work's error yields null, only the resource text is shown.
            MSMError error = MSMError.parse(work.getError());
            TextBuilder message = new TextBuilder();
            message.append(Util.string(messageId));
            if (error != null) {
                // User info is cut at 100 chars with no style, the built message at 200 chars in
                // the italic subtext style; each follows a blank line.
                appendTruncated(message, error.getUserInfo(), 100, null);
                appendTruncated(message, error.buildMessage(), 200, ITALIC_LITE_SUBTEXT);
            }
            // Goes through showError(CharSequence), so an empty result would show nothing.
            showError(message.build());
        }
    }

    public static void showInfo(int message) {
        Alert.info().setup(Title.INFO, message).show();
    }

    public static void showInfo(CharSequence message) {
        Alert.info().setup(Title.INFO, message).show();
    }

    public static void showSuccess(int message) {
        Alert.info().setup(Title.SUCCESS, message).show();
    }

    /**
     * Progress variants return the Alert after show, so the caller keeps a handle to the open
     * dialog.
     */
    public static Alert showProgress(int message) {
        return Alert.progress().setup(Title.WAIT, message).show();
    }

    public static Alert showProgress(int title, int message) {
        return Alert.progress().setup(title, message).show();
    }

    /**
     * Uses progressNotCancelable instead of progress, still with the WAIT title.
     */
    public static Alert showImportantProgress(int message) {
        return Alert.progressNotCancelable().setup(Title.WAIT, message).show();
    }

    public static Alert showRequest(int title, int message, Alert.ActionListener listener) {
        return showRequest(Util.string(title), Util.string(message), listener);
    }

    public static Alert showRequest(CharSequence title, CharSequence message, Alert.ActionListener listener) {
        // The listener goes to showForAction rather than setup, which also shows the request.
        return Alert.request()
                .setup(title, message)
                .showForAction(listener);
    }

    private static void appendTruncated(TextBuilder work, String message, int maxLength, CharacterStyle style) {
        // Util.valid gates the whole append; a message it rejects adds neither the blank line nor
        // any text.
        if (Util.valid(message)) {
            work.append("\n\n");
            // A message longer than maxLength chars is cut to maxLength and gets " …" added. For
            // example, 250 chars at limit 200 become 200 chars plus the ellipsis.
            if (message.length() > maxLength)
                message = message.substring(0, maxLength) + " \u2026";
            // style may be null, as for the user info line.
            work.append(message, style);
        }
    }

}
