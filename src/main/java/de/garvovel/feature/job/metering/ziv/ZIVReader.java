/*
 * Parses a ZIV XML export, with a SingleResult root holding Instrument and Fireplace children,
 * into a MeteringResult. Each public read builds a ZIVInput and passes it to the private read.
 * That method checks the root, walks its children and closes the input. From Fireplace only the
 * measurement with the latest timestamp is kept, and the instrument data is added to it
 * afterwards. Parse and IO errors are logged and give null.
 */
package de.garvovel.feature.job.metering.ziv;

import androidx.documentfile.provider.DocumentFile;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.feature.job.metering.MeteringAttribute;
import de.garvovel.feature.job.metering.MeteringEntry;
import de.garvovel.feature.job.metering.MeteringResult;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ZIVReader
{
  private static final String NAMESPACE = null;

  private static final String MANUFACTURER  = "Manufacturer";
  private static final String SERIAL_NUMBER = "SerialNumber";
  private static final String DEVICE_TYPE_1 = "Typ"; // Deutsch
  private static final String DEVICE_TYPE_2 = "Type"; // Englisch
  private static final String INSTRUMENT    = "Instrument";
  private static final String SINGLE_RESULT = "SingleResult";
  private static final String FIREPLACE     = "Fireplace";

  public static MeteringResult read(long job, File file)
  {
    ZIVInput input = ZIVInput.read(job, file);
    return read(input);
  }

  public static MeteringResult read(long job, DocumentFile file)
  {
    ZIVInput input = ZIVInput.read(job, file);
    return read(input);
  }

  public static MeteringResult read(long job, String content)
  {
    ZIVInput input = ZIVInput.create(job, content);
    return read(input);
  }

  /**
   * A null input or parser gives null. A root other than SingleResult throws inside the try and is
   * logged, giving null. Once parsing starts, finally closes the input on every path.
   */
  private static MeteringResult read(ZIVInput input)
  {
    MeteringResult result = null;

    if (input != null && input.parser() != null)
    {
      try
      {
        input.parser().require(XmlPullParser.START_TAG, NAMESPACE, SINGLE_RESULT);
        result = parseSingleResult(input);
      }
      catch (XmlPullParserException ex)
      {
        Logger.error(ZIVReader.class, ex);
      }
      catch (IOException ex)
      {
        Logger.error(ZIVReader.class, ex);
      }
      finally
      {
        input.close();
      }
    }

    return result;
  }

  /**
   * Each helper and skip leaves the parser on its child's end tag. So the END_TAG that ends this
   * loop is the root's own, and text and whitespace events are passed over. Unknown children are
   * skipped. If there are several Fireplace elements, the last one wins. Instrument data is merged
   * after the loop, so it is added whether Instrument comes before or after Fireplace.
   */
  private static MeteringResult parseSingleResult(ZIVInput input) throws XmlPullParserException, IOException
  {
    XmlPullParser parser = input.parser();

    MeteringResult result = null;
    Instrument instrument = null;

    while (parser.next() != XmlPullParser.END_TAG)
    {
      if (parser.getEventType() != XmlPullParser.START_TAG)
      {
        continue;
      }

      String name = parser.getName();
      switch (name)
      {
        case INSTRUMENT:
        {
          instrument = parseInstrument(input);
        }
        break;

        case FIREPLACE:
        {
          result = parseFireplace(input);
        }
        break;

        default:
        {
          input.skip();
        }
        break;
      }
    }

    // A result without an Instrument element gets no manufacturer, serial or type. Fields missing
    // inside Instrument are passed on as null.
    if (instrument != null && result != null)
    {
      result.add(MeteringAttribute.MANUFACTURER, instrument.manufacturer);
      result.add(MeteringAttribute.SERIAL_NUMBER, instrument.serial);
      result.add(MeteringAttribute.DEVICE_TYPE, instrument.type);
    }

    return result;
  }

  /**
   * Reads Manufacturer, SerialNumber and Typ or Type as plain text and skips other children. A
   * repeated element overwrites the earlier value.
   */
  private static Instrument parseInstrument(ZIVInput input) throws XmlPullParserException, IOException
  {
    Instrument instrument = new Instrument();
    XmlPullParser parser = input.parser();

    while (parser.next() != XmlPullParser.END_TAG)
    {
      if (parser.getEventType() != XmlPullParser.START_TAG)
      {
        continue;
      }

      String name = parser.getName();
      switch (name)
      {
        case MANUFACTURER:
        {
          instrument.manufacturer = input.read(name);
          break;
        }

        case SERIAL_NUMBER:
        {
          instrument.serial = input.read(name);
          break;
        }

        case DEVICE_TYPE_1:
        case DEVICE_TYPE_2:
        {
          instrument.type = input.read(name);
          break;
        }

        default:
        {
          input.skip();
          break;
        }
      }
    }

    return instrument;
  }

  private static class Instrument
  {
    public String manufacturer;
    public String serial;
    public String type;
  }

  /**
   * Every child start tag is parsed as a measurement, whatever its name. Only a strictly greater
   * timestamp replaces the kept one, and latest starts at 0. Example: timestamps 1000 then 2000
   * keep the second, a tie keeps the first, and a lone measurement with timestamp 0 gives null.
   */
  private static MeteringResult parseFireplace(ZIVInput input) throws XmlPullParserException, IOException
  {
    MeteringResult result = null;

    XmlPullParser parser = input.parser();

    long latest = 0;
    while (parser.next() != XmlPullParser.END_TAG)
    {
      if (parser.getEventType() != XmlPullParser.START_TAG)
      {
        continue;
      }

      MeteringResult other = parseOilGasMeasurement(input);
      if (other != null && other.count() > 0)
      {
        long time = other.getTimestamp();
        if (time > latest)
        {
          latest = time;
          result = other;
        }
      }
    }

    return result;
  }

  /**
   * The baseline count is taken right after construction, so only entries added from this
   * element's children decide the result. An element that adds none gives null, and parseFireplace
   * ignores it.
   */
  private static MeteringResult parseOilGasMeasurement(ZIVInput input) throws XmlPullParserException, IOException
  {
    MeteringResult result = new MeteringResult(input);
    XmlPullParser parser = input.parser();

    int count = result.count();

    while (parser.next() != XmlPullParser.END_TAG)
    {
      if (parser.getEventType() != XmlPullParser.START_TAG)
      {
        continue;
      }

      String name = parser.getName();
      // Children with no mapped attribute are skipped whole. A mapped child may still give null
      // from input.read, for example on a unit mismatch, and the value is then dropped.
      MeteringAttribute data = MeteringAttribute.fromZIV(name);
      if (data != null)
      {
        MeteringEntry mdv = input.read(data);
        if (mdv != null)
        {
          result.add(mdv);
        }
      }
      else
      {
        input.skip();
      }
    }

    return (result.count() > count) ? result : null;
  }
}
