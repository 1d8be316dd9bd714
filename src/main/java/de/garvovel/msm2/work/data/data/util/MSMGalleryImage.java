/*
 * Represents one gallery image by its stored path and display name. The path is resolved lazily
 * into an MSMJobFile, which supplies the full image file and the thumbnail file. The thumbnail
 * bitmap is held through an ImageHandle, which is either created from a bitmap passed in or loaded
 * on the first getThumbnail, and is released by recycleThumbnail. setFilepath and deleteFiles drop
 * the cached MSMJobFile, so the next getFile parses the current path again.
 */
package de.garvovel.msm2.work.data.data.util;

import android.graphics.Bitmap;

import de.garvovel.detail.context.image.CImage;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;
import de.garvovel.msm2.work.task.img.ImageHandle;
import de.garvovel.msm2.work.task.img.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMGalleryImage extends AbstractMSMObject implements CImage {
    private String path;
    private String name;
    private MSMJobFile file;
    private ImageHandle handle;

    public MSMGalleryImage( JSONObject json ) {
        super();
        path = json.optString("path");
        name = json.optString("name");
        file = MSMJobFile.parse(path);
    }

    public MSMGalleryImage( MSMJobFile file, String name, Bitmap thumbnail ) {
        super();
        this.path = file.getFilepath();
        this.name = name;
        this.file = file;
        if(thumbnail != null) {
            handle = ImageLoader.create(file.getFile(MSMJobFile.Prefix.THUMB), thumbnail);
        }
    }

    @Override
    public JSONObject toJSON( Config config ) throws JSONException {
        JSONObject json = new JSONObject();
        // For export, the path is replaced by the job file's announcement name. An empty or
        // missing path is written unchanged.
        if(config.export && path != null && !path.isEmpty()) {
            json.put("path", getAnnouncementName());
        } else {
            json.put("path", path);
        }
        json.put("name", name);
        return json;
    }

    public String getFilepath() {
        return path;
    }

    public void setFilepath( String filepath ) {
        this.path = filepath;
        this.file = null;
    }

    public void setName( String name ) {
        this.name = name;
    }

    /**
     * Caches the parsed file. While parsing yields null, it is retried on each call.
     */
    public MSMJobFile getFile() {
        if(file == null) {
            file = MSMJobFile.parse(path);
        }
        return file;
    }

    public File getThumbFile() {
        MSMJobFile file = getFile();
        if(file != null) {
            return file.getFile(MSMJobFile.Prefix.THUMB);
        }
        return null;
    }

    @Override
    public String getAnnouncementName() {
        MSMJobFile file = getFile();
        if(file != null) {
            return file.name;
        }
        return null;
    }

    @Override
    public String getImageName() {
        return name;
    }

    /**
     * The handle is loaded from the thumbnail file only when none is held. ImageHandle.getBitmap
     * receives whatever handle results, including null.
     */
    @Override
    public Bitmap getThumbnail() {
        if(handle == null) {
            handle = ImageLoader.INSTANCE.get(getThumbFile());
        }

        return ImageHandle.getBitmap(handle);
    }

    /**
     * The field is cleared before recycling, so a later getThumbnail loads a new handle instead of
     * reusing the recycled one.
     */
    @Override
    public void recycleThumbnail() {
        if(handle != null) {
            ImageHandle handle = this.handle;
            this.handle = null;

            handle.recycle();
        }
    }

    @Override
    public File getImageFile() {
        MSMJobFile file = getFile();
        if(file != null) {
            return file.getFile(MSMJobFile.Prefix.IMAGE);
        }
        return null;
    }

    /**
     * Removes both the image file and the thumbnail file, then clears path and the cached file so
     * the object no longer refers to them.
     */
    @Override
    public void deleteFiles() {
        FileUtil.delete(getImageFile());
        FileUtil.delete(getThumbFile());
        path = null;
        file = null;
    }
}
