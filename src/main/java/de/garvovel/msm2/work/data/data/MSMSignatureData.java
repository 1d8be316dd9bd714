/*
 * Holds a signature image as a file path in value, together with a subscriber reference, and
 * exposes it through the CImage interface. getFile parses the path lazily into an MSMJobFile and
 * caches it in file. setFilepath, applyMapperValue and deleteFiles each change value and drop that
 * cache. No thumbnail is provided.
 */
package de.garvovel.msm2.work.data.data;

import android.graphics.Bitmap;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.image.CImage;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMSignatureData extends AbstractMSMObject implements MSMData, CImage
{
	public final String subscriberRef;

	private String value;
	private MSMJobFile file;



	public MSMSignatureData(JSONObject obj)
	{
		value = obj.optString("value");
		subscriberRef = obj.optString("subscriberRef");
	}

	@Override
	public JSONObject toJSON(ODMObject.Config cfg) throws JSONException
	{
		JSONObject obj = new JSONObject();

		// On export only the file name derived from the parsed path is written, not the full path;
		// an empty or null value is written as it is.
		if (cfg.export && (value != null) && !value.isEmpty())
			obj.put("value", getAnnouncementName());
		else
			obj.put("value", value);

		obj.put("subscriberRef", subscriberRef);
		return obj;
	}

	public String getFilepath()
	{
		return (value);
	}

	public void setFilepath(String filepath)
	{
		this.value = filepath;
		file = null;
	}

	public MSMJobFile getFile()
	{
		// A null result from MSMJobFile.parse is not kept, so parsing is tried again on the next
		// call.
		if (file == null)
			file = MSMJobFile.parse(value);

		return (file);
	}

	@Override
	public void applyMapperValue(String value)
	{
		this.value = value;
		file = null;
	}

	@Override
	public void getImages(List<String> images)
	{
		if (Util.valid(value))
			images.add(value);
	}

	@Override
	public String getAnnouncementName()
	{
		MSMJobFile file = getFile();
		return ((file != null) ? file.name : null);
	}

	@Override
	public String getImageName()
	{
		return (getAnnouncementName());
	}

	@Override
	public File getImageFile()
	{
		MSMJobFile file = getFile();
		return ((file != null) ? file.getFile() : null);
	}

	@Override
	public Bitmap getThumbnail()
	{
		return (null);
	}

	@Override
	public void recycleThumbnail()
	{

	}

	@Override
	public void deleteFiles()
	{
		// Deletes the file on disk before clearing value and the cache, because getImageFile needs
		// the current path.
		FileUtil.delete(getImageFile());
		value = null;
		file = null;
	}

	@Override
	public void release()
	{
	}

	@Override
	public void initialize(String section)
	{
	}

	@Override
	public boolean allowsMapperConcatenation()
	{
		return (true);
	}
}
