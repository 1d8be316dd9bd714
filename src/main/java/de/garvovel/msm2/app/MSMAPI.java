/*
 * Enumerates the selectable backend servers, each pairing a display label, shown through
 * SelectEntry.getText, with a base API URL. visible always returns the LIVE subset, while DEBUG
 * also lists demo and test servers. findByURL maps a stored URL back to its entry, and hostname
 * extracts the host part of any URL string.
 */
package de.garvovel.msm2.app;

import de.garvovel.base.gui.widget.select.SelectEntry;

import lombok.val;

public enum MSMAPI implements SelectEntry {
  MSM   ("MSM 2.0"            , "https://primary-api.example:8080/api/"),
  NDG   ("MSM-Client North"   , "https://north.client-portal.example:8080/api/"),
  TUEV  ("MSM-Client East"    , "https://east.client-portal.example:8080/api/"),
  RNG   ("MSM-Client West"    , "https://west.client-portal.example:8080/api/"),
  ENERMESS("MSM-Client South" , "https://south.client-portal.example:8080/api/"),
  DEMO_2("Demo 2"             , "https://demo2.vendor-host.example:8383/api/"),
  RELEASE("Test Release",  "https://192.168.100.66:8282/api/"),
  DEVELOP("Test Develop", "https://192.168.100.66:8080/api/"),
  HOTFIX("MSM Hotfix"      , "https://192.168.100.66:8181/api");

  public static final String[] HOSTNAME_SUFFIXES = new String[] {
    ".client-portal.example",
    ".vendor-host.example",
    "primary-api.example",
    ".lan-hosts.example",
  };

  public static final MSMAPI[] LIVE = {
    MSM,
    NDG,
    TUEV,
    RNG,
    ENERMESS,
  };
  public static final MSMAPI[] DEBUG = {
    MSM,
    NDG,
    TUEV,
    RNG,
    ENERMESS,
    DEMO_2,
    RELEASE,
    DEVELOP,
    HOTFIX,
  };

  public final String key;
  public final String url;

  @Override public CharSequence getText() {
    return key;
  } //getText

  MSMAPI(String key, String url) {
    this.key = key;
    this.url = url;
  } //MSMAPI

  public static MSMAPI[] visible() {
    val data = LIVE;
    return data;
  } //visible

  /**
   * Needs an exact string match, including scheme, port and trailing slash; an unknown or null URL
   * yields null.
   */
  public static MSMAPI findByURL(String url) {
    for(val api : values()) {
      if(api.url.equals(url)) {
        return api;
      } //if
    } //for
    return null;
  } //findByURL

  public static String hostname(String url) {
    if(url == null) {
      return null;
    } //if
    if(url.startsWith("http://")) {
      url = url.replace("http://", "");
    } else if(url.startsWith("https://")) {
      url = url.replace("https://", "");
    } //if
    // cut off port or path
    if(url.contains(":")) {
      url = url.substring(0, url.indexOf(":"));
    } else if(url.contains("/")) {
      url = url.substring(0, url.indexOf("/"));
    } //if
    return url;
  } //hostname
} //MSMAPI
