/*
 * Holds one shared LayoutMetrics and re-measures it when setup is called. Only when the window
 * size changed does it push the metrics into UI's static scaling and then notify the optional
 * delegate, which therefore sees updated UI values.
 */
package de.garvovel.base.gui.layout;

import android.content.Context;

public final class LayoutHandler {

    public static final LayoutHandler INSTANCE = new LayoutHandler();

    private LayoutDelegate delegate;

    private final LayoutMetrics metrics = new LayoutMetrics();

    public void setDelegate(final LayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setup(final Context context) {
        // An unchanged size updates neither UI nor the delegate.
        if (this.metrics.setup(context)) {
            UI.setup(this.metrics);
            if (this.delegate != null) {
                this.delegate.onSetup();
            }
        }
    }

}
