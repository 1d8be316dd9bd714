package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;

import de.garvovel.base.gui.widget.dialog.DialogAction;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Bluetooth instrument that cannot be connected and one that lacks the requested radio show their messages; a
 * measurement the Esders device does not hand over leads back to its list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceErrorsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
    }

    @After
    public void stopServer() {
        JobFormTest.endSession();
        server.stop();
    }

    @Test
    public void failedConnectionAndUnsupportedDeviceShowTheirMessages() throws Exception {
        BluetoothDevice esders = DeviceInputTest.inReach("00:1A:7D:DA:71:13", "Esders GasTest 4000");
        BluetoothSocket socket = esders.createRfcommSocketToServiceRecord(DeviceInputTest.SPP);
        shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout"));
        socket.close();
        new DeviceInputTest.LevelMeter("LevelMeter 1", "{\"protocolVersion\":\"1.6.0\",\"modems\":[{\"supportedRATs\":[\"LTE\"]}],\"wmbus\":{}}");
        Activity form = DeviceInputTest.openMeasuringJob(server.url());

        View page = DeviceInputTest.page(form, "Esders");
        App.click(page, "Messung vom Esders-Gerät holen");
        String failed = App.string(R.string.ed_error_connect_failed) + "\n\n[read failed, socket might closed or timeout]";
        App.waitFor("the connection error", () -> App.texts(App.dialog()).contains(failed));
        App.click(App.dialog(), App.string(DialogAction.OK.text));

        page = DeviceInputTest.page(form, "LoRa");
        App.click(page, "LoRa-Empfang prüfen");
        String unsupported = App.string(R.string.lm_error_unsupported_rat, "LoRa");
        App.waitFor("the device's limits", () -> App.texts(App.dialog()).contains(unsupported));
        assertTrue(App.texts(App.dialog()).contains(App.string(R.string.title_error)));
    }

    @Test
    public void refusedEsdersFetchLeadsBackToTheList() throws Exception {
        String prefix = App.string(R.string.es_time_prefix);
        new DeviceInputTest.Esders(DeviceInputTest.inReach("00:1A:7D:DA:71:13", "Esders GasTest 4000"), Map.of(
                "+jml", "{\"20240517\":[{\"time\":\"093015\"},{\"time\":\"101500\"}]}",
                "+jmf=\"20240517/093015\"", "{\"status\":\"busy\"}",
                "+jmf=\"20240517/101500\"", "{\"device\":{\"name\":\"GasTest 4000\",\"serial\":\"ES4711\"},"
                        + "\"header\":{\"menu_name\":\"Dichtheitsprüfung\"},\"results\":{\"verdict\":\"dicht\"}}"));
        View page = DeviceInputTest.page(DeviceInputTest.openMeasuringJob(server.url()), "Esders");
        App.click(page, "Messung vom Esders-Gerät holen");
        App.waitFor("the measurements", () -> App.texts(App.dialog()).contains(prefix + " 09:30:15"));
        DeviceInputTest.clickItem(App.dialog(), prefix + " 09:30:15");
        App.waitFor("the refusal", () -> App.texts(App.dialog()).contains(App.string(R.string.es_no_measurement)));

        App.click(App.dialog(), App.string(DialogAction.BACK.text));
        App.waitFor("the list again", () -> App.texts(App.dialog()).contains(prefix + " 10:15:00"));
        DeviceInputTest.clickItem(App.dialog(), prefix + " 10:15:00");
        App.waitFor("the measurement", () -> App.texts(App.dialog()).contains("Dichtheitsprüfung"));
        App.click(App.dialog(), App.string(DialogAction.APPLY.text));
        assertEquals("dicht", DeviceInputTest.value(page, "Prüfergebnis"));
    }
}
