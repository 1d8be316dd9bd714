package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.gui.activity.type.PopupOption;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device catalog (popup DEVICE_CATALOG) over the devices the device sync imported from the server's ZIP export. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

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
    public void theSyncedCatalogFindsAndShowsADeviceAndItsProperties() {
        Activity menu = JobListTest.login(server);
        App.waitFor("the device export imported", () -> DeviceDao.INSTANCE.getCount() == 5);

        JobListTest.popup(menu, PopupOption.DEVICE_CATALOG);
        View catalog = App.dialog();
        App.type(catalog, App.string(R.string.catalog_filter_hint_1), "Wolf");
        App.click(catalog, App.string(R.string.catalog_search));
        App.waitFor("the result list", () -> App.findOrNull(catalog, ListView.class, null) != null);
        ListView results = App.find(catalog, ListView.class, null);
        assertEquals(1, results.getAdapter().getCount());
        List<String> row = App.texts(results.getAdapter().getView(0, null, results));
        assertEquals("CGB-2-20", row.get(0));
        assertTrue(row.toString(), row.get(1).contains("Hersteller-Nr: 8615405") && row.get(1).contains("DVGW-ID: 456789"));

        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        App.idle();
        App.find(catalog, View.class, "CGB-2-20");
        String device = page(catalog);
        assertTrue(device, device.contains("9004") && device.contains("8615405"));

        App.click(catalog, App.string(R.string.catalog_properties));
        String properties = page(catalog);
        assertTrue(properties, properties.contains("CO2-Gehalt Volllast") && properties.contains("Erdgas E:</td><td>9,2 %"));

        // back through device and list to the filter: a search without a match says so
        for (int i = 0; i < 3; i++) {
            App.find(catalog, IconView.class, null).performClick();
            App.idle();
        }
        App.type(catalog, App.string(R.string.catalog_filter_hint_1), "Remeha");
        App.click(catalog, App.string(R.string.catalog_search));
        App.waitFor("the no-match message", () -> App.texts(catalog).contains(App.string(R.string.catalog_message)));
    }

    /** The HTML the shown web view of the dialog was loaded with. */
    private static String page(View dialog) {
        List<WebView> views = new ArrayList<>();
        collect(dialog, views);
        assertEquals(1, views.size());
        return shadowOf(views.get(0)).getLastLoadDataWithBaseURL().data;
    }

    private static void collect(View view, List<WebView> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
