/*
 * Turns Woehler QR text into a metering result: records are pulled one by one from
 * WoehlerQRReader, matched against WoehlerQRAttribute, and added as entries. Measurement values
 * are kept only once field 20 of type G has reported "1"; any other value there ends parsing.
 */
package de.garvovel.feature.job.metering.device.woehler;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.metering.MeteringAttribute;
import de.garvovel.feature.job.metering.MeteringEntry;
import de.garvovel.feature.job.metering.MeteringResult;
import de.garvovel.feature.job.metering.util.MeteringSource;

/**
 * Parser for Woehler format QR data.
 *
 * @see WoehlerQRAttribute
 */
public final class WoehlerQRParser
{
	public static MeteringResult parse(final long job, final String data)
	{
		final WoehlerQRReader reader = new WoehlerQRReader(data);
		MeteringResult result = null;
		boolean calculationDataFrozen = false;

		// Stops at the buffer's end or at the first record the reader cannot parse.
		while(reader.next())
		{
			final int fnr = reader.getFieldNumber();
			final char type = reader.getType();
			final int unit = reader.getUnit();
			String value = reader.getValue();

			if(fnr == 20 && type == WoehlerQRReader.TYPE_G)
			{
				calculationDataFrozen = "1".equals(value);

				if(!calculationDataFrozen)
					break;
			}

			final WoehlerQRAttribute attribute = WoehlerQRAttribute.find(fnr, type, unit);

			// Device type and serial number are accepted even before field 20 arrives.
			if(attribute != null &&
					(!attribute.isReadingAttribute() || calculationDataFrozen))
			{
				// Created lazily, so null is returned when no record matched.
				if(result == null)
					result = new MeteringResult(MeteringSource.create(job, data));

				if(attribute == WoehlerQRAttribute.DATE)
					value = convertDate(value);
				else if(attribute == WoehlerQRAttribute.TIME)
					value = convertTime(value);

				result.add(MeteringEntry.create(attribute.attribute, value));
			}
		}

		if(result != null)
			result.add(MeteringEntry.create(MeteringAttribute.MANUFACTURER, "Wöhler Technik GmbH"));

		return result;
	}

	private static String convertDate(final String s)
	{
		// Turns "20240315" into "15.03.2024"; other lengths pass through unchanged.
		return Util.valid(s) && s.length() == 8 ? "" + s.charAt(6) + s.charAt(7) + "." + s.charAt(4) + s.charAt(5) + "." +
				s.charAt(0) + s.charAt(1) + s.charAt(2) + s.charAt(3) : s;
	}

	private static String convertTime(final String s)
	{
		// Turns "143005" into "14:30:05".
		return Util.valid(s) && s.length() == 6 ? "" + s.charAt(0) + s.charAt(1) + ":" + s.charAt(2) + s.charAt(3) + ":" +
				s.charAt(4) + s.charAt(5) : s;
	}
}
