package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;


import java.nio.file.Path;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen with the account's information and the account statistics the server
 * computes; after a logout the next account's login shows its own settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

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
    public void settingsShowTheAccountItsProjectsAndTheServersStatistics() {
        Activity menu = AccountTest.login(server, "pruefer@example.org", "Pruefer#2024");
        View root = menu.getWindow().getDecorView();
        App.waitFor("the account's job", () -> JobListTest.listTexts(menu).toString().contains("Birkenweg 8"));

        // The projects' forced sync as the server's settings give it, the account's name and server.
        AccountTest.openMenuEntry(menu, R.string.title_settings);
        assertTrue(App.texts(root).containsAll(List.of("Zählerwechsel Nord", App.string(R.string.cron_immediately))));
        App.click(root, App.string(R.string.settings_account_info));
        assertTrue(App.texts(root).containsAll(List.of("Paula", "Prüfer", server.url())));

        // The server counts the account's finished jobs, their gas appliances and the service items.
        menu.onBackPressed();
        AccountTest.openMenuEntry(menu, R.string.title_statistics);
        App.click(root, App.string(R.string.account_stat_refresh));
        App.waitFor("the statistics", () -> App.texts(root).contains(App.string(R.string.account_stat_finished)));
        List<String> texts = App.texts(root);
        int at = texts.indexOf(App.string(R.string.account_stat_finished));
        assertEquals(List.of("1", App.string(R.string.account_stat_finished), "1", "Zählerwechsel Nord", "1", "Vergebliche Anfahrt", "1"),
                texts.subList(at + 1, at + 8));

        // Logout, then another account logs in in the same process: the page is built for it anew.
        AccountTest.openMenuEntry(menu, R.string.title_logout);
        App.click(App.dialog(), App.string(R.string.button_yes));
        App.waitForNext();
        Activity next = AccountTest.login(server, "geselle@example.org", "Geselle#2024");
        AccountTest.openMenuEntry(next, R.string.title_settings);
        App.click(next.getWindow().getDecorView(), App.string(R.string.settings_account_info));
        List<String> info = App.texts(next.getWindow().getDecorView());
        assertTrue(info.toString(), info.containsAll(List.of("Gerd", "Geselle")) && !info.contains("Paula"));
    }
}
