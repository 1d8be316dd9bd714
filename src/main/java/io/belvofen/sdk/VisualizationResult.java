/*
 * A LeserResult that also copies a confidence, an animation flag and the originating Leser name
 * from the same native object. Leser's overlay and visualization fetches create objects of this
 * type through its factory.
 */
package io.belvofen.sdk;

class VisualizationResult extends LeserResult {

    public final float confidence;

    public final boolean bubbleAnimation;

    public final String originatingLeserName;

    protected VisualizationResult(long cPtr) {
        super(cPtr);
        confidence = VisualizationResult_confidence(cPtr);
        bubbleAnimation = VisualizationResult_bubbleAnimation(cPtr);
        originatingLeserName = VisualizationResult_originatingLeserName(cPtr);
    }

    private static native boolean VisualizationResult_bubbleAnimation(long cPtr);

    private static native float VisualizationResult_confidence(long cPtr);

    private static native String VisualizationResult_originatingLeserName(long cPtr);

    static class VisualizationResultFactory implements LeserResultFactory.LeserResultFactoryInterface {
        @Override
        public VisualizationResult newJavaLeserResult(long cPtr) {
            return new VisualizationResult(cPtr);
        }
    }
}
