/*
 * Holds the dBm bounds of the middle band for a radio type and picks one of three colour strings
 * for a reading. It also yields sample readings below, inside and above that band; UMTS shares the
 * GSM instance.
 */
package de.garvovel.feature.job.external_device.level_meter.util;

public class DBMRange {

	public static final DBMRange GSM = new DBMRange(-100, -91);
	public static final DBMRange UMTS = GSM;
	public static final DBMRange LTE = new DBMRange(-110, -101);

	public final int yellowMin;
	public final int yellowMax;

	private DBMRange(int yellowMin, int yellowMax) {
		this.yellowMin = yellowMin;
		this.yellowMax = yellowMax;
	}

	public int getTestValue(int step) {
		if(step < 1) {
			return this.yellowMin - 15;
		} else if(step == 1) {
			// For GSM, (-100 + -91) / 2 truncates toward zero to -95; steps below 1 give -115 and
			// steps above 1 give -76.
			return (this.yellowMin + this.yellowMax) / 2;
		} else {
			return this.yellowMax + 15;
		}
	}

	public String color(int dbm) {
		if(dbm < this.yellowMin) {
			// Both bounds are inclusive, so -100 and -91 fall in the middle band for GSM.
			return "#c81e1e";
		} else if(dbm > this.yellowMax) {
			return "#199123";
		} else {
			return "#e6e614";
		}
	}
}
