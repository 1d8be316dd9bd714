/*
 * Checks the app log page in settings against the stub server. It logs in as the tester, goes
 * through the top bar menu to settings and the log page, and switches the log mode from off to
 * Equipment. It then checks the entry count shown in the page note. Last, it presses send and
 * checks the outgoing mail intent: action, subject, recipient and the attached log's content.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.garvovel.msm2.gui.widget.menu.MenuAction;
import de.garvovel.msm2.gui.widget.top.TopBar;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app log page of the settings: a mode collects entries, the page counts them, send mails them. */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub server take a free port; the app reaches it through server.url() in
        // the login helpers.
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
        TestScreensTest.setUpDevice();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void appLogCollectsEntriesAndSendsThemAsMail() throws Exception {
        // The login helper leaves the menu activity on screen, and root stays its window for the
        // whole test.
        Activity menu = TestScreensTest.testerLogin(server);
        View root = menu.getWindow().getDecorView();
        TestScreensTest.tagged(root, TopBar.Action.MENU).performClick();
        App.idle();
        TestScreensTest.tagged(root, MenuAction.SETTINGS).performClick();
        App.idle();
        App.click(root, "App Log");
        assertTrue(App.texts(root).toString(), App.texts(root).contains("Der Log ist momentan deaktiviert."));

        // The mode dropdown shows the current mode; its row opens the options.
        View mode = App.find(root, android.widget.TextView.class, "Deaktiviert");
        // The label only shows the mode; the click listener sits on an enclosing row, so this
        // climbs parents until it finds one with a listener.
        while (!mode.hasOnClickListeners()) {
            mode = (View) mode.getParent();
        }
        mode.performClick();
        // Choosing Equipment in the options dialog switches logging on, and the app starts
        // collecting entries at once.
        TestScreensTest.clickItem(App.dialog(), "Equipment");
        // orElse("") turns a missing note into a failing assertion with a readable message, not an
        // exception from the stream.
        String note = App.texts(root).stream().filter(t -> t.startsWith("Der Log ist momentan")).findFirst().orElse("");
        assertTrue(note, note.startsWith("Der Log ist momentan aktiviert."));
        assertTrue(note, note.contains("Es existieren 2 Einträge."));

        App.click(root, "Senden");
        // The send button hands the log to a mail app through an intent; the helper waits for that
        // intent to be started.
        Intent mail = TestScreensTest.waitForIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject ends with the chosen mode in brackets, so the mode set above shows up in it.
        assertEquals("MSM 2.0 App Log [EQUIPMENT]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attachment arrives as a content Uri in EXTRA_STREAM; its text is read back to check
        // the entries logged above.
        String log = TestScreensTest.export(mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertTrue(log, log.contains("EQUIPMENT PROJECTS: 1"));
        assertTrue(log, log.contains("[10] Zählerwechsel Nord"));
    }

}
