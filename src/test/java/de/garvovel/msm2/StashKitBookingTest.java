package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.msm2.app.MSMApplication;
import de.garvovel.msm2.gui.widget.menu.MenuAction;
import de.garvovel.msm2.gui.widget.top.TopBar;

import java.nio.file.Path;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Booking a kit into a box of the stock page: a box with a route books the kit with that route
 * (route=), the default box (route 0) without one.
 */
@RunWith(RobolectricTestRunner.class)
public class StashKitBookingTest {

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
    public void kitIsBookedWithTheRouteOfItsBox() {
        Activity menu = App.firstLogin(server.url());
        // The stock page fetches the stock when it opens, unless the app's first sync still runs.
        App.waitFor("the first sync", () -> !MSMApplication.instance().getWorker(WorkType.REST).isBusy());
        View root = menu.getWindow().getDecorView();
        TestScreensTest.tagged(root, TopBar.Action.MENU).performClick();
        App.idle();
        TestScreensTest.tagged(root, MenuAction.STASH).performClick();
        String routeBox = App.string(R.string.stash_box_with_route, 3);
        App.waitFor("the stock", () -> App.texts(root).contains(routeBox));

        JsonObject booking = addKit(root, routeBox, "ZW-G6-0005");
        assertEquals("3", booking.get("route").getAsString());
        assertEquals(App.string(R.string.stash_storage_a), booking.get("storageLocation").getAsString());
        assertEquals(3, material("ZW-G6-0005").get("routeId").getAsLong());

        booking = addKit(root, App.string(R.string.stash_box_without_route), "ZW-G4-0001");
        assertFalse(booking.toString(), booking.has("route"));
        assertEquals(App.string(R.string.stash_storage_b), booking.get("storageLocation").getAsString());
        assertEquals(501, material("ZW-G4-0001").get("konto").getAsLong());
    }

    /** "Add kit" of the box, the article typed in, applied: the booking the server got. */
    private JsonObject addKit(View root, String box, String article) {
        ListView list = App.find(root, ListView.class, null);
        List<String> rows = TestScreensTest.rows(root);
        int row = rows.indexOf(box);
        while (!rows.get(row).equals(App.string(R.string.stash_add_kit))) {
            row++;
        }
        assertTrue(list.performItemClick(null, row, list.getItemIdAtPosition(row)));
        App.idle();
        View dialog = App.dialog();
        App.type(dialog, App.string(R.string.stash_input_hint), article);
        App.click(dialog, App.string(DialogAction.APPLY.text));
        App.waitFor("the booking", () -> App.texts(App.dialog()).contains(App.string(R.string.stash_booking_success)));
        App.click(App.dialog(), App.string(DialogAction.OK.text));
        return server.store().posted("STASH_BOOKING", 0);
    }

    private JsonObject material(String article) {
        for (JsonElement e : server.store().stash()) {
            if (e.getAsJsonObject().get("articleNumber").getAsString().equals(article)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no material " + article);
    }
}
