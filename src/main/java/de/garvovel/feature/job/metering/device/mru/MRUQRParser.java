/*
 * Turns the text of an MRU QR code into a MeteringResult. The code must start with the instrument
 * tag and is split into lines, which a state machine walks in a fixed order: it checks tags, reads
 * manufacturer, device type and serial number, skips the fuel block, and then turns each semicolon
 * line of the measurement block into an entry through ValueID. Date and time come from the current
 * clock, not from the code. A failed tag check or any other exception is logged and makes the
 * whole parse return null.
 */
package de.garvovel.feature.job.metering.device.mru;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.feature.job.metering.MeteringAttribute;
import de.garvovel.feature.job.metering.MeteringEntry;
import de.garvovel.feature.job.metering.MeteringResult;
import de.garvovel.feature.job.metering.util.MeteringSource;
import de.garvovel.msm2.util.date.DateFormat;

public class MRUQRParser
{
	/**
	 * Numeric unit codes as they appear in the third field of a measurement line.
	 */
	private interface Unit
	{
		int NONE = 0;
		int PERCENT = 1;
		int VOL_PERCENT = 2;
		int DEG_C = 3;
		int PPM = 4;
	}

	private enum ValueID
	{
		O2_PERCENT(17, Unit.VOL_PERCENT, MeteringAttribute.O2_PERCENT),
		CO2_PERCENT(0, Unit.VOL_PERCENT, MeteringAttribute.CO2_PERCENT),
		CO_NORM_PPM(4, Unit.PPM, MeteringAttribute.CO_NORM_PPM),
		CO_DIL_PPM(1, Unit.PPM, MeteringAttribute.CO_DIL_PPM),
		T_AIR_DEG(33, Unit.DEG_C, MeteringAttribute.T_AIR_DEG),
		T_FLUE_DEG(36, Unit.DEG_C, MeteringAttribute.T_FLUE_DEG),
		LAMBDA(10, Unit.NONE, MeteringAttribute.LAMBDA),
		EFFICIENCY(8, Unit.PERCENT, MeteringAttribute.EFFICIENCY),
		Q_FLUE_PERCENT(26, Unit.PERCENT, MeteringAttribute.Q_FLUE_PERCENT);

		public final int num;
		public final int unit;
		public final MeteringAttribute att;

		ValueID(int num, int unit, MeteringAttribute attribute)
		{
			this.num = num;
			this.unit = unit;
			att = attribute;
		}

		/**
		 * Returns the entry whose num matches and whose unit fits. A PERCENT code is accepted for
		 * a VOL_PERCENT entry, LAMBDA accepts any unit, and otherwise the units must be equal. All
		 * nums are distinct, so a matching num with the wrong unit returns null; e.g. num 17 with
		 * unit 1 gives O2_PERCENT, while num 17 with unit 4 gives null.
		 */
		static ValueID parse(int num, int unit)
		{
			for (ValueID id : ValueID.values())
			{
				if (id.num == num)
				{
					if ((id.unit == Unit.VOL_PERCENT) && (unit == Unit.PERCENT))
					{
						return id;
					}

					if ((id.unit == Unit.NONE) && (id == LAMBDA))
					{
						return id;
					}

					if (id.unit == unit)
					{
						return id;
					}
				}
			}

			return null;
		}
	}

	private interface Tags
	{
		String INSTRUMENT_START = "<Instrument>";
		String INSTRUMENT_CLOSE = "</Instrument>";
		String FUEL_START = "<Fuel>";
		String FUEL_CLOSE = "</Fuel>";
		String OIL_GAS_START = "<OilGasMeas>";
	}

	private enum State
	{
		START_INSTRUMENT,
		READ_MANUFACTURER,
		READ_DEVICE_TYPE,
		READ_SERIAL_NUMBER,
		CLOSE_INSTRUMENT,
		START_FUEL,
		CLOSE_FUEL,
		START_OIL_GAS,
		READ_OIL_GAS
	}

	public static MeteringResult parse(long job_id, String qr_code)
	{
		if (qr_code.startsWith(Tags.INSTRUMENT_START))
		{
			final long time = System.currentTimeMillis();
			final MeteringResult result = new MeteringResult(MeteringSource.create(job_id, qr_code));

			result.add(MeteringEntry.create(MeteringAttribute.DATE, DateFormat.GERMAN_DATE.format(time)));
			result.add(MeteringEntry.create(MeteringAttribute.TIME, DateFormat.TIME_LONG.format(time)));

			State mru_state = State.START_INSTRUMENT;

			// Lines are compared exactly, without trimming, so a tag line with a trailing space or
			// carriage return fails its check.
			for (String line : qr_code.split("\n"))
			{
				try
				{
					switch (mru_state)
					{
						case START_INSTRUMENT:
							assertTag(line, Tags.INSTRUMENT_START);
							mru_state = State.READ_MANUFACTURER;
							break;
						case READ_MANUFACTURER:
							result.add(MeteringAttribute.MANUFACTURER, line);
							mru_state = State.READ_DEVICE_TYPE;
							break;
						case READ_DEVICE_TYPE:
							result.add(MeteringAttribute.DEVICE_TYPE, line);
							mru_state = State.READ_SERIAL_NUMBER;
							break;
						case READ_SERIAL_NUMBER:
							result.add(MeteringAttribute.SERIAL_NUMBER, line);
							mru_state = State.CLOSE_INSTRUMENT;
							break;
						case CLOSE_INSTRUMENT:
							assertTag(line, Tags.INSTRUMENT_CLOSE);
							mru_state = State.START_FUEL;
							break;
						case START_FUEL:
							assertTag(line, Tags.FUEL_START);
							mru_state = State.CLOSE_FUEL;
							break;
						case CLOSE_FUEL:
							// Every line inside the fuel block is skipped until the closing tag
							// appears.
							if (line.equals(Tags.FUEL_CLOSE))
							{
								mru_state = State.START_OIL_GAS;
							}
							break;
						case START_OIL_GAS:
							assertTag(line, Tags.OIL_GAS_START);
							mru_state = State.READ_OIL_GAS;
							break;
						case READ_OIL_GAS:
						{
							// Lines without a semicolon, such as closing tags, are ignored; the
							// state never leaves READ_OIL_GAS.
							if (line.contains(";"))
							{
								result.add(parseEntry(line));
							}
						}
						break;
					}
				}
				catch (Exception e)
				{
					Logger.error(MRUQRParser.class, "unable to parse " + "mru" + " qr_code: " + e.getMessage());
					return null;
				}
			}

			return result;
		}

		return null;
	}

	/**
	 * Expects num;value;unit, e.g. "17;20.9;1" gives an O2_PERCENT entry with value "20.9". A
	 * wrong field count, a non-numeric num or unit, or an unknown pair gives null.
	 */
	private static MeteringEntry parseEntry(String line)
	{
		if (line.contains(";"))
		{
			final String[] parts = line.split(";");
			if (parts.length == 3)
			{
				try
				{
					final int num = Integer.parseInt(parts[0]);
					final int unit = Integer.parseInt(parts[2]);

					final ValueID value_id = ValueID.parse(num, unit);

					if (value_id != null)
					{
						return MeteringEntry.create(value_id.att, parts[1]);
					}
				}
				catch (NumberFormatException ignore)
				{
				}
			}
		}

		return null;
	}

	private static void assertTag(String line, String tag) throws IllegalArgumentException
	{
		if (!tag.equals(line))
		{
			throw new IllegalArgumentException("expected [" + tag + "] but got [" + line + "]");
		}
	}
}
