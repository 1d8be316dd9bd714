/*
 * Holds one device found by a WM-Bus scan. Serial, manufacturer abbreviation and medium are fixed,
 * while rssi and the raw JSON stay mutable so a later report for the same serial can refresh them.
 * parse returns null whenever one of the three identifying fields is missing or cannot be mapped.
 */
package de.garvovel.feature.job.external_device.level_meter.wmb;

import de.garvovel.feature.job.external_device.level_meter.LMResponse;
import de.garvovel.feature.job.external_device.level_meter.LMUtil;

import org.json.JSONObject;

public class WMBusItem {

    public final String serial;
    public final String man;
    public final String medium;
    public int rssi;
    public JSONObject json;

    private WMBusItem(final String serial, final String man, final String medium, final int rssi, final JSONObject json) {
        this.serial = serial;
        this.man = man;
        this.medium = medium;
        this.rssi = rssi;
        this.json = json;
    }

    /**
     * Fixed sample item with a null json field.
     */
    public static WMBusItem test() {
        return new WMBusItem("#ABC456", "BOSCH", "Unterbrecher (Elektrizität)", -82, null);
    }

    public static WMBusItem parse(final LMResponse response) {
        final String serial = response.optString("serial");
        if (serial == null) return null;
        // Manufacturer and device type arrive as numbers and are mapped to text by LMUtil. A null
        // mapping drops the whole report.
        final String man = LMUtil.getManufacturerAbbreviationFromDecimal(response.optInt("manufacturerId"));
        if (man == null) return null;
        final String medium = LMUtil.getMediumFromDecimal(response.optInt("deviceType"));
        if (medium == null) return null;
        final int rssi = response.optInt("rssi");
        return new WMBusItem(serial, man, medium, rssi, response.json);
    }
}
