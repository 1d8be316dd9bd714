package de.garvovel.msm2.app;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;

import lombok.val;

/**
 * Permissions the app asks for at run time. Both arrays depend on the API level of the running
 * device.
 */
public final class MSMPermissions {
  /**
   * Asked for after Login/Menu start: camera (gallery, photos, barcodes, meter reading), audio
   * (voice input), location (GPS), contacts (phone numbers), the IMEI for the device id (API < 29
   * only) and reading the metering apps' files in the shared storage (API < 33 only).
   */
  public static final String[] PERMISSIONS = permissions();

  /**
   * Asked for before a Bluetooth LE scan: BLUETOOTH_SCAN and BLUETOOTH_CONNECT from API 31 on,
   * before that the legacy BLUETOOTH and BLUETOOTH_ADMIN. Scan results need the location
   * permission in both cases, since the scan permission is not declared with neverForLocation.
   */
  public static final String[] BLUETOOTH_PERMISSIONS = bluetoothPermissions();

  private MSMPermissions() {
  } //MSMPermissions

  private static String[] permissions() {
    val permissions = new ArrayList<String>();
    permissions.add(Manifest.permission.CAMERA);
    permissions.add(Manifest.permission.RECORD_AUDIO);
    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    permissions.add(Manifest.permission.READ_CONTACTS);
    if(Build.VERSION.SDK_INT < 29) {
      permissions.add(Manifest.permission.READ_PHONE_STATE);
    } //if
    if(Build.VERSION.SDK_INT < 33) {
      permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    } //if
    return permissions.toArray(new String[0]);
  } //permissions

  private static String[] bluetoothPermissions() {
    if(Build.VERSION.SDK_INT >= 31) {
      return new String[] {
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.ACCESS_FINE_LOCATION,
      };
    } //if
    return new String[] {
      Manifest.permission.BLUETOOTH,
      Manifest.permission.BLUETOOTH_ADMIN,
      Manifest.permission.ACCESS_FINE_LOCATION,
    };
  } //bluetoothPermissions
} //MSMPermissions
