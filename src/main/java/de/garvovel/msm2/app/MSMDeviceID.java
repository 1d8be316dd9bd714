/*
 * Produces a device identifier as a hash and caches the first non-null result for the life of the
 * process. It prefers the phone's IMEI on older Android versions and falls back to the Widevine
 * DRM unique ID. showDialog displays the start of that identifier in an alert on the active
 * activity. A null result is not cached, so generate tries both sources again on the next call.
 */
package de.garvovel.msm2.app;

import android.Manifest;
import android.graphics.Color;
import android.media.MediaDrm;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.text.TextSpan;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.util.HashUtil;

import java.util.UUID;

import lombok.val;

public class MSMDeviceID {
  private static String                 generated      ;
  // Widevine DRM scheme
  private static final UUID WIDE_VINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);

  public static String  generate() {
    if(generated == null) {
      generated = generateHashedIMEI();
      if(generated == null) {
        generated = generateHashedDRM();
      } //if
    } //if
    return generated;
  } //generate

  public static void showDialog() {
    val activeActivity = ActivityStack.INSTANCE.getActive();
    // Without an active activity there is nowhere to show the alert, so the call is dropped
    // silently.
    if(activeActivity == null) {
      return;
    } //if
    val alert = Alert.info();
    alert.setTitle(R.string.device_id_title);
    val id = generate();
    if(Util.isEmpty(id)) {
      alert.setText(R.string.device_id_none);
    } else {
      val sb = new StringBuilder();
      sb.append(Util.string(R.string.device_id_text));
      sb.append("\n\n\n");
      val spanStart = sb.length();
      // Only the first eight characters are shown, uppercased and separated by spaces, so an id
      // starting a1b2c3d4 appears as A 1 B 2 C 3 D 4. The id therefore needs at least eight
      // characters.
      for(int i = 0; i < 8; ++i) {
        if(i > 0) {
          sb.append(' ');
        } //if
        sb.append(Character.toUpperCase(id.charAt(i)));
      } //for
      // The span ends before the trailing newline, so the centring and the console-style text span
      // cover only the eight characters.
      val spanEnd = sb.length();
      sb.append('\n');
      val bgColor = Color.rgb(0, 128, 128);
      val ss = new SpannableString(sb);
      ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), spanStart, spanEnd, 0);
      ss.setSpan(new TextSpan(FID.CONSOLE, 1, bgColor, 1.25f), spanStart, spanEnd, 0);
      alert.setText(ss);
    } //if
    alert.show();
  } //showDialog

  private static String generateHashedIMEI() {
    // From API 29 the device ID is no longer available to ordinary apps, so newer devices return
    // null here without logging and generate falls back to DRM.
    if(android.os.Build.VERSION.SDK_INT < 29) {
      if(MSMApplication.instance().hasPermission(Manifest.permission.READ_PHONE_STATE)) {
        val telephonyManager = MSMApplication.instance().getService(TelephonyManager.class);
        if(telephonyManager != null) {
          val hashed = HashUtil.sha1(telephonyManager.getDeviceId());
          return hashed;
        } //if
      } else {
        Logger.error(MSMDeviceID.class, "unable to obtain IMEI: missing permission");
      } //if
    } //if
    return null;
  } //generateHashedIMEI

  private static String generateHashedDRM() {
    try {
      // Any failure, such as an unsupported DRM scheme, is logged and turned into null. The inner
      // finally releases the MediaDrm even when reading or hashing throws.
      val mediaDrm = new MediaDrm(WIDE_VINE_UUID);
      try {
        val property = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
        val hashed = HashUtil.sha256(property);
        return hashed;
      } finally {
        mediaDrm.release();
      } //try
    } catch(Exception cause) {
      val message = cause.getMessage();
      Logger.error(MSMDeviceID.class, "unable to obtain DRM-ID: " + message);
      return null;
    } //try
  } //generateHashedDRM
} //MSMDeviceID
