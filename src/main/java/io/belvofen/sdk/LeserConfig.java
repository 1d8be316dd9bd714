/*
 * Base for native-backed configurations that keeps display settings in Java fields beside the
 * native object. Subclasses implement updateNativeObject, and getNativePointer calls it whenever
 * Leser.addConfig needs a pointer, so its return value is what gets attached.
 */
package io.belvofen.sdk;

public abstract class LeserConfig extends NativeBridge {
    private boolean returnsResultImage;
    private CaptureAnimation captureAnimation;
    private int visualizationColor;
    private VisualizationMode visualizationMode;

    protected LeserConfig(long cptr, boolean cMemoryOwn) {
        super(cptr, cMemoryOwn);
    }

    long getNativePointer() {
        // Runs updateNativeObject again on every call instead of returning the pointer stored in
        // NativeBridge.
        return updateNativeObject();
    }

    public CaptureAnimation getCaptureAnimation() {
        return captureAnimation;
    }

    public void setCaptureAnimation(CaptureAnimation captureAnimation) {
        this.captureAnimation = captureAnimation;
    }

    public int getVisualizationColor() {
        return visualizationColor;
    }

    public void setVisualizationColor(int visualizationColor) {
        this.visualizationColor = visualizationColor;
    }

    VisualizationMode getVisualizationMode() {
        return visualizationMode;
    }

    protected void setVisualizationMode(VisualizationMode visualizationMode) {
        this.visualizationMode = visualizationMode;
    }

    protected static long getCPtr(NativeBridge bridge) {
        return NativeBridge.getCPtr(bridge);
    }

    protected abstract long updateNativeObject();

    public boolean returnsResultImage() {
        return returnsResultImage;
    }

    public void setReturnResultImage(boolean returnsResultImage) {
        this.returnsResultImage = returnsResultImage;
    }

    String name() {
        return name;
    }

    /**
     * Stays null unless a subclass assigns it; name() returns it unchanged.
     */
    protected String name;
}
