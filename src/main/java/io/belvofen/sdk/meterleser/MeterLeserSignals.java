/*
 * Exposes meter signals whose integer values come from native code when the class loads; asInt
 * returns them to SignalsBase callers.
 */
package io.belvofen.sdk.meterleser;

import io.belvofen.sdk.SignalsBase;

public enum MeterLeserSignals implements SignalsBase {
    ManualCapture(MeterLeserSwigJNI.ManualCapture_get());

    private final int value;
    private static class ValueCounter {
        private static int next;
    }
    MeterLeserSignals(int value) {
        this.value = value;
        ValueCounter.next = value + 1;
    }

    @Override
    public int asInt() {
        return value;
    }
}
