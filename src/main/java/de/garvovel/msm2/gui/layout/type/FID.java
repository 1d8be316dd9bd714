/*
 * Lists the app's bundled font files and loads each one from the application's assets the first
 * time its typeface is requested, caching the Typeface inside the enum constant.
 */
package de.garvovel.msm2.gui.layout.type;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import de.garvovel.base.gui.layout.type.UIFont;
import de.garvovel.msm2.app.MSMApplication;

/**
 * Registered app font
 */

public enum FID implements UIFont {
  REGULAR("fonts/Roboto-Regular.ttf"),
  MEDIUM("fonts/Roboto-Medium.ttf"),
  CONSOLE("fonts/RedHatMono-Regular.ttf");

  public final String uri;
  private Typeface typeface;

  FID(String uri) {
    this.uri = uri;
  }

  @Override
  public Typeface typeface() {
    // The first call needs MSMApplication.instance() to return the running application, since
    // getAssets is called on it; later calls return the cached object.
    if (typeface==null) {
      final AssetManager assets = MSMApplication.instance().getAssets();
      typeface = Typeface.createFromAsset(assets, uri);
    }
    return typeface;
  }
}
