/*
 * Java view of a native result. The constructor copies value, statistics, position, size, angle,
 * the empty flag and the name into final fields once. Class initialization registers a default
 * factory under "LeserResult", which LeserResultFactory uses as its fallback. Objects built from a
 * pointer do not own it; only the no-argument constructor allocates a native result and marks it
 * owned, so that delete() frees it.
 */
package io.belvofen.sdk;

public class LeserResult extends NativeBridge {

    public final String value;

    public final String internalStats;

    public final float x;

    public final float y;

    public final float width;

    public final float height;

    public final float angle;

    public final boolean isEmpty;

    final String name;

    static {
        // Runs during class initialization, so the fallback factory exists only after this class
        // has been initialized.
        LeserResultFactory.registerFactoryForType(
                "LeserResult",
                new DefaultResultFactory()
        );
    }

    protected LeserResult(long cPtr) {
        super(cPtr, false);
        value = LeserResult_value(cPtr);
        internalStats = LeserResult_internalStats(cPtr);
        x = LeserResult_x(cPtr);
        y = LeserResult_y(cPtr);
        width = LeserResult_width(cPtr);
        height = LeserResult_height(cPtr);
        angle = LeserResult_angle(cPtr);
        isEmpty = LeserResult_isEmpty(cPtr);
        name = LeserResult_name(cPtr);
    }

    LeserResult() {
        this(new_LeserResult());
        // Set after this(...) because the pointer constructor always passes false for ownership.
        swigCMemOwn = true;
    }

    @Override
    protected void nativeDelete(long nativePointer) {
        delete_LeserResult(nativePointer);
    }

    private static native float LeserResult_angle(long cPtr);

    private static native float LeserResult_height(long cPtr);

    private static native String LeserResult_internalStats(long cPtr);

    private static native boolean LeserResult_isEmpty(long cPtr);

    private static native String LeserResult_name(long cPtr);

    private static native String LeserResult_value(long cPtr);

    private static native float LeserResult_width(long cPtr);

    private static native float LeserResult_x(long cPtr);

    private static native float LeserResult_y(long cPtr);

    private static native void delete_LeserResult(long cPtr);

    protected static long getCPtr(NativeBridge bridge) {
        return NativeBridge.getCPtr(bridge);
    }

    private static native long new_LeserResult();


    static class DefaultResultFactory implements LeserResultFactory.LeserResultFactoryInterface {
        @Override
        public LeserResult newJavaLeserResult(long cPtr) {
            return new LeserResult(cPtr);
        }
    }
}
