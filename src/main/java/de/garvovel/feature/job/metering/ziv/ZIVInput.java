/*
 * Wraps ZIV XML text in a pull parser that is created on first use and placed on the root start
 * tag. Callers call parser() first. They then call read or skip while the parser sits on a start
 * tag, and close at the end. read and skip use the field directly, so they need parser() to have
 * succeeded. If opening fails, parser() returns null.
 */
package de.garvovel.feature.job.metering.ziv;

import android.util.Xml;

import androidx.documentfile.provider.DocumentFile;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.StorageUtil;
import de.garvovel.feature.job.metering.MeteringAttribute;
import de.garvovel.feature.job.metering.MeteringEntry;
import de.garvovel.feature.job.metering.util.MeteringSource;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ZIVInput extends MeteringSource
{
  /**
   * With a null namespace, require does not check the namespace.
   */
  private static final String NAMESPACE = null;

  private InputStream input;
  private XmlPullParser parser;

  private ZIVInput(String content, String filename, long job)
  {
    super(job, content, filename);
  }

  /**
   * Returns null when the content is not valid, as both read variants do.
   */
  public static ZIVInput create(long job, String content)
  {
    ZIVInput input = null;

    if (Util.valid(content))
    {
      input = new ZIVInput(content, null, job);
    }

    return input;
  }

  /**
   * Takes the text and the name from a storage-access document instead of a plain file.
   */
  public static ZIVInput read(long job, DocumentFile source)
  {
    ZIVInput input = null;

    String content = StorageUtil.readString(source);
    if (Util.valid(content))
    {
      input = new ZIVInput(content, source.getName(), job);
    }

    return input;
  }

  public static ZIVInput read(long job, File source)
  {
    ZIVInput input = null;

    String content = FileUtil.read(source);
    if (Util.valid(content))
    {
      input = new ZIVInput(content, source.getName(), job);
    }

    return input;
  }

  public XmlPullParser parser()
  {
    if (this.parser == null)
    {
      open();
    }

    return this.parser;
  }

  /**
   * Precondition: the parser is on the start tag named tag. On return it is on the matching end
   * tag. An empty element gives null. A child element in place of text fails the end-tag require
   * and throws XmlPullParserException.
   */
  public String read(String tag) throws IOException, XmlPullParserException
  {
    String value = null;

    parser.require(XmlPullParser.START_TAG, NAMESPACE, tag);
    int type = parser.next();
    if (type == XmlPullParser.TEXT)
    {
      value = parser.getText();
      parser.nextTag();
    }
    parser.require(XmlPullParser.END_TAG, NAMESPACE, tag);

    return value;
  }

  /**
   * Reads one measurement element whose name must equal the attribute's ZIV key. For attributes
   * with a unit, the text is used only when the Unit attribute matches. A UNIT_NONE value marked
   * ERR_NOT_VALID becomes "0", and anything else gives null. Attributes without a unit pass their
   * text to MeteringEntry.create even when it is null.
   */
  public MeteringEntry read(MeteringAttribute item) throws XmlPullParserException, IOException
  {
  	String key = item.ziv.key;
    parser.require(XmlPullParser.START_TAG, NAMESPACE, key);

    MeteringEntry value = null;

    ZIVUnit unit = item.ziv.unit;
    if (unit != null)
    {
      String n = parser.getAttributeValue(null, ZIVUnit.KEY);

      ZIVUnit attr = ZIVUnit.parse(n);
      ZIVError error = ZIVError.parse(parser.getAttributeValue(null, ZIVError.KEY));

      int type = parser.next();
      if (type == XmlPullParser.TEXT)
      {
        if (item.ziv.match(attr))
        {
          value = MeteringEntry.create(item, parser.getText());
        }
        else if (attr == ZIVUnit.NONE && error == ZIVError.ERR_NOT_VALID)
        {
          value = MeteringEntry.create(item, "0");
        }
        // Moves past the text onto the end tag so the require below holds. Without text, the event
        // read was already the end tag.
        parser.nextTag();
      }
    }
    else
    {
      String text = null;

      int type = parser.next();
      if (type == XmlPullParser.TEXT)
      {
        text = parser.getText();
        parser.nextTag();
      }
      value = MeteringEntry.create(item, text);
    }
    parser.require(XmlPullParser.END_TAG, NAMESPACE, key);

    return value;
  }

  /**
   * Consumes the current element and all its children by counting depth. It stops on the element's
   * own end tag, so the caller's next() moves on to the following sibling. Example: for
   * <A><B/></A>, B's start gives 2, B's end gives 1 and A's end gives 0.
   */
  public void skip() throws XmlPullParserException, IOException
  {
    if (parser.getEventType() != XmlPullParser.START_TAG)
    {
      throw new IllegalStateException();
    }
    int depth = 1;
    while (depth != 0)
    {
      switch (parser.next())
      {
        case XmlPullParser.END_TAG:
          depth--;
          break;
        case XmlPullParser.START_TAG:
          depth++;
          break;

        default:
          break;
      }
    }
  }

  public void close()
  {
    if (this.input != null)
    {
      FileUtil.close(input);
      this.parser = null;
      this.input = null;
    }
  }

  /**
   * Namespace processing is off, so tag names are compared as written. nextTag skips the prolog
   * and whitespace and stops on the root start tag, so the reader can require SingleResult at
   * once. On any failure the error is logged and the parser field stays null.
   */
  private void open()
  {
    try
    {
      XmlPullParser parser = Xml.newPullParser();
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      parser.setInput(new StringReader(content));
      parser.nextTag();
      this.parser = parser;
    }
    catch (Exception ex)
    {
      Logger.error(this, ex);
      close();
    }
  }
}
