/*
 * Signals for the native engine as integers: Pause reads its value from native code, and Resume,
 * declared next, takes that value plus one.
 */
package io.belvofen.sdk;

public enum LeserSignals implements SignalsBase {
    Pause(LeserSwigJNI.Pause_get()),
    Resume();

    private final int signalValue;

    LeserSignals() {
        signalValue = SignalCounter.nextValue++;
    }

    LeserSignals(int value) {
        signalValue = value;
        SignalCounter.nextValue = signalValue + 1;
    }

    @Override
    public int asInt() {
        return signalValue;
    }

    private static class SignalCounter {
        private static int nextValue = 0;
    }
}
