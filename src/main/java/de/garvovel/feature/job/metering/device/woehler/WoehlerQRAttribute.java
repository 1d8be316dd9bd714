package de.garvovel.feature.job.metering.device.woehler;

import de.garvovel.feature.job.metering.MeteringAttribute;

/**
 * Supported attributes when reading a Woehler device's QR code.
 *
 * @see MeteringAttribute
 */
public enum WoehlerQRAttribute
{
	/**
	 * An entry matches only if field number, type and unit all agree. G records carry no unit and
	 * the reader leaves it at 0, so G entries must use unit 0.
	 */
	DEVICE_TYPE(11, WoehlerQRReader.TYPE_G, 0, MeteringAttribute.DEVICE_TYPE),
	SERIAL_NUMBER(12, WoehlerQRReader.TYPE_G, 0, MeteringAttribute.SERIAL_NUMBER),
	DATE(23, WoehlerQRReader.TYPE_G, 0, MeteringAttribute.DATE),
	TIME(22, WoehlerQRReader.TYPE_G, 0, MeteringAttribute.TIME),
	O2_PERCENT(50, WoehlerQRReader.TYPE_M, 3, MeteringAttribute.O2_PERCENT),
	CO2_PERCENT(52, WoehlerQRReader.TYPE_M, 3, MeteringAttribute.CO2_PERCENT),
	CO_NORM_PPM(70, WoehlerQRReader.TYPE_M, 4, MeteringAttribute.CO_NORM_PPM),
	CO_DIL_PPM(69, WoehlerQRReader.TYPE_M, 4, MeteringAttribute.CO_DIL_PPM),
	T_AIR_DEG(40, WoehlerQRReader.TYPE_M, 1, MeteringAttribute.T_AIR_DEG),
	T_FLUE_DEG(41, WoehlerQRReader.TYPE_M, 1, MeteringAttribute.T_FLUE_DEG),
	LAMBDA(92, WoehlerQRReader.TYPE_M, 0, MeteringAttribute.LAMBDA),
	Q_FLUE_PERCENT(90, WoehlerQRReader.TYPE_M, 18, MeteringAttribute.Q_FLUE_PERCENT),
	EFFICIENCY(94, WoehlerQRReader.TYPE_M, 18, MeteringAttribute.EFFICIENCY);

	private final int fnr;
	private final char type;
	private final int unit;
	public final MeteringAttribute attribute;

	WoehlerQRAttribute(final int fnr, final char type, final int unit, final MeteringAttribute attribute)
	{
		this.fnr = fnr;
		this.type = type;
		this.unit = unit;
		this.attribute = attribute;
	}

	/**
	 * @return {@code true}, if this attribute represents a metering value. {@code false} if it is an attribute,
	 * which value is readable also when the data are freezed.
	 */
	public boolean isReadingAttribute()
	{
		// Device type and serial number are accepted before the frozen flag has been seen. All
		// other attributes are accepted only after it.
		return this != DEVICE_TYPE && this != SERIAL_NUMBER;
	}

	public static WoehlerQRAttribute find(final int fnr, final char type, final int unit)
	{
		// Linear scan where the first matching constant wins. Null means the record is ignored.
		for(final WoehlerQRAttribute a : values())
		{
			if(a.fnr == fnr && a.type == type && a.unit == unit)
				return a;
		}

		return null;
	}
}
