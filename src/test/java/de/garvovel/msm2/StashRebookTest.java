package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.garvovel.feature.stash.StashOption;
import de.garvovel.feature.stash.list.StashItem;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rebooking a kit of the stock (long press on it): to another user, release from its job, back to the warehouse. */
@RunWith(RobolectricTestRunner.class)
public class StashRebookTest {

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
    public void kitsAreRebookedToAnotherUserOutOfTheirJobAndBackToTheWarehouse() {
        Activity menu = StashTest.open(server);

        longPress(menu, "ZW-G4-0004");
        JobListTest.select(StashOption.REBOOK_TO_USER);
        App.waitFor("the accounts", () -> App.texts(App.dialog()).contains("Erika Kollegin"));
        JobListTest.choose("Erika Kollegin");
        App.waitFor("the rebooking", () -> App.texts(App.dialog()).contains(App.string(R.string.stash_rebook_success)));
        assertFalse(StashTest.texts(menu).toString().contains("ZW-G4-0004"));
        assertEquals(502, material("ZW-G4-0004").get("konto").getAsLong());
        assertEquals("502", server.posted("STASH_REBOOK", 0).get("newAccount").getAsString());

        App.click(App.dialog(), App.string(R.string.button_ok));
        longPress(menu, "ZW-G4-0003");
        JobListTest.select(StashOption.REBOOK_RELEASE);
        App.waitFor("the release", () -> App.texts(App.dialog()).contains(App.string(R.string.stash_rebook_success)));
        assertEquals(0, material("ZW-G4-0003").get("order").getAsLong());
        App.click(App.dialog(), App.string(R.string.button_ok));
        StashTest.pull(App.find(menu.getWindow().getDecorView(), SwipeRefreshLayout.class, null));
        App.waitFor("the released kit back without its job", () -> StashTest.texts(menu).contains("ZW-G4-0003\n\n" + App.string(R.string.stash_no_job) + "\n" + App.string(R.string.meter_prefix, 12345678)));

        longPress(menu, "ZW-G4-0003");
        JobListTest.select(StashOption.REBOOK_RETURN);
        App.waitFor("the return", () -> App.texts(App.dialog()).contains(App.string(R.string.stash_rebook_success)));
        assertEquals(0, material("ZW-G4-0003").get("konto").getAsLong());
        assertEquals("true", server.posted("STASH_REBOOK", 0).get("isRetoure").getAsString());

        // a kit the warehouse took back meanwhile: the server's refusal is shown, the kit stays
        App.click(App.dialog(), App.string(R.string.button_ok));
        server.store().bookStash("ZW-G4-0001", 0);
        longPress(menu, "ZW-G4-0001");
        JobListTest.select(StashOption.REBOOK_TO_BUFFER);
        App.waitFor("the refusal", () -> App.texts(App.dialog()).toString().contains("Material ZW-G4-0001 ist nicht im Bestand"));
        assertTrue(StashTest.texts(menu).toString().contains("ZW-G4-0001"));
    }

    private static void longPress(Activity menu, String article) {
        ListView list = StashTest.list(menu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((StashItem) list.getAdapter().getItem(i)).getText().toString().startsWith(article + "\n")) {
                list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
                App.idle();
                return;
            }
        }
        throw new AssertionError("no " + article + " in " + StashTest.texts(menu));
    }

    private JsonObject material(String article) {
        for (JsonElement e : server.store().stash()) {
            if (article.equals(e.getAsJsonObject().get("articleNumber").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(article);
    }
}
