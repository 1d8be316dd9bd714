/*
 * Declares an empty final class with no fields or methods.
 */
package de.garvovel.base.gui.layout;

public final class LayoutMetrics$$ExternalSyntheticApiModelOutline0 {
}
