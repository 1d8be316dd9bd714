/*
 * Reads a Testo CSV export into a MeteringResult. After the first line, each trimmed line with
 * exactly four semicolon fields is read as an ignored first field, then unit, name and value. The
 * name and unit together pick the metering attribute.
 */
package de.garvovel.feature.job.metering.device.testo;

import de.garvovel.feature.job.metering.MeteringAttribute;
import de.garvovel.feature.job.metering.MeteringEntry;
import de.garvovel.feature.job.metering.MeteringResult;
import de.garvovel.feature.job.metering.util.MeteringSource;

import java.io.File;

public class TestoCSVUtil
{
	private static final String SERIAL_NUMBER = "Seriennr.";
	private static final String TYPE = "Ger\u00e4tetyp";
	private static final String O2 = "O2";
	private static final String CO2 = "CO2";
	private static final String CO_UNV = "COunv";
	private static final String AT = "AT";
	private static final String UNIT_PPM = "ppm";
	private static final String UNIT_PERCENT = "%";
	private static final String UNIT_DEGREE = "\u00b0C";

	public static MeteringResult read(long job_id, File file)
	{
		final MeteringSource src = MeteringSource.read(job_id, file);
		if (src != null)
		{
			final String[] lines = src.content.split("\n");
			final MeteringResult result = new MeteringResult(src);

			// Starting at 1 skips the first line. Because split drops trailing empty fields, a
			// line with an empty value such as "x;%;O2;" has only three parts and is skipped.
			for (int i = 1; i < lines.length; i++)
			{
				final String line = lines[i].trim();
				final String[] parts = line.split(";");

				if (parts.length == 4)
				{
					final String unit = parts[1];
					final String name = parts[2];
					final String value = parts[3];

					final MeteringEntry entry = read(unit, name, value);
					if (entry != null)
					{
						result.add(entry);
					}
				}
			}

			return result;
		}

		return null;
	}

	/**
	 * Device type and serial number are taken whatever the unit. Gas and temperature names only
	 * count with the expected unit, so "CO2" in ppm gives null, as does any unknown name. COunv
	 * maps to CO_NORM_PPM and AT maps to T_FLUE_DEG.
	 */
	private static MeteringEntry read(String unit, String name, String value)
	{
		if (name != null)
		{
			switch (name)
			{
				case TYPE:
					return MeteringEntry.create(MeteringAttribute.DEVICE_TYPE, value);

				case SERIAL_NUMBER:
					return MeteringEntry.create(MeteringAttribute.SERIAL_NUMBER, value);

				case CO2:
					if (UNIT_PERCENT.equals(unit))
					{
						return MeteringEntry.create(MeteringAttribute.CO2_PERCENT, value);
					}
					break;

				case O2:
					if (UNIT_PERCENT.equals(unit))
					{
						return MeteringEntry.create(MeteringAttribute.O2_PERCENT, value);
					}
					break;

				case CO_UNV:
					if (UNIT_PPM.equals(unit))
					{
						return MeteringEntry.create(MeteringAttribute.CO_NORM_PPM, value);
					}
					break;

				case AT:
					if (UNIT_DEGREE.equals(unit))
					{
						return MeteringEntry.create(MeteringAttribute.T_FLUE_DEG, value);
					}
					break;
			}
		}

		return null;
	}
}
