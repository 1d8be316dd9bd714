package io.belvofen.sdk;

/**
 * Leser.dispatchSignal sends this value to native code.
 */
public interface SignalsBase {
    /**
     * Return the signal value as integer.
     *
     * @return Signal value in 32 bit signed format.
     */
    int asInt();
}
