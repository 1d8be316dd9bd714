package de.garvovel.msm2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.garvovel.msm2.app.MSMPermissions;
import de.garvovel.msm2.app.MSMPreferences;
import de.garvovel.msm2.gui.activity.SplashActivity;
import de.garvovel.msm2.gui.widget.login.settings.LoginSettingsButton;
import de.garvovel.msm2.gui.widget.login.settings.LoginSettingsSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the running app in tests as a user would: starts it, follows the screens it opens, reads them. */
final class App {

    private static ActivityController<? extends Activity> current;

    private App() {
    }

    /** Launches SplashActivity and follows it to the screen it routes to. */
    static Activity start() {
        // The user has answered the app's permission request of an earlier start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MSMPermissions.PERMISSIONS);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        current = splash;
        return next();
    }

    /** Opens the activity the app started last, pausing the one shown before. */
    static Activity next() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (current != null && !current.get().isFinishing()) {
            current.pause().stop();
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        return current.get();
    }

    /** Enters the server in the login settings, then e-mail and password, and presses login. */
    static void login(Activity login, String server, String email, String password) {
        MSMPreferences.INSTANCE.apply(MSMPreferences.Key.UPDATE_URL, server.replace("/api/", "/download/msm/android_version.htm"));
        View root = login.getWindow().getDecorView();
        find(root, LoginSettingsButton.class, null).performClick();
        View dialog = dialog();
        find(dialog, LoginSettingsSpinner.class, null).setText(server);
        click(dialog, string(R.string.button_ok));
        type(root, string(R.string.login_email_hint), email);
        type(root, string(R.string.login_password_hint), password);
        click(root, string(R.string.login_button_text));
    }

    /** First login of the server's test account with PIN 4711: the menu it ends on. */
    static Activity firstLogin(String server) {
        login(start(), server, "monteur@example.org", "Start#2024");
        View pin = waitForNext().getWindow().getDecorView();
        type(pin, string(R.string.pin_input_hint_1), "4711");
        type(pin, string(R.string.pin_input_hint_2), "4711");
        click(pin, string(R.string.pin_save));
        return waitForNext();
    }

    /** Waits until the app starts another activity. */
    static Activity waitForNext() {
        waitFor("next activity", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; the app's workers run on their own threads.
     * The device clock goes on as the real one does.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        fail("timed out waiting for " + what + (current != null ? ", screen shows " + texts(current.get()) : "")
                + (dialog != null && dialog.isShowing() ? ", dialog shows " + texts(dialog.getWindow().getDecorView()) : ""));
    }

    /** The visible view under root whose text or hint is the given text. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        T view = findOrNull(root, type, text);
        assertNotNull("no " + type.getSimpleName() + " '" + text + "' in " + texts(root), view);
        return view;
    }

    static <T extends View> T findOrNull(View root, Class<T> type, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root) && (text == null || (root instanceof TextView
                && (text.equals(((TextView) root).getText().toString())
                || ((TextView) root).getHint() != null && text.equals(((TextView) root).getHint().toString()))))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findOrNull(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the visible text view (button, label) with the given text. */
    static void click(View root, String text) {
        assertTrue("not clickable: " + text, find(root, TextView.class, text).performClick());
        idle();
    }

    /** Types into the visible text field whose hint or text is the given one. */
    static void type(View root, String hint, String value) {
        find(root, EditText.class, hint).setText(value);
    }

    /** The window of the dialog shown last. */
    static View dialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The texts and hints of the visible views of the activity's window. */
    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
            if (text.getHint() != null && text.getHint().length() > 0) {
                texts.add(text.getHint().toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    static File picture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The user leaves the shown screen (home button) for the given time and comes back to it. */
    static void away(Duration time) {
        current.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        current.restart().resume();
        idle();
    }

    /** The app goes to the background (the shown activity paused and stopped), the work runs meanwhile, then it comes back. */
    static void background(Runnable meanwhile) {
        current.pause().stop();
        idle();
        meanwhile.run();
        current.restart().resume();
        idle();
    }

    /** The controller of the activity opened last (to pause and resume it around one that returns a result). */
    static ActivityController<? extends Activity> controller() {
        return current;
    }

    // Helpers of the device tests: activities the app opens over the shown one, and other apps it sends the user to.

    private static ActivityController<? extends Activity> below;

    /** Opens the activity the app started over the one shown, which it comes back to with back(). */
    static Activity over() {
        below = current;
        return next();
    }

    /** Closes the activity opened by over(); its result, if it was started for one, goes to the activity below, which comes to front again. */
    static Activity back(boolean forResult) {
        Activity top = current.get();
        if (!top.isFinishing()) {
            top.finish();
        }
        current.pause().stop().destroy();
        current = below;
        return comeBack(forResult ? top.getIntent() : null, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
    }

    /** The user was in another app (one the app started, for the request if not null) and comes back: the shown activity stops, gets the result and resumes. */
    static Activity comeBack(Intent request, int resultCode, Intent data) {
        current.pause().stop();
        if (request != null) {
            shadowOf(current.get()).receiveResult(request, resultCode, data);
        }
        current.restart().resume();
        idle();
        return current.get();
    }
}
