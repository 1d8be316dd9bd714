package de.garvovel.feature.job.metering.device.woehler;

import androidx.documentfile.provider.DocumentFile;

import de.garvovel.feature.job.metering.MeteringResult;
import de.garvovel.feature.job.metering.util.MeteringConstants;
import de.garvovel.feature.job.metering.ziv.ZIVReader;

import java.util.Calendar;

/**
 * Represents a file from a Woehler analysis device.
 *
 */
public class WoehlerFile implements MeteringConstants
{
	/**
	 * The file.
	 */
	public final DocumentFile file;
	/**
	 * The metering timestamp.
	 */
	public final long timestamp;

	private WoehlerFile(final DocumentFile file, final long timestamp)
	{
		this.file = file;
		this.timestamp = timestamp;
	}

	/**
	 * Reads the most recent ZIV analysis file.
	 *
	 * @param root Directory that will be searched
	 * @param job  Job for which the file is read
	 * @return Metering result read from the file. Returns {@code null}, if no readable file was found.
	 */
	public static MeteringResult read(final DocumentFile root, final long job)
	{
		WoehlerFile file = find(root);

		// A file that was found but cannot be read is treated like no file.
		if(file != null && file.file.canRead())
			return ZIVReader.read(job, file.file);

		return null;
	}

	/**
	 * Finds a ZIV analysis file.
	 *
	 * @param directory Directory that will be searched
	 * @return File to be evaluated. Returns {@code null}, if no such file was found.
	 */
	public static WoehlerFile find(final DocumentFile directory)
	{
		// The current time is taken once, so every file in the tree is checked against the same
		// moment.
		return find(directory, null, System.currentTimeMillis());
	}

	/**
	 * Walks all subdirectories depth first, carrying the best match along. Returns the newest XML
	 * file that is at most five minutes older than now.
	 */
	private static WoehlerFile find(final DocumentFile directory, WoehlerFile recent, final long now)
	{
		final DocumentFile[] files = directory.listFiles();

		if(files != null)
		{
			for(final DocumentFile file : files)
			{
				if(file.isDirectory())
					recent = find(file, recent, now);
				else
				{
					if(file.getName().endsWith(".xml"))
					{
						final long timestamp = parseTimestamp(file.getName());

						// allow some minutes difference
						if(timestamp > 0 && now - timestamp <= 5 * 60000 && (recent == null || timestamp > recent.timestamp))
							recent = new WoehlerFile(file, timestamp);
					}
				}
			}
		}

		return recent;
	}

	private static long parseTimestamp(final String fn)
	{
		// Woehler
		// CUS_SerialNumber	 _ DD_MM_JJJJ_  HH_MM_SS		.xml

		final String[] parts = fn.replace(".xml", "").replace("__", "_").split("_");

		if(parts.length >= 7)
		{
			try
			{
				// Every field down to milliseconds is set, so nothing of the current time remains.
				// The time is read in the device's default time zone.
				final Calendar calendar = Calendar.getInstance();

				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[1]));
				// Calendar months start at 0, so month 1 in the name is stored as 0.
				calendar.set(Calendar.MONTH, Integer.parseInt(parts[2]) - 1);
				calendar.set(Calendar.YEAR, Integer.parseInt(parts[3]));
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[4]));
				calendar.set(Calendar.MINUTE, Integer.parseInt(parts[5]));
				calendar.set(Calendar.SECOND, Integer.parseInt(parts[6]));
				calendar.set(Calendar.MILLISECOND, 0);

				return calendar.getTimeInMillis();
			}
			catch(final NumberFormatException ignore)
			{
			}
		}

		return 0;
	}
}
