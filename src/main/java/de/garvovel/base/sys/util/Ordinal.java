/*
 * Matches the ordinal and name methods every enum already has, so an enum can implement it with no
 * extra code.
 */
package de.garvovel.base.sys.util;

public interface Ordinal {

    int ordinal();

    String name();
}
