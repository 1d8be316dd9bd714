package de.garvovel.msm2;

import android.media.MediaDrm;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's DRM module, which Robolectric has no shadow of: gives the device's unique id. */
@Implements(MediaDrm.class)
public class ShadowMediaDrm {

    static byte[] deviceUniqueId = "robolectric-device".getBytes(StandardCharsets.UTF_8);

    @Implementation
    protected void __constructor__(UUID scheme) {
    }

    @Implementation
    protected byte[] getPropertyByteArray(String name) {
        return deviceUniqueId.clone();
    }

    @Implementation
    protected void release() {
    }

    @Implementation
    protected void close() {
    }
}
