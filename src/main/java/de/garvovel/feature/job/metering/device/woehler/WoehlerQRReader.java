package de.garvovel.feature.job.metering.device.woehler;

import de.garvovel.base.sys.util.Util;

/**
 * Reads the QR data.
 */
public class WoehlerQRReader
{
	private static final String ERROR_INDEX_OUT_OF_BOUNDS = "index out of bounds";
	private static final String ERROR_INVALID_FIELD_NUMBER = "invalid field number";
	private static final String ERROR_INVALID_UNIT = "invalid unit";
	private static final String ERROR_INVALID_VALUE = "invalid value";
	public static final char TYPE_N = 'N';
	public static final char TYPE_G = 'G';
	public static final char TYPE_M = 'M';
	private static final int FIELD_NUMBER_DIGITS = 3;
	private static final int UNIT_DIGITS = 3;
	private final String buffer;
	private final StringBuilder builder = new StringBuilder();
	private int fieldNumber;
	private char type;
	private int unit;
	private String value;
	private int index;
	private String error;

	/**
	 * Each record is a three character field number, one type char, a three character unit for M
	 * only, then a value ending in a carriage return. For example, 050M003 followed by 20.9 and CR
	 * gives field 50, type M, unit 3 and value 20.9. The reader only moves forward through one
	 * buffer.
	 */
	public WoehlerQRReader(final String buffer)
	{
		this.buffer = buffer;
	}

	/**
	 * @return Current field number. Returns {@code 0}, if no such number was set.
	 */
	public int getFieldNumber()
	{
		return fieldNumber;
	}

	/**
	 * @return Type of the most recent scan.
	 */
	public char getType()
	{
		return type;
	}

	/**
	 * @return Unit from the most recent scan. Returns {@code 0}, if no such number was set.
	 */
	public int getUnit()
	{
		return unit;
	}

	/**
	 * @return Most recent value, as {@code string}. Returns {@code null}, if no such value was set
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * @return Last occurred error message. Returns {@code null}, if no error occurred.
	 */
	public String getError()
	{
		return error;
	}

	/**
	 * Scans the buffer accessed by this reader.
	 *
	 * @return {@code true}, if the following values could be set:
	 * <ul>
	 * <li>field number</li>
	 * <li>unit</li>
	 * <li>value</li>
	 * </ul>.
	 * Otherwise {@code false} will be returned.
	 */
	public boolean next()
	{
		// Field number, unit and value are reset for each record, but type keeps its previous
		// value when the type char is unknown.
		error = null;
		fieldNumber = 0;
		unit = 0;
		value = null;

		if(!validIndex())
		{
			error = ERROR_INDEX_OUT_OF_BOUNDS;
			return false;
		}

		// Skip leading carriage return chars
		while(validIndex() && getChar() == '\r')
			index++;

		// A buffer that ends in carriage returns yields false here, with an error.
		if(!validIndex())
		{
			error = ERROR_INDEX_OUT_OF_BOUNDS;
			return false;
		}

		// Read the field number
		if((fieldNumber = readNumber(FIELD_NUMBER_DIGITS)) < 0)
		{
			error = ERROR_INVALID_FIELD_NUMBER;
			return false;
		}

		if(!validIndex())
		{
			error = ERROR_INDEX_OUT_OF_BOUNDS;
			return false;
		}

		// The type char is consumed even when it is unknown.
		switch(nextChar())
		{
			// Read the measurement data
			case TYPE_M:
				type = TYPE_M;

				// Read the unit
				if((unit = readNumber(UNIT_DIGITS)) < 0)
				{
					error = ERROR_INVALID_UNIT;
					return false;
				}

				// Read the value
				if((value = readValue()) == null)
				{
					error = ERROR_INVALID_VALUE;
					return false;
				}

				break;


			case TYPE_G:
				type = TYPE_G;

				// Read the value
				value = readValue();
				break;

			case TYPE_N:
				type = TYPE_N;

				// Read the value
				if((value = readValue()) == null)
				{
					error = ERROR_INVALID_VALUE;
					return false;
				}

				break;

			// For an unknown type this returns false without setting an error, which ends the
			// caller's loop.
			default:
				return false;
		}

		return true;
	}

	/**
	 * Returns the char at the current index.
	 *
	 * @return Current char.
	 */
	private char getChar()
	{
		return buffer.charAt(index);
	}

	/**
	 * Returns the char at the current index and increases this index by {@code 1}.
	 *
	 * @return Current char.
	 */
	private char nextChar()
	{
		return buffer.charAt(index++);
	}

	/**
	 * Validates the end of the internal buffer.
	 *
	 * @return Returns {@code true}, if the end of the buffer was not reached yet. Else {@code false} will be returned.
	 */
	private boolean validIndex()
	{
		return index < buffer.length();
	}

	/**
	 * Tries to read the next value.
	 * As values could contain all possible chars, a value ends with a carriage return.
	 *
	 * @return Read value as {@code string}. Returns {@code null}, if no value could be found.
	 */
	private String readValue()
	{
		if(validIndex())
		{
			builder.setLength(0);

			for(int l = 0; l < buffer.length() && validIndex(); l++)
			{
				final char c = nextChar();

				if(c == '\r')
				{
					// An empty value, with the carriage return right away, gives null. A last
					// value with no closing carriage return also gives null.
					if(builder.length() > 0)
						return builder.toString();
					else
						return null;
				}
				else
				{
					builder.append(c);
				}
			}
		}

		return null;
	}

	/**
	 * Tries to read a number.
	 *
	 * @param digits Number of digits
	 * @return Number that was found. Returns {@code -1}, if the buffer's end was reached before {@code digits} digits could be
	 * read, or the number could not be read at all.
	 */
	private int readNumber(final int digits)
	{
		// At least digits chars must be left. Exactly that many are consumed, even when they are
		// not digits.
		if(index <= buffer.length() - digits)
		{
			builder.setLength(0);

			for(int d = 0; d < digits; d++)
			{
				final char c = nextChar();

				// Skip leading non-digit chars
				if(builder.length() > 0 || isDigit(c))
					builder.append(c);
			}

			return Util.toInt(builder.toString(), -1);
		}

		return -1;
	}

	/**
	 * @param c The char to check.
	 * @return {@code true}, if given {@code char} is a digit in range of [0-9]. Otherwise
	 * {@code false} will be returned.
	 */
	private boolean isDigit(final char c)
	{
		return c >= '0' && c <= '9';
	}
}
