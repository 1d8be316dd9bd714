/*
 * Maps integer tariff codes to constants numbered 0 to 4 in declaration order; MeterLeserResult
 * reads an OBIS code only for OBIS.
 */
package io.belvofen.sdk.meterleser;

public enum Tariff {

    UNKNOWN,
    SINGLE,
    HT,
    NT,
    OBIS;

    private static class ValueCounter {
        private static int next = 0;
    }

    private final int ordinalValue;

    Tariff() {
        ordinalValue = ValueCounter.next++;
    }

    static Tariff fromValue(int value) {
        final Tariff[] values = Tariff.class.getEnumConstants();
        if (values == null)
            throw new ClassCastException(String.valueOf(Tariff.class) + " is not an enum!");
        // Code 4 returns OBIS directly, while a code that matches no constant, such as 6, throws
        // IllegalArgumentException.
        if (value < values.length && value >= 0 && values[value].ordinalValue == value)
            return values[value];

        for (Tariff t : values) {
            if (t.ordinalValue == value)
                return t;
        }

        throw new IllegalArgumentException("No enum " + String.valueOf(Tariff.class) + " with value " + value);
    }
}
