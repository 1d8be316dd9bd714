/*
 * Wraps a native barcode result and reads its format string once, at construction, into the final
 * barcodeFormat field. The nested Factory lets LeserResultFactory build these wrappers from native
 * pointers.
 */
package io.belvofen.sdk.barcodeleser;

import io.belvofen.sdk.LeserResult;
import io.belvofen.sdk.LeserResultFactory;

public final class BarcodeLeserResult extends LeserResult {
    public final BarcodeFormat barcodeFormat;

    static class Factory implements LeserResultFactory.LeserResultFactoryInterface {

        @Override
        public BarcodeLeserResult newJavaLeserResult(long pointer) {
            return new BarcodeLeserResult(pointer);
        }
    }

    private BarcodeLeserResult(long pointer) {
        super(pointer);
        final long selfPointer = LeserResult.getCPtr(this);
        // A format string unknown to BarcodeFormat makes construction throw
        // EnumConstantNotPresentException.
        barcodeFormat = BarcodeFormat.barcodeFormatFromString(
                getBarcodeFormat(selfPointer)
        );
    }

    BarcodeLeserResult() {
        this(new_BarcodeLeserResult());
        // Set after construction so that this wrapper owns the native result it just created.
        swigCMemOwn = true;
    }

    private static native long new_BarcodeLeserResult();

    private static native String getBarcodeFormat(long pointer);
}
