/*
 * Maps integer display-type codes to constants, numbered 0, 1 and 2 in declaration order.
 */
package io.belvofen.sdk.meterleser;

public enum DisplayType {

    UNKNOWN,
    DIGITAL,
    MECHANICAL;

    /**
     * The counter sits outside the enum because an enum constructor may not read the enum's own
     * non-constant static fields.
     */
    private static class ValueCounter {
        private static int next = 0;
    }

    private final int ordinalValue;

    DisplayType() {
        ordinalValue = ValueCounter.next++;
    }

    static DisplayType fromValue(int value) {
        final DisplayType[] values = DisplayType.class.getEnumConstants();
        if (values == null)
            throw new ClassCastException(String.valueOf(DisplayType.class) + " is not an enum!");
        // Fast path when the code equals the position, so 2 gives MECHANICAL; otherwise the loop
        // scans, and a code like 7 ends in IllegalArgumentException.
        if (value < values.length && value >= 0 && values[value].ordinalValue == value)
            return values[value];

        for (DisplayType t : values) {
            if (t.ordinalValue == value)
                return t;
        }

        throw new IllegalArgumentException("No enum " + String.valueOf(DisplayType.class) + " with value " + value);
    }
}
