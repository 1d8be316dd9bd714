/*
 * Empty final class in the stash package; it declares no members.
 */
package de.garvovel.feature.stash;

public final class StashController$$ExternalSyntheticBackport0 {
}
