/*
 * Sets up a noleser configuration. Loading the class registers a factory that wraps native results
 * as NoLeserResult, keyed by the native config name. Construction allocates the native config,
 * applies defaults, enables result images and stores that name.
 */
package io.belvofen.sdk.noleser;

import io.belvofen.sdk.CaptureAnimation;
import io.belvofen.sdk.LeserResultFactory;
import io.belvofen.sdk.VisualizationMode;

/**
 * Configuration for the belvofen noleser engine.
 */

public final class NoLeserConfig extends io.belvofen.sdk.LeserConfig {
  // register the result factory for this config type
  static {
    // The constructor assigns this same native name to name, so configs and their results share
    // one factory key.
    LeserResultFactory.registerFactoryForType(NoLeserConfig.NoLeserConfig_name(),
        new NoLeserResult.NoLeserResultCreator());
  }

  public NoLeserConfig() {
    super(new_NoLeserConfig(), true);
    applyDefaults();
    setReturnResultImage(true);
    name = NoLeserConfig_name();
  }

  private void applyDefaults() {
    setCaptureAnimation(CaptureAnimation.FLASH);
    setVisualizationMode(VisualizationMode.None);
    setVisualizationColor(0);
  }

  @Override
  protected void nativeDelete(long cPtr) {
    delete_NoLeserConfig(cPtr);
  }

  @Override
  protected long updateNativeObject() {
    return getCPtr(this);
  }

  private static native long new_NoLeserConfig();

  private static native void delete_NoLeserConfig(long cPtr);

  private static native String NoLeserConfig_name();
}
