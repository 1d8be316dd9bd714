package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.garvovel.feature.stash.list.StashItem;
import de.garvovel.msm2.gui.widget.menu.MenuAction;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stock of the account (menu STASH): pull to refresh, booking kits and boxes into its storages. */
@RunWith(RobolectricTestRunner.class)
public class StashTest {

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
    public void theStockIsRefreshedAndKitsAreBookedWithTheirRoute() {
        Activity menu = open(server);
        List<String> stock = texts(menu);
        assertTrue(stock.toString(), stock.contains(App.string(R.string.stash_box_without_route)) && stock.contains(App.string(R.string.stash_box_with_route, 3)));
        assertTrue(stock.toString(), stock.contains("ZW-G4-0003\n\n" + App.string(R.string.job_prefix, 1001) + "\n" + App.string(R.string.meter_prefix, 12345678)));
        assertTrue(stock.toString(), stock.contains("ZW-G4-0004\n\n" + App.string(R.string.stash_no_job)));
        assertFalse("another account's or free stock", stock.toString().contains("ZW-G6-0005"));

        // a kit into the box of route 3: the booking carries the route
        addKit(menu, 1, "ZW-G6-0005");
        App.waitFor("the booking", () -> App.texts(App.dialog()).contains(App.string(R.string.stash_booking_success)));
        JsonObject booking = server.posted("STASH_BOOKING", 0);
        assertEquals("3", booking.get("route").getAsString());
        assertEquals("ZW-G6-0005", booking.get("kit").getAsString());
        assertEquals(App.string(R.string.stash_storage_a), booking.get("storageLocation").getAsString());
        assertEquals(3, material("ZW-G6-0005").get("routeId").getAsLong());
        assertEquals(501, material("ZW-G6-0005").get("konto").getAsLong());

        // a kit into the default box: no route
        App.click(App.dialog(), App.string(R.string.button_ok));
        addKit(menu, 0, "ZW-G4-0002");
        App.waitFor("the booking", () -> App.texts(App.dialog()).contains(App.string(R.string.stash_booking_success)));
        booking = server.posted("STASH_BOOKING", 0);
        assertEquals("ZW-G4-0002", booking.get("kit").getAsString());
        assertFalse(booking.toString(), booking.has("route"));
        assertEquals(App.string(R.string.stash_storage_b), booking.get("storageLocation").getAsString());

        // an article the warehouse does not know: the server's answer is shown, the kit stays pending
        App.click(App.dialog(), App.string(R.string.button_ok));
        addKit(menu, 0, "ZW-XX-9999");
        App.waitFor("the refusal", () -> App.texts(App.dialog()).toString().contains("Material ZW-XX-9999 unbekannt"));
        assertTrue(texts(menu).toString(), texts(menu).stream().anyMatch(t -> t.startsWith("ZW-XX-9999\n\n") && t.contains("unbekannt")));
    }

    /** Logs in, opens the stock from the menu and pulls the list to refresh it. */
    static Activity open(StubServer server) {
        Activity menu = JobListTest.login(server);
        JobListTest.menu(menu, MenuAction.STASH);
        App.find(menu.getWindow().getDecorView(), View.class, App.string(R.string.project_prefix, 10));
        App.waitFor("the stock", () -> texts(menu).toString().contains("ZW-G4-0004"));
        App.waitFor("the refresh to end", () -> !App.find(menu.getWindow().getDecorView(), SwipeRefreshLayout.class, null).isRefreshing());
        server.store().bookStash("ZW-G4-0001", 501);
        pull(App.find(menu.getWindow().getDecorView(), SwipeRefreshLayout.class, null));
        App.waitFor("the kit the warehouse booked meanwhile", () -> texts(menu).contains("ZW-G4-0001\n\n" + App.string(R.string.stash_no_job)));
        assertTrue(texts(menu).contains(App.string(R.string.stash_box_with_route, 7)));
        return menu;
    }

    /** A finger drags the list down from its top and lets go. */
    static void pull(SwipeRefreshLayout refresh) {
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1200; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue("the spinner shows", refresh.isRefreshing());
        // the spinner's settle animation ends (the screen is not drawn here): that starts the refresh
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < refresh.getChildCount(); i++) {
                if (refresh.getChildAt(i).getAnimation() != null) {
                    end.invoke(refresh.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        App.idle();
    }

    /** Taps the n-th "add kit" row of the list and enters the article. */
    static void addKit(Activity menu, int n, String article) {
        ListView list = list(menu);
        int seen = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (App.string(R.string.button_add_kit).equals(((StashItem) list.getAdapter().getItem(i)).getText().toString()) && seen++ == n) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                App.idle();
                View dialog = App.dialog();
                App.type(dialog, App.string(R.string.stash_input_hint), article);
                App.click(dialog, App.string(R.string.button_apply));
                return;
            }
        }
        throw new AssertionError("no add-kit row " + n + " in " + texts(menu));
    }

    static ListView list(Activity menu) {
        return App.find(App.find(menu.getWindow().getDecorView(), SwipeRefreshLayout.class, null), ListView.class, null);
    }

    /** The rows of the stock list. */
    static List<String> texts(Activity menu) {
        List<String> texts = new ArrayList<>();
        ListView list = list(menu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((StashItem) list.getAdapter().getItem(i)).getText().toString());
        }
        return texts;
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
