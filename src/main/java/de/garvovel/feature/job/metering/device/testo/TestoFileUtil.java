/*
 * Picks the newest Testo export in its folder and reads it, CSV through TestoCSVUtil and XML
 * through ZIVReader, then adds a date and time taken from the file name. File names are expected
 * to end in underscore-separated year, month, day, hour, minute and second, followed by one
 * extension. Both the choice of file and the added date and time depend on that pattern.
 */
package de.garvovel.feature.job.metering.device.testo;

import de.garvovel.feature.job.metering.MeteringAttribute;
import de.garvovel.feature.job.metering.MeteringEntry;
import de.garvovel.feature.job.metering.MeteringResult;
import de.garvovel.feature.job.metering.util.MeteringFileUtil;
import de.garvovel.feature.job.metering.ziv.ZIVInput;
import de.garvovel.feature.job.metering.ziv.ZIVReader;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.util.date.SimpleTime;

import java.io.File;

public class TestoFileUtil extends MeteringFileUtil
{
	private final static String PATH_NAME = "Testo/";
	private static final String NAME_SEPARATOR = "_";
	private static final String FILE_SEPARATOR = "\\.";
	private static final boolean PREFER_XML = true;

	public static final TestoFileUtil INSTANCE = new TestoFileUtil();

	private TestoFileUtil()
	{
		super(PATH_NAME);
	}

	@Override
	public MeteringResult getLatestResult(long job_id)
	{
		MeteringResult result = null;

		final File file = getLatestFile();

		if (file != null)
		{
			if (file.getName().endsWith(".csv"))
			{
				result = TestoCSVUtil.read(job_id, file);
			}
			else if (file.getName().endsWith(".xml"))
			{
				// An XML file is only read when ZIVInput also accepts it; otherwise the result
				// stays null.
				if (ZIVInput.read(job_id, file) != null)
				{
					result = ZIVReader.read(job_id, file);
				}
			}

			if (result != null)
			{
				// One-element arrays let getDate hand back two strings; both stay null if the name
				// has fewer than six parts.
				final String[] date = new String[]{null};
				final String[] time = new String[]{null};
				getDate(file.getName(), date, time);

				result.add(MeteringEntry.create(MeteringAttribute.DATE, date[0]));
				result.add(MeteringEntry.create(MeteringAttribute.TIME, time[0]));
			}
		}

		return result;
	}

	/**
	 * A file counts only if it was modified within five minutes, its name contains today's date
	 * part, and its name time is 0 to 299 seconds before now. The youngest CSV and the youngest
	 * XML are tracked separately. E.g. with now at 47100 s, a name time of 13_04_09 (47049 s)
	 * gives an age of 51.
	 */
	@Override
	protected File getLatestFile(File[] files)
	{
		final SimpleDate date = SimpleDate.today();
		final SimpleTime time = SimpleTime.now();

		final long now = System.currentTimeMillis();
		final int total_seconds = time.getTotalSeconds();
		final String date_part = getDatePart(date);

		File best_csv = null;
		long age_csv = 5 * 60;

		File best_xml = null;
		long age_xml = 5 * 60;

		for (final File file : files)
		{
			// only files modified within the last five minutes
			if ((now - file.lastModified()) <= (5 * 60 * 1000L))
			{
				final String name = file.getName();

				if (name.contains(date_part))
				{
					if (name.endsWith(".csv"))
					{
						final long new_age = getFileAge(name, total_seconds);
						if (new_age >= 0 && new_age < age_csv)
						{
							best_csv = file;
							age_csv = new_age;
						}
					}
					else if (name.endsWith(".xml"))
					{
						final long new_age = getFileAge(name, total_seconds);
						if (new_age >= 0 && new_age < age_xml)
						{
							best_xml = file;
							age_xml = new_age;
						}
					}
				}
			}
		}

		// XML files are preferred over CSV files
		return (best_xml != null) ? best_xml : best_csv;
	}

	/**
	 * Only the text before the first dot is used, and the last six parts are taken, so the parts
	 * Y_M_D_h_m_s give the date D.M.Y and the time h:m:s.
	 */
	private static void getDate(String name, String[] date, String[] time)
	{
		if (name != null)
		{
			name = name.split(FILE_SEPARATOR)[0];
			final String[] parts = name.split(NAME_SEPARATOR);

			if (parts.length >= 6)
			{
				final int length = parts.length;
				date[0] = parts[length - 4] + "." + parts[length - 5] + "." + parts[length - 6];
				time[0] = parts[length - 3] + ":" + parts[length - 2] + ":" + parts[length - 1];
			}
		}
	}

	private long getFileAge(String name, int total_seconds)
	{
		final long time = getTotalSeconds(name);

		if ((time >= 0) && (total_seconds >= time))
		{
			return total_seconds - time;
		}

		return -1;
	}

	private long getTotalSeconds(String name)
	{
		// The name must contain exactly one dot; a parse failure is logged and, like any other
		// mismatch, gives -1.
		final String[] name_parts = name.split(FILE_SEPARATOR);

		if (name_parts.length == 2)
		{
			final String[] parts = name_parts[0].split(NAME_SEPARATOR);

			if (parts.length >= 6)
			{
				try
				{
					return Integer.parseInt(parts[parts.length - 3]) * 60L * 60L + Integer.parseInt(parts[parts.length - 2]) * 60L + Integer.parseInt(parts[parts.length - 1]);
				}
				catch (NumberFormatException e)
				{
					logger().error(e);
				}
			}
		}

		return -1;
	}

	/**
	 * Builds year_MM_DD to match the file names. Month is treated as zero-based, so month 7 is
	 * written as 08, and the day is padded with a zero below 10.
	 */
	private String getDatePart(SimpleDate date)
	{
		final StringBuilder string = new StringBuilder();

		string.append(date.year);
		string.append(NAME_SEPARATOR);

		if (date.month < 9)
		{
			string.append('0');
		}

		string.append(date.month + 1);

		string.append(NAME_SEPARATOR);

		if (date.day < 10)
		{
			string.append('0');
		}

		string.append(date.day);
		return string.toString();
	}
}
