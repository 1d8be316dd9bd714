/*
 * Lists the supported UI languages, each with a lowercase code taken from its constant name, a
 * Locale and a flag icon, and tracks the one selected for the app. The selection is resolved
 * lazily from preferences and kept in a static field. updateConfiguration pushes the selected
 * locale into a Resources object whenever its language differs. init applies it at app start,
 * update reapplies it to both the application and an activity, and set persists a new choice.
 */
package de.garvovel.msm2.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.VectorIcon;
import de.garvovel.base.sys.util.Logger;

import java.util.Locale;

import lombok.val;

public enum MSMLanguage {
  DE("svg/flag_de.svg"),
  EN("svg/flag_gb.svg"),
  ;

  private static final String APP = "APP";
  private static final String ACT = "ACT";

  private static MSMLanguage selected;

  public final String code;
  public final Locale locale;
  public final IconID icon;

  MSMLanguage(String icon) {
    // DE yields the code "de" and EN yields "en", which is what Locale.getLanguage returns for
    // those languages and what gets stored in preferences.
    code = name().toLowerCase();
    locale = new Locale(code);
    this.icon = VectorIcon.fromAssets(icon);
  } //MSMLanguage

  public static void init() {
    val application = MSMApplication.instance();
    val resources = application.getResources();
    updateConfiguration(APP, resources);
  } //init

  /**
   * Resolution order is the stored code, then the device default locale, then DE. The result is
   * written back only when nothing was stored: a stored "fr" falls through to, say, EN from the
   * default locale, but "fr" stays in preferences.
   */
  public static MSMLanguage get() {
    if(selected == null) {
      val code = MSMPreferences.INSTANCE.get(MSMPreferences.Key.LANGUAGE);
      selected = find(code);
      if(selected == null) {
        selected = find(Locale.getDefault());
        if(selected == null) {
          selected = DE;
        } //if
      } //if
      if(code == null) {
        MSMPreferences.INSTANCE.apply(MSMPreferences.Key.LANGUAGE, selected.code);
      } //if
    } //if
    return selected;
  } //get

  /**
   * Returns false for null or for the language already selected. commit writes synchronously, so
   * the choice is on disk before resources are updated. Only application resources change here;
   * activity resources change only through update.
   */
  public static boolean set(MSMLanguage language) {
    if(language != null && selected != language) {
      selected = language;
      MSMPreferences.INSTANCE.commit(MSMPreferences.Key.LANGUAGE, selected.code);
      updateConfiguration(APP, MSMApplication.instance().getResources());
      return true;
    } //if
    return false;
  } //set

  /**
   * Only logs a mismatch between the activity's language and the application's language; it
   * changes nothing.
   */
  public static void check(Activity activity) {
    val appLocale = activity.getResources().getConfiguration().locale;
    val actLocale = activity.getApplicationContext().getResources().getConfiguration().locale;
    if(appLocale != null && actLocale != null && !appLocale.getLanguage().equals(actLocale.getLanguage())) {
      val appLang = appLocale.getLanguage();
      val actLang = actLocale.getLanguage();
      Logger.info(MSMLanguage.class, "language mismatch on resume, '" + appLang + "' != '" + actLang + "'");
    } //if
  } //check

  public static void update(Activity activity) {
    updateConfiguration(APP, activity.getApplicationContext().getResources());
    updateConfiguration(ACT, activity.getResources());
  } //update

  private static MSMLanguage find(Locale locale) {
    return locale != null ? find(locale.getLanguage()) : null;
  } //find

  private static MSMLanguage find(String code) {
    if(code != null) {
      for(val language : values()) {
        if(language.code.equals(code)) {
          return language;
        } //if
      } //for
    } //if
    return null;
  } //find

  /**
   * Calls get, so the first use also resolves the selection and may persist it. The configuration
   * is copied and updated only when the language differs, and the owner tag appears only in the
   * log line.
   */
  private static void updateConfiguration(String owner, Resources res) {
    if(res != null) {
      val appLocale = res.getConfiguration().locale;
      val current = get();
      val newLocale = current.locale;
      if(appLocale != null && newLocale != null && !appLocale.getLanguage().equals(newLocale.getLanguage())) {
        val appLang = appLocale.getLanguage();
        val newLang = newLocale.getLanguage();
        Logger.info(MSMLanguage.class, "[" + owner + "] change language from '" + appLang + "' to '" + newLang + "'");
        val configuration = new Configuration(res.getConfiguration());
        configuration.setLocale(newLocale);
        res.updateConfiguration(configuration, res.getDisplayMetrics());
      } //if
    } //if
  } //updateConfiguration
} //MSMLanguage
