/*
 * Checks barcode scanning into a job field with ML Kit. It opens the measuring job form, clicks
 * the scan icon next to the meter number field and expects BarcodeActivity over the form, listing
 * the field's accepted formats. A Barcode is built around the Scanned source and posted as the
 * scanner's result as if the detector had found it. Closing the scanner hands its result to the
 * form, whose field must then hold "20191102".
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.feature.app.barcode.BarcodeActivity;
import de.garvovel.feature.app.barcode.BarcodeUtil;

import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Barcode scanning into a job's field with ML Kit (the settings' default): the scanner screen shows the field's formats, a DIN 43863-5 Data Matrix gives the meter number. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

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
    public void mlKitScanOfADin43863DataMatrixFillsTheMeterNumber() {
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        // The field is found by its hint, since it is still empty.
        EditText field = App.find(form.getWindow().getDecorView(), EditText.class, "Zählernummer scannen");
        // The scan icon is a sibling of the field, so the search starts at the field's parent.
        App.find((View) field.getParent(), IconView.class, null).performClick();

        // over() keeps the form's controller so back() can return to it with the scanner's result.
        Activity scanner = App.over();
        assertEquals(BarcodeActivity.class, scanner.getClass());
        // The scanner screen lists the formats the field accepts, joined by " | ".
        assertTrue(App.texts(scanner).contains("DATA_MATRIX | QR_CODE"));
        // Barcode is built around a BarcodeSource, so this object stands in for the detector's
        // output and gives format and raw value.
        BarcodeUtil.postResult(scanner, new Barcode(new Scanned(Barcode.FORMAT_DATA_MATRIX, "{V1\r\n1SAG\u001dAA20191102\r\n}")));
        // back(true) finishes the scanner and delivers its result code and data to the form for
        // the intent that started it.
        App.back(true);
        assertEquals("20191102", field.getText().toString());
    }

    /** What ML Kit's detector reports for one code in the frame. */
    static final class Scanned implements BarcodeSource {
        /**
         * The ML Kit format constant the scanner reports, checked against the formats the field
         * accepts.
         */
        private final int format;
        private final String value;

        Scanned(int format, String value) {
            this.format = format;
            this.value = value;
        }

        @Override public int getFormat() { return format; }
        /**
         * The value type is always plain text; no parsed details are offered, so every typed
         * getter below returns null.
         */
        @Override public int getValueType() { return Barcode.TYPE_TEXT; }
        @Override public Rect getBoundingBox() { return null; }
        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
        @Override public String getDisplayValue() { return value; }
        @Override public String getRawValue() { return value; }
        /**
         * getBytes() uses the platform's default charset, so the raw bytes match the value string
         * only for characters that charset encodes.
         */
        @Override public byte[] getRawBytes() { return value.getBytes(); }
        @Override public Point[] getCornerPoints() { return null; }
    }
}
