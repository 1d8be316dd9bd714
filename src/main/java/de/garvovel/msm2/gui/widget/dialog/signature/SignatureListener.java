/*
 * Callbacks through which the signature view gets its target bitmap and subscriber text and
 * reports changes.
 */
package de.garvovel.msm2.gui.widget.dialog.signature;

import android.graphics.Bitmap;

public interface SignatureListener {
    
    void clearSignature();
    
    Bitmap getResult(int canvasWidth, int canvasHeight);
    
    String getSubscriber();
    
    void onSignatureUpdated();
    
    void updateSignature();
}
