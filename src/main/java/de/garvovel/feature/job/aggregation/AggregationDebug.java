/*
 * Declares an empty class with no fields or methods.
 */
package de.garvovel.feature.job.aggregation;

public class AggregationDebug {
}
