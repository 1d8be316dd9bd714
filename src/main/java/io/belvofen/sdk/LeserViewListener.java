/*
 * Callback receiving a LeserView's results, a bitmap and frame metadata.
 */
package io.belvofen.sdk;

import android.graphics.Bitmap;

import java.util.List;

public interface LeserViewListener {
    void onLeserResult(LeserView leserView, List<LeserResult> list, Bitmap bitmap, Metadata metadata);
}
