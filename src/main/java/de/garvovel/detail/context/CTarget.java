/*
 * Records that a field depends on another, with the kinds of dependency held as bit flags.
 */
package de.garvovel.detail.context;

import de.garvovel.detail.context.field.CSwitch;

public class CTarget {
    
    public enum Type {
        
        /**
         * Each type owns one bit, so several types fit in flags at once. For example, VALUE with
         * VALIDATE gives 0b100001, where is(VALUE) is true and is(ACTIVATION) is false.
         */
        VALUE(                  (byte) 0b000001),
        VALUE_ACTIVATION(       (byte) 0b000010),
        VALUE_VISIBILITY(       (byte) 0b000100),
        
        ACTIVATION(             (byte) 0b001000),
        VISIBILITY(             (byte) 0b010000),
        
        VALIDATE(               (byte) 0b100000),
        ;
        
        public final byte key;
        
        private Type(final byte key) {
            this.key = key;
        }
        
    }
    
    public final CField field;
    public byte flags;
    
    /**
     * Starts with no flags, so is returns false for every type until flags are set.
     */
    public CTarget(final CField field) {
        super();
        this.field = field;
    }
    
    public CTarget(final CField field, final Type type) {
        super();
        this.field = field;
        this.flags = type.key;
    }
    
    public boolean is(final Type type) {
        return ((type.key & this.flags) != 0);
    }

    /**
     * Has an effect only when the target field is a switch.
     */
    public void applySwitchValue(final boolean hasVisibility) {
        if (field.cType() == CType.SWITCH) {
            ((CSwitch) field).setSelected(hasVisibility);
        }
    }
    
}
