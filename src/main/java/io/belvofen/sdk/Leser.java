/*
 * Wraps a native Leser engine instance. The constructor creates the native object from a context
 * and a license string, and each method passes this object's native pointer to a static native
 * function. Configs are attached and detached with addConfig and removeConfig, frames go in
 * through processFrame, and results, overlays, visualization results and a result bitmap are read
 * out afterwards. This object owns its native memory, so NativeBridge.delete() or finalization
 * frees it through nativeDelete.
 */
package io.belvofen.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Leser extends NativeBridge {
    private static final String TAG = Leser.class.getName();

    /**
     * Buffers that the native getResults fills side by side; index i in each list belongs to the
     * same result.
     */
    private final ArrayList<Long> resultIds = new ArrayList<>();
    private final ArrayList<String> resultTexts = new ArrayList<>();
    /**
     * Created on the first overlay or visualization fetch and reused after that.
     */
    private VisualizationResult.VisualizationResultFactory visualizationFactory = null;

    Leser(Context context, String licenseString) {
        // Passing true makes this object the owner of the native memory, so delete() frees it.
        super(new_Leser(context, licenseString), true);
    }

    boolean addConfig(LeserConfig config)
            throws LicenseInvalidException, NotLicensedException, LicenseExpiredException {
        // The pointer comes from getNativePointer, which runs the config's updateNativeObject each
        // time and uses the pointer it returns.
        return setModule(NativeBridge.getCPtr(this), config.getNativePointer());
    }

    void removeConfig(LeserConfig config) {
        // Unlike addConfig, this passes the config's stored pointer and does not call
        // updateNativeObject.
        removeModule(NativeBridge.getCPtr(this), NativeBridge.getCPtr(config));
    }

    String getExpirationDate() {
        return expirationDate(NativeBridge.getCPtr(this));
    }

    int getFrameCount() {
        return getFrameCountSinceStart(NativeBridge.getCPtr(this));
    }

    float getLastProcessingTime() {
        return getLastProcessingTimeMs(NativeBridge.getCPtr(this));
    }

    List<VisualizationResult> fetchOverlays() {
        long[] nativePointers = getOverlays(NativeBridge.getCPtr(this));
        List<VisualizationResult> overlays = new ArrayList<>(nativePointers.length);
        if (visualizationFactory == null) {
            visualizationFactory = new VisualizationResult.VisualizationResultFactory();
        }
        for (long nativePointer : nativePointers) {
            overlays.add(visualizationFactory.newJavaLeserResult(nativePointer));
        }
        return overlays;
    }

    List<LeserResult> fetchResults() {
        resultIds.clear();
        resultTexts.clear();

        // Both lists were cleared above, so only the entries from this call are read.
        Leser.getResults(NativeBridge.getCPtr(this), resultIds, resultTexts);

        // If the sizes differ, ids and texts cannot be paired, so an empty list is returned.
        if (resultIds.size() != resultTexts.size()) {
            Log.e(TAG, "Inconsistent results!");
            return Collections.emptyList();
        }

        List<LeserResult> results = new ArrayList<>(resultIds.size());
        for (int idx = 0; idx < resultIds.size(); ++idx) {
            Long resultId = resultIds.get(idx);
            String resultText = resultTexts.get(idx);
            // Entries with a zero id or empty text are skipped; ids [5, 0] with texts
            // ["LeserResult", "x"] give one result.
            if (resultId != 0 && !TextUtils.isEmpty(resultText)) {
                // The text serves as the factory type key and the id as the native pointer, so an
                // unknown type falls back to the plain LeserResult.
                LeserResult resultStruct = LeserResultFactory.createResult(resultText, resultId);

                results.add(resultStruct);
            }
        }

        return results;
    }

    float getElapsedSeconds() {
        return getSecondsSinceStart(NativeBridge.getCPtr(this));
    }

    List<VisualizationResult> fetchVisualizationResults() {
        long[] nativePointers = getVisualizationResults(NativeBridge.getCPtr(this));

        List<VisualizationResult> results = new ArrayList<>(nativePointers.length);
        if (visualizationFactory == null) {
            visualizationFactory = new VisualizationResult.VisualizationResultFactory();
        }
        for (long nativePointer : nativePointers) {
            results.add(visualizationFactory.newJavaLeserResult(nativePointer));
        }

        return results;
    }

    boolean hasEvaluationLicense() {
        return isEvaluationLicense(NativeBridge.getCPtr(this));
    }

    boolean hasExpiredLicense() {
        return isLicenseExpired(NativeBridge.getCPtr(this));
    }

    boolean hasValidLicense() {
        return isValidLicense(NativeBridge.getCPtr(this));
    }

    @Override
    protected void nativeDelete(long nativePointer) {
        delete_Leser(nativePointer);
    }

    void processFrame(YuvFrame frame, int[] results)
            throws LicenseExpiredException, LicenseInvalidException {
        // The frame's buffer, size and rotation are passed to native code together with the
        // caller's results array; license problems come back as exceptions.
        Leser.process(NativeBridge.getCPtr(this), frame.getBuffer(), frame.getWidth(),
                frame.getHeight(), results, frame.getRotation());
    }

    Bitmap getResultBitmap() {
        long cPtr = NativeBridge.getCPtr(this);
        // Index 0 is used as the width and index 1 as the height of the ARGB_8888 bitmap that is
        // then passed to getBitmap.
        int[] dimensions = getImageDimensions(cPtr);
        Bitmap result = Bitmap.createBitmap(dimensions[0], dimensions[1], Bitmap.Config.ARGB_8888);

        // A failed copy is only logged, and the newly created bitmap is returned anyway.
        if (!getBitmap(cPtr, result)) {
            Log.e(TAG, "Could not get result bitmap!");
        }

        return result;
    }

    boolean dispatchSignal(SignalsBase signal) {
        // A signal reaches native code as the integer that asInt() returns.
        return sendSignal(NativeBridge.getCPtr(this), signal.asInt());
    }

    float getAverageFps() {
        return getAverageFPS(NativeBridge.getCPtr(this));
    }

    private static native float getAverageFPS(long cPtr);

    private static native boolean getBitmap(long cPtr, Bitmap bitmap);

    private static native int getFrameCountSinceStart(long cPtr);

    private static native int[] getImageDimensions(long cPtr);

    private static native float getLastProcessingTimeMs(long cPtr);

    private static native long[] getOverlays(long cPtr);

    private static native void getResults(long cPtr, ArrayList<Long> resultIds,
            ArrayList<String> resultTexts);

    private static native float getSecondsSinceStart(long cPtr);

    private static native long[] getVisualizationResults(long cPtr);

    private static native boolean isEvaluationLicense(long cPtr);

    private static native boolean isLicenseExpired(long cPtr);

    private static native boolean isValidLicense(long cPtr);

    private static native long new_Leser(Context context, String licenseString);

    private static native void delete_Leser(long cPtr);

    private static native String expirationDate(long cPtr);

    private static native void process(long cPtr, ByteBuffer buffer, int width, int height, int[] results,
            int rotation) throws LicenseExpiredException, LicenseInvalidException;

    private static native void removeModule(long cPtr, long configPtr) throws NullPointerException;

    private static native boolean sendSignal(long cPtr, int signal) throws NullPointerException;

    private static native boolean setModule(long cPtr, long configPtr)
            throws LicenseInvalidException, NotLicensedException, NullPointerException;
}
