/*
 * Maps integer medium codes to constants numbered 0 to 4 in declaration order, using the same
 * counter-and-lookup pattern as DisplayType.
 */
package io.belvofen.sdk.meterleser;

public enum PhysicalMedium {

    UNKNOWN,
    ELECTRICITY,
    GAS,
    WATER,
    HEAT;

    private static class ValueCounter {
        private static int next = 0;
    }

    private final int ordinalValue;

    PhysicalMedium() {
        ordinalValue = ValueCounter.next++;
    }

    static PhysicalMedium fromValue(int value) {
        final PhysicalMedium[] values = PhysicalMedium.class.getEnumConstants();
        if (values == null)
            throw new ClassCastException(String.valueOf(PhysicalMedium.class) + " is not an enum!");
        // For example, 3 hits the fast path and yields WATER, while -1 or 5 fall through the scan
        // to IllegalArgumentException.
        if (value < values.length && value >= 0 && values[value].ordinalValue == value)
            return values[value];

        for (PhysicalMedium t : values) {
            if (t.ordinalValue == value)
                return t;
        }

        throw new IllegalArgumentException("No enum " + String.valueOf(PhysicalMedium.class) + " with value " + value);
    }
}
