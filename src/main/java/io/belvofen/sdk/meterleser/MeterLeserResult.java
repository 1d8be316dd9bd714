/*
 * Wraps a native meter reading and copies its fields into final Java fields once, during
 * construction. Integer codes become Tariff, DisplayType and PhysicalMedium values through their
 * fromValue lookups. The nested Factory lets LeserResultFactory build these wrappers from native
 * pointers, and the no-argument constructor creates and owns a fresh native result.
 */
package io.belvofen.sdk.meterleser;

import io.belvofen.sdk.LeserResult;
import io.belvofen.sdk.LeserResultFactory;

public final class MeterLeserResult extends LeserResult {

    public final String cleanValue;
    public final Tariff tariff;
    public final DisplayType display;
    public final PhysicalMedium physicalMedium;
    /**
     * Null unless tariff is OBIS.
     */
    public final String obis;
    public final int integerDigits, fractionDigits;

    static class Factory implements LeserResultFactory.LeserResultFactoryInterface {

        @Override
        public MeterLeserResult newJavaLeserResult(long pointer) {
            return new MeterLeserResult(pointer);
        }
    }

    private MeterLeserResult(long pointer) {
        super(pointer);
        final long selfPointer = LeserResult.getCPtr(this);

        cleanValue = getCleanValue(selfPointer);
        // An integer code that matches no constant, such as 9 for Tariff, throws
        // IllegalArgumentException and aborts construction.
        tariff = Tariff.fromValue(getTariff(selfPointer));
        display = DisplayType.fromValue(getDisplay(selfPointer));
        physicalMedium = PhysicalMedium.fromValue(getPhysicalMedium(selfPointer));

        // The OBIS code is fetched from native code only for OBIS tariffs.
        if (tariff == Tariff.OBIS) {
            obis = getObisCode(selfPointer);
        } else {
            obis = null;
        }

        integerDigits = getNumberIntegerDigits(selfPointer);
        fractionDigits = getNumberFractionDigits(selfPointer);
    }

    MeterLeserResult() {
        this(new_MeterLeserResult());
        swigCMemOwn = true;
    }

    private static native long new_MeterLeserResult();

    private static native String getCleanValue(long pointer);

    private static native int getTariff(long pointer);

    private static native int getDisplay(long pointer);

    private static native int getPhysicalMedium(long pointer);

    private static native String getObisCode(long pointer);

    private static native int getNumberIntegerDigits(long pointer);

    private static native int getNumberFractionDigits(long pointer);
}
