/*
 * Configures meter reading on LeserConfig: it builds the native config, then sets
 * enclosing-bracket visualization, a flash capture animation and a fixed RGB color, and requests
 * result images. Loading the class registers the meter result factory under the native config
 * name.
 */
package io.belvofen.sdk.meterleser;

import android.graphics.Color;

import io.belvofen.sdk.CaptureAnimation;
import io.belvofen.sdk.LeserConfig;
import io.belvofen.sdk.LeserResultFactory;
import io.belvofen.sdk.VisualizationMode;

public final class MeterLeserConfig extends LeserConfig {

    public MeterLeserConfig() {
        super(new_MeterLeserConfig(true, true), true);
        applyDefaults();
        setReturnResultImage(true);
        this.name = MeterLeserConfig_name();
    }

    private void applyDefaults() {
        setVisualizationMode(VisualizationMode.EnclosingBrackets);
        setCaptureAnimation(CaptureAnimation.FLASH);
        setVisualizationColor(Color.rgb(193, 221, 78));
    }

    @Override
    protected long updateNativeObject() {
        // Returns the pointer without syncing anything, because this config holds no Java-only
        // settings to copy.
        return LeserConfig.getCPtr(this);
    }

    @Override
    protected void nativeDelete(long pointer) {
        delete_MeterLeserConfig(pointer);
    }

    static {
        LeserResultFactory.registerFactoryForType(
                MeterLeserConfig_name(),
                new MeterLeserResult.Factory()
        );
    }

    private static native String MeterLeserConfig_name();

    private static native void delete_MeterLeserConfig(long pointer);

    private static native long new_MeterLeserConfig(boolean p0, boolean p1);
}
