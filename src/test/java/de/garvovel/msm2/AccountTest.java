/*
 * Runs the app's account flows end to end under Robolectric, driving real activities through App's
 * helpers that find views by their visible text or hint, type, click and wait for asynchronous
 * work. Each test gets a StubServer loaded from the same data file, and the test either changes
 * that server's store (password, device lock, wipe) or reads back what the app posted to it. Most
 * flows start with a first login that sets PIN 4711, which later unlock steps rely on. The static
 * helpers login, openMenuEntry, settle and dialogShows are also called by other tests in the
 * package.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.msm2.app.MSMLanguage;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.activity.LoginActivity;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.activity.PinActivity;
import de.garvovel.msm2.gui.activity.UnlockActivity;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.widget.login.LanguageButton;
import de.garvovel.msm2.gui.widget.top.TopBar;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account jobs against the server stand-in: login, PIN, lock and unlock, PIN change, password
 * renewal, the server's device lock and wipe, language, logout. The settings page and statistics are
 * in AccountSettingsTest, the update check in AppUpdateTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Replaced before every test; static helpers that need it take it as a parameter instead.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test, so store changes such as a locked device or a new password
        // never reach the next test.
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
    }

    /** The app's singletons outlive a test in Robolectric's sandbox: each test starts from a logged-out app. */
    @After
    public void stopServer() {
        // JUnit runs this even when the test fails, so a failed test still leaves the app logged
        // out.
        SessionManager.INSTANCE.logout();
        server.stop();
    }

    @Test
    public void firstLoginSetsPinAndShowsTheAccountsJobs() {
        // App.start launches the entry activity; with no stored session that is the login screen
        // that App.login fills in.
        App.login(App.start(), server.url(), "monteur@example.org", "Start#2024");
        // An account's first login leads to the PIN screen, not straight to the menu.
        Activity pin = App.waitForNext();
        assertEquals(PinActivity.class, pin.getClass());
        View root = pin.getWindow().getDecorView();
        // Both PIN fields are located by their hint texts, so a changed hint string breaks the
        // lookup here.
        App.type(root, App.string(R.string.pin_input_hint_1), "4711");
        App.type(root, App.string(R.string.pin_input_hint_2), "4711");
        App.click(root, App.string(R.string.pin_save));
        Activity menu = App.waitForNext();
        assertEquals(MenuActivity.class, menu.getClass());
        // The job list fills from the server in the background, which is why this waits instead of
        // asserting at once.
        App.waitFor("the account's job", () -> JobListTest.listTexts(menu).toString().contains("Zählerwechsel G4 – Musterstraße 1"));

        // Started again, the app knows its user (name from the server's settings) and asks for the PIN.
        Activity unlock = App.start();
        // A second start in the same process finds the stored session and opens the unlock screen
        // instead of the login.
        assertEquals(UnlockActivity.class, unlock.getClass());
        View screen = unlock.getWindow().getDecorView();
        // The shown name comes from the server's settings; the login only typed an e-mail address.
        assertTrue(App.texts(screen).contains("Max Monteur"));
        App.type(screen, App.string(R.string.unlock_pin_hint), "4711");
        App.click(screen, App.string(R.string.unlock_button));
        assertEquals(MenuActivity.class, App.waitForNext().getClass());
    }

    @Test
    public void loginRefusesWrongInputAndShowsTheServersMessageWithTriesLeft() {
        Activity login = App.start();
        // An empty password is rejected on the device with the login_missing dialog, before the
        // server is asked.
        App.login(login, server.url(), "monteur@example.org", "");
        assertTrue(dialogShows(App.string(R.string.login_missing)));

        App.login(login, server.url(), "monteur@example.org", "falsch");
        // The server's own message, including its failure count, has to show up in the dialog, so
        // this waits for the round trip.
        App.waitFor("the server's message", () -> dialogShows("Login: E-Mail und/oder Passwort falsch - Fehlversuch 1 von 5"));
        assertTrue(dialogShows(App.string(R.string.login_error)));
        // Neither failure starts another activity: the login screen stays on top.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // The PIN must be long enough and repeated alike.
        App.login(login, server.url(), "monteur@example.org", "Start#2024");
        // The same login screen is reused; this time the credentials are right and the PIN screen
        // follows.
        View pin = App.waitForNext().getWindow().getDecorView();
        // Three digits fail the length check before the two entries are compared.
        App.type(pin, App.string(R.string.pin_input_hint_1), "471");
        App.type(pin, App.string(R.string.pin_input_hint_2), "471");
        App.click(pin, App.string(R.string.pin_save));
        assertTrue(dialogShows(App.string(R.string.pin_too_short)));
        // Four digits pass the length check, so the mismatch is what gets reported.
        App.type(pin, App.string(R.string.pin_input_hint_1), "4711");
        App.type(pin, App.string(R.string.pin_input_hint_2), "4712");
        App.click(pin, App.string(R.string.pin_save));
        assertTrue(dialogShows(App.string(R.string.pin_mismatch_text)));
        // No menu is started while the PIN is invalid.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void appLocksAfterTheTimeoutAndUnlocksOnlyWithThePin() {
        // App.firstLogin ends on the menu; the PIN it sets is the 4711 that unlocks further down.
        Activity menu = App.firstLogin(server.url());
        View root = menu.getWindow().getDecorView();
        // Within the default 5 minutes the app stays open.
        awayFor(menu, Duration.ofMinutes(4));
        assertFalse(App.texts(root).contains(App.string(R.string.unlock_title)));

        // The user shortens the timeout in the settings.
        openMenuEntry(menu, R.string.title_settings);
        // The click goes to the label's parent, the row, which holds the click handling;
        // performClick returns true only when a listener took the click.
        assertTrue(((View) App.find(root, TextView.class, App.string(R.string.settings_pin_lock_item_3)).getParent()).performClick());
        App.idle();
        // The timeout choices open in a dialog as a list; item 1 is picked by its text.
        tapRow(App.dialog(), App.string(R.string.settings_pin_lock_item_1));
        // The settings row now shows the chosen option as its value.
        assertTrue(App.texts(root).contains(App.string(R.string.settings_pin_lock_item_1)));
        // With the shorter timeout, one minute away is enough to bring up the lock.
        awayFor(menu, Duration.ofMinutes(1));
        assertTrue(App.texts(root).contains(App.string(R.string.unlock_title)));
        // A wrong PIN produces no event the test could wait for, so settle gives it a second
        // before the screen is checked.
        unlock(root, "1234");
        settle();
        assertTrue(App.texts(root).contains(App.string(R.string.unlock_title)));

        unlock(root, "4711");
        // The lock screen goes away only after the PIN check has run, hence the wait.
        App.waitFor("unlocked", () -> !App.texts(root).contains(App.string(R.string.unlock_title)));
    }

    @Test
    public void pinIsChangedInTheSettings() {
        Activity menu = App.firstLogin(server.url());
        View root = menu.getWindow().getDecorView();
        openMenuEntry(menu, R.string.title_settings);
        App.click(root, App.string(R.string.settings_change_pin));
        // The wrong current PIN is refused even though both new entries match.
        changePin(root, "1111", "2468", "2468");
        assertTrue(dialogShows(App.string(R.string.pin_change_invalid)));
        // The right current PIN with differing new entries gives the mismatch dialog.
        changePin(root, "4711", "2468", "2469");
        assertTrue(dialogShows(App.string(R.string.pin_change_mismatch)));
        changePin(root, "4711", "2468", "2468");
        // The success dialog appears only after the change has been carried out, so this waits for
        // it.
        App.waitFor("PIN changed", () -> dialogShows(App.string(R.string.pin_change_success)));

        // Started again, the app opens with the new PIN only.
        View unlock = App.start().getWindow().getDecorView();
        // The old PIN must no longer open the app: after a second nothing has been started.
        unlock(unlock, "4711");
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The new PIN reaches the menu.
        unlock(unlock, "2468");
        assertEquals(MenuActivity.class, App.waitForNext().getClass());
    }

    @Test
    public void expiredPasswordMustBeChangedBeforeWork() {
        // The server reports this account's password as expired at login.
        Activity menu = login("abgelaufen@example.org", "Alt#2023x");
        View root = menu.getWindow().getDecorView();
        App.waitFor("the renew form", () -> App.texts(root).contains(App.string(R.string.login_renew_text_1)));
        // An expired password offers no skip, unlike the account in
        // passwordAboutToExpireCanBeChangedLater.
        assertFalse(App.texts(root).contains(App.string(R.string.login_renew_skip)));
        // A wrong old password is refused right away, without a wait.
        renew(root, "Alt#2023y", "Neu#2025abc", "Neu#2025abc");
        assertTrue(dialogShows(App.string(R.string.login_renew_password_incorrect)));
        // Too short is also refused right away, before anything is sent.
        renew(root, "Alt#2023x", "Neu#25", "Neu#25");
        assertTrue(dialogShows(App.string(R.string.login_renew_password_too_short)));
        // Reusing an earlier password is refused only after a round trip, so this waits.
        renew(root, "Alt#2023x", "Vorher#2022", "Vorher#2022");
        App.waitFor("reused password refused", () -> dialogShows(App.string(R.string.login_renew_password_duplicated)));
        renew(root, "Alt#2023x", "Neu#2025abc", "Neu#2025abc");
        App.waitFor("password changed", () -> dialogShows(App.string(R.string.login_renew_success_text)));
        App.click(App.dialog(), App.string(R.string.button_ok));
        assertFalse(App.texts(root).contains(App.string(R.string.login_renew_text_1)));
        // The first PASSWORD_CHANGE request the server received carries the new password in its
        // passwortNeu field.
        assertEquals("Neu#2025abc", server.posted("PASSWORD_CHANGE", 0).get("passwortNeu").getAsString());
    }

    @Test
    public void passwordAboutToExpireCanBeChangedLater() {
        Activity menu = login("kollegin@example.org", "Kollegin#2024");
        View root = menu.getWindow().getDecorView();
        // A password close to expiry shows the second renew text together with a skip button.
        App.waitFor("the renew form", () -> App.texts(root).contains(App.string(R.string.login_renew_text_2)));
        App.click(root, App.string(R.string.login_renew_skip));
        assertFalse(App.texts(root).contains(App.string(R.string.login_renew_text_2)));
        // Skipping sends no PASSWORD_CHANGE request at all.
        assertNull(server.posted("PASSWORD_CHANGE", 0));
    }

    @Test
    public void passwordChangedElsewhereIsEnteredAgain() {
        Activity menu = App.firstLogin(server.url());
        View root = menu.getWindow().getDecorView();
        // The password changes on the server only, so the app's stored login no longer matches it.
        server.store().setPassword("monteur@example.org", "Portal#2025");
        openMenuEntry(menu, R.string.title_settings);
        App.click(root, App.string(R.string.settings_account_info));
        App.click(root, App.string(R.string.refresh_session));
        // Refreshing the session is refused, which the app reports as token_failed.
        App.waitFor("refresh refused", () -> dialogShows(App.string(R.string.token_failed)));
        App.click(App.dialog(), App.string(R.string.button_ok));

        // After that dialog, the app asks for the password again on the same screen.
        App.waitFor("the password form", () -> App.texts(root).contains(App.string(R.string.password_renew_text_default)));
        App.type(root, App.string(R.string.login_password_hint), "Start#2024");
        App.click(root, App.string(R.string.login_button_text));
        // The old password fails, and the dialog is expected to be formatted with 2 and 5.
        App.waitFor("tries shown", () -> dialogShows(App.string(R.string.password_renew_failed_try, 2, 5)));
        App.click(App.dialog(), App.string(R.string.button_ok));
        App.type(root, App.string(R.string.login_password_hint), "Portal#2025");
        App.click(root, App.string(R.string.login_button_text));
        // The new password is accepted and the form closes.
        App.waitFor("password accepted", () -> dialogShows(App.string(R.string.password_renew_success)));
        App.click(App.dialog(), App.string(R.string.button_ok));
        assertFalse(App.texts(root).contains(App.string(R.string.password_renew_text_default)));
    }

    @Test
    public void serverLockHoldsUntilTheServerClearsIt() {
        // The documents dialog of a started job is left open, so the next tap is the first action
        // after the lock is set.
        View job = openJobDocuments(server);
        String device = SessionManager.getDeviceID();
        // The lock is set only after login, so the app learns of it on a later action.
        server.store().lockDevice(device, true);
        tapRow(App.dialog(), "Lageplan.txt");
        App.waitFor("locked", () -> App.texts(job).contains(App.string(R.string.lock_text)));
        // While the server still locks the device, the lock button keeps the lock screen up.
        App.click(job, App.string(R.string.lock_button));
        settle();
        assertTrue(App.texts(job).contains(App.string(R.string.lock_text)));

        // Started again, the PIN opens the lock, not the menu.
        View unlock = App.start().getWindow().getDecorView();
        // After a restart, the correct PIN leads to the lock screen instead of the menu.
        unlock(unlock, "4711");
        App.waitFor("locked", () -> App.texts(unlock).contains(App.string(R.string.lock_text)));

        server.store().lockDevice(device, false);
        // Once the server has cleared the lock, the same button leads on to the menu.
        App.click(unlock, App.string(R.string.lock_button));
        assertEquals(MenuActivity.class, App.waitForNext().getClass());
    }

    @Test
    public void serverLockAnsweredToASyncLocksTheApp() {
        Activity menu = App.firstLogin(server.url());
        App.waitFor("the account's job", () -> JobListTest.listTexts(menu).toString().contains("Musterstraße 1"));
        server.store().lockDevice(SessionManager.getDeviceID(), true);
        JobListTest.popup(menu, PopupOption.SYNCHRONIZE);
        // The lock arrives as the server's answer to the forced sync and shows over the menu.
        App.waitFor("locked", () -> App.texts(menu).contains(App.string(R.string.lock_text)));
    }

    @Test
    public void serverWipeDeletesTheAppsData() {
        View job = openJobDocuments(server);
        server.store().wipeDevice(SessionManager.getDeviceID());
        // The tap after the wipe is set is what makes the app act on it.
        tapRow(App.dialog(), "Lageplan.txt");
        assertEquals(LoginActivity.class, App.waitForNext().getClass());
        // The wipe deletes the app's msm_db database file.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("msm_db").exists());
        // With the data gone, a restart opens the login screen again instead of the unlock screen.
        assertEquals(LoginActivity.class, App.start().getClass());
    }

    @Test
    public void logoutTellsTheServerAndLeavesAnEmptyLogin() {
        Activity menu = App.firstLogin(server.url());
        App.waitFor("the account's job", () -> JobListTest.listTexts(menu).toString().contains("Musterstraße 1"));
        openMenuEntry(menu, R.string.title_logout);
        App.click(App.dialog(), App.string(R.string.button_yes));
        Activity login = App.waitForNext();
        assertEquals(LoginActivity.class, login.getClass());
        // The server has recorded a LOGOUT request from the app.
        assertNotNull(server.posted("LOGOUT", 0));
        // Logging out deletes the same database file that a wipe removes.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("msm_db").exists());
        assertEquals(LoginActivity.class, App.start().getClass());
    }

    @Test
    public void languageButtonsSwitchTheLoginScreensTexts() {
        View root = App.start().getWindow().getDecorView();
        // English is expected before any button is pressed; each press is checked against the
        // screen's texts right away.
        assertTrue(App.texts(root).containsAll(List.of("Log in", "E-mail address", "Password")));
        languageButton(root, MSMLanguage.DE).performClick();
        assertTrue(App.texts(root).containsAll(List.of("Anmelden", "E-Mail-Adresse", "Passwort")));
        languageButton(root, MSMLanguage.EN).performClick();
        assertTrue(App.texts(root).containsAll(List.of("Log in", "E-mail address", "Password")));
    }

    // ++ helpers ++

    static boolean dialogShows(String text) {
        // The dialog's texts are joined into one string, so a text counts even when it is only
        // part of a longer line.
        return App.texts(App.dialog()).toString().contains(text);
    }

    /** Lets the app's workers run for a second where the app shows no sign of being done. */
    static void settle() {
        // Wall-clock time, not looper time: this gives the app's background workers a real second
        // to run.
        long end = System.currentTimeMillis() + 1000;
        App.waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    private static void unlock(View root, String pin) {
        App.type(root, App.string(R.string.unlock_pin_hint), pin);
        App.click(root, App.string(R.string.unlock_button));
    }

    private static void changePin(View root, String old, String pin, String repeat) {
        App.type(root, App.string(R.string.pin_change_hint_1), old);
        // The new PIN and its repeat share the hint pin_change_hint_2, so both fields are
        // collected and told apart by their order.
        List<EditText> fields = new ArrayList<>();
        collect(root, EditText.class, App.string(R.string.pin_change_hint_2), fields);
        // collect walks the tree depth-first, so the first field found is taken as the new PIN and
        // the second as the repeat.
        fields.get(0).setText(pin);
        fields.get(1).setText(repeat);
        // The page's title reads like its button: the button comes last.
        List<TextView> buttons = new ArrayList<>();
        collect(root, TextView.class, App.string(R.string.pin_change_pin_button), buttons);
        // performClick must return true, proving that the found view really handles the click.
        assertTrue(buttons.get(buttons.size() - 1).performClick());
        App.idle();
    }

    private static void renew(View root, String old, String password, String repeat) {
        App.type(root, App.string(R.string.login_renew_line_1), old);
        App.type(root, App.string(R.string.login_renew_line_2), password);
        App.type(root, App.string(R.string.login_renew_line_3), repeat);
        App.click(root, App.string(R.string.login_renew_button));
    }

    /**
     * Logs in the account with the job that has documents (server's job 7001), starts the job and
     * opens its documents with the form's button: the job screen.
     */
    private static View openJobDocuments(StubServer server) {
        // The helper's first login sets PIN 4711, which serverLockHoldsUntilTheServerClearsIt uses
        // later to unlock.
        Activity menu = login(server, "pruefer@example.org", "Pruefer#2024");
        App.waitFor("the job", () -> App.texts(menu).contains("Zählerprüfung – Birkenweg 8"));
        tapRow(menu.getWindow().getDecorView(), "Zählerprüfung – Birkenweg 8");
        // Tapping the job opens its own activity, and the start option there opens the job screen.
        App.click(App.waitForNext().getWindow().getDecorView(), App.string(R.string.option_start_job));
        View job = App.waitForNext().getWindow().getDecorView();
        App.click(job, "Dokumente");
        // Waits until the document list has come in and shows the file that the lock and wipe
        // tests tap.
        App.waitFor("the documents", () -> App.texts(App.dialog()).contains("Lageplan.txt"));
        return job;
    }

    /** The visible text views under view whose text or hint is the given one. */
    private static <T extends TextView> void collect(View view, Class<T> type, String hint, List<T> found) {
        // Hidden views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view matches by its text or by its hint; the null check covers fields that have no
        // hint.
        if (type.isInstance(view) && (hint.equals(((TextView) view).getText().toString())
                || ((TextView) view).getHint() != null && hint.equals(((TextView) view).getHint().toString()))) {
            found.add(type.cast(view));
        }
        // Children are visited in index order after their parent, so found keeps the order of the
        // layout.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, hint, found);
            }
        }
    }

    /**
     * Shortcut to the static login that uses this test's server.
     */
    private Activity login(String email, String password) {
        return login(server, email, password);
    }

    /** First login of an account of the server's with PIN 4711: the menu it ends on. */
    static Activity login(StubServer server, String email, String password) {
        // Both PIN fields get 4711, so every account logged in this way can be unlocked with the
        // same PIN.
        App.login(App.start(), server.url(), email, password);
        View pin = App.waitForNext().getWindow().getDecorView();
        App.type(pin, App.string(R.string.pin_input_hint_1), "4711");
        App.type(pin, App.string(R.string.pin_input_hint_2), "4711");
        App.click(pin, App.string(R.string.pin_save));
        return App.waitForNext();
    }

    /** The user leaves the app for the given time and comes back to the activity. */
    private static void awayFor(Activity activity, Duration time) {
        // Walks the activity through pause and stop, lets the main looper's clock and delayed
        // tasks run for the given time, then brings it back through restart, start and resume in
        // the framework's order.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(activity);
        in.callActivityOnStop(activity);
        // Robolectric moves the main looper's clock forward and runs everything due up to then, so
        // no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        in.callActivityOnRestart(activity);
        in.callActivityOnStart(activity);
        in.callActivityOnResume(activity);
        // Runs whatever the resume queued, such as showing the lock screen.
        App.idle();
    }

    /** Taps the row of the list under root that shows the text. */
    private static void tapRow(View root, String text) {
        ListView list = App.find(root, ListView.class, null);
        // Only rows that currently exist as child views are searched; a row scrolled out of sight
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (App.texts(row).contains(text)) {
                // A child's adapter position is the first visible position plus its child index.
                list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(list.getFirstVisiblePosition() + i));
                App.idle();
                return;
            }
        }
        // On failure the message lists the texts the list did show.
        throw new AssertionError("no row " + text + " in " + App.texts(list));
    }

    private static LanguageButton languageButton(View view, MSMLanguage language) {
        // Matches on the button's language field; the first match in depth-first order is
        // returned.
        if (view instanceof LanguageButton && ((LanguageButton) view).language == language) {
            return (LanguageButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LanguageButton found = languageButton(((ViewGroup) view).getChildAt(i), language);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no button for that language is under the view.
        return null;
    }

    /** Opens the slide menu with the top bar's menu button and clicks the entry. */
    static void openMenuEntry(Activity menu, int text) {
        View root = menu.getWindow().getDecorView();
        // The job lists' top bar tags its menu button; the form pages (UITopBar) lead with it.
        View button = root.findViewWithTag(TopBar.Action.MENU);
        (button != null ? button : App.find(root, IconView.class, null)).performClick();
        // Lets the slide menu open before its entry is looked up by text.
        App.idle();
        App.click(root, App.string(text));
    }
}
