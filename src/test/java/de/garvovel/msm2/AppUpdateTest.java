/*
 * Checks the app's update check against the version file of the stub server. firstLogin points the
 * UPDATE_URL preference at the server by replacing "/api/" in its address. The test then sets the
 * server's version above, below and again above the app's build. It expects, in turn, the menu's
 * notice, the up-to-date message in settings, and a download offer. Accepting the offer queues one
 * request in the shadow DownloadManager. A simulated failure of that request must close the
 * progress dialog and show the error.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;

import de.garvovel.feature.app.update.AppUpdateController;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app update check against the stand-in's version file (the UPDATE_URL preference points it
 * there). A class of its own: the menu checks once an hour per process.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void menuAndSettingsFindANewerVersionOrNone() {
        // The version file names 01.05.25 12:00, newer than the app's build of 23.04.25 15:45.
        server.store().setAppVersion("0105251200");
        // firstLogin ends on the menu, which runs its own update check after opening; no button
        // press is needed for the first notice.
        Activity menu = App.firstLogin(server.url());
        View root = menu.getWindow().getDecorView();
        // The check runs off the main thread, so waitFor pumps the looper in real time until the
        // dialog text appears, for up to 60 seconds.
        App.waitFor("the menu's update notice", () -> AccountTest.dialogShows(App.string(R.string.new_app_version_available_text)));
        App.click(App.dialog(), App.string(R.string.button_ok));

        // The version is lowered before the settings check, so the same server now reports nothing
        // newer than the build.
        server.store().setAppVersion("0104251200");
        AccountTest.openMenuEntry(menu, R.string.title_settings);
        App.click(root, App.string(R.string.settings_app_update_button));
        App.waitFor("up to date", () -> AccountTest.dialogShows(App.string(R.string.app_up_to_date_text)));
        App.click(App.dialog(), App.string(R.string.button_ok));

        // A newer build is offered for download from the address the version file gives.
        server.store().setAppVersion("0106251200");
        App.click(root, App.string(R.string.settings_app_update_button));
        App.waitFor("the update offer", () -> AccountTest.dialogShows(App.string(R.string.new_app_version_text)));
        App.click(App.dialog(), App.string(R.string.button_yes));
        // Pressing yes starts the download at once and shows a progress dialog with the download
        // info text.
        assertTrue(AccountTest.dialogShows(App.string(R.string.app_download_info)));
        ShadowDownloadManager downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        // The download address comes from the server address: "/api/" becomes
        // "/download/msm/msm-latest.apk". For example, a server at host/api/ gives
        // host/download/msm/msm-latest.apk.
        assertEquals(server.url().replace("/api/", "/download/msm/msm-latest.apk"), shadowOf(downloads.getRequest(0)).getUri().toString());

        // A failed download closes the progress and says so.
        long id = ReflectionHelpers.getStaticField(AppUpdateController.class, "downloadID");
        // Marking the request as failed and then sending ACTION_DOWNLOAD_COMPLETE with its id
        // copies what the system does when a download ends.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        App.waitFor("the download error", () -> AccountTest.dialogShows(App.string(R.string.app_download_error)));
        // The progress dialog must be gone once the error shows, not left open under it.
        assertFalse(AccountTest.dialogShows(App.string(R.string.app_download_info)));
    }
}
