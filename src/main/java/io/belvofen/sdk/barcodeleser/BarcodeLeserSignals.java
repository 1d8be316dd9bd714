/*
 * Declares a SignalsBase enum with no constants, so it defines no barcode signals.
 */
package io.belvofen.sdk.barcodeleser;

import io.belvofen.sdk.SignalsBase;

public enum BarcodeLeserSignals implements SignalsBase {

    ;

    private int value;

    @Override
    public int asInt() {
        return value;
    }
}
