/*
 * Holds an image-gallery field: layout and naming options, min and max counts, and a list of
 * gallery images parsed from and written back to JSON. Images are added with insert() and removed
 * one at a time or in bulk. initialize() drops entries with empty file paths, and release()
 * reports each stored path to the job image DAO before emptying the list. getImages() collects the
 * valid file paths for the scenario-wide image walk.
 */
package de.garvovel.msm2.work.data.data;

import android.graphics.Bitmap;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.job.JobImageDao;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.data.util.MSMGalleryImage;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMGalleryData extends AbstractMSMObject implements MSMData {
    public static final String DEFAULT_NAME = "Galeriebild";
    public static final String DATE_EXPRESSION = "{date}";
    public static String currentTimestamp() {
        return DateFormat.GALLERY_DATE.current();
    }

    public final String layout;
    public final String defaultName;
    public final String placeholder;
    public final boolean name;
    public final boolean comment;
    public final boolean drawable;
    public final boolean timestamp;
    public final int min;
    public final int max;
    /**
     * May be null until the first insert; every method that reads it checks for null first.
     */
    private List<MSMGalleryImage> values;

    public MSMGalleryData(JSONObject json) {
        layout = json.optString("layout");
        defaultName = json.optString("defaultname");
        placeholder = json.optString("placeholder");
        name = json.optBoolean("name");
        comment = json.optBoolean("comment");
        drawable = json.optBoolean("drawable");
        timestamp = json.optBoolean("timestamp");
        min = json.optInt("min");
        max = json.optInt("max");

        values = parseList(json, "values", MSMGalleryImage.class);
    }

    @Override
    public JSONObject toJSON(ODMObject.Config config) throws JSONException {
        JSONObject json = new JSONObject()
                .put("layout", layout)
                .put("defaultname", defaultName)
                .put("placeholder", placeholder)
                .put("name", name)
                .put("comment", comment)
                .put("drawable", drawable)
                .put("timestamp", timestamp)
                .put("min", min)
                .put("max", max);

        put(json, "values", values, config);

        return json;
    }


    public int getSize() {
        return values != null ? values.size() : 0;
    }

    public List<MSMGalleryImage> getValues() {
        return values;
    }

    public String generateName(String extension) {
        // The date marker is replaced with the current gallery timestamp, so "Foto {date}" with
        // extension ".jpg" becomes "Foto " plus the timestamp plus ".jpg". DEFAULT_NAME is used
        // only when defaultName is null.
        String name = defaultName != null ? (defaultName.contains(DATE_EXPRESSION) ? defaultName.replace("{date}", currentTimestamp()) : defaultName) : DEFAULT_NAME;

        if (extension != null) {
            name += extension;
        }

        return name;
    }

    public boolean insert(MSMJobFile originImage, String filepath, Bitmap reduced) {
        // Nothing is added unless the original file is present and the path is valid; the list is
        // created on first use.
        if (originImage != null && Util.valid(filepath)) {
            if (values == null) {
                values = new ArrayList<>(4);
            }

            values.add(new MSMGalleryImage(originImage, filepath, reduced));

            return true;
        }

        return false;
    }

    public boolean remove(MSMGalleryImage image) {
        if (values != null) {
            return values.remove(image);
        }

        return false;
    }

    public void removeEmptyImages() {
        if (values != null) {
            // Walking backwards keeps the indexes of the entries still to be checked valid after
            // each removal.
            for (int i = values.size() - 1; i >= 0; i--) {
                if (Util.isEmpty(values.get(i).getFilepath())) {
                    values.remove(i);
                }
            }
        }
    }

    @Override
    public void initialize(String placeholder) {
        removeEmptyImages();
    }

    @Override
    public void release() {
        if (values != null && !values.isEmpty()) {
            for (Iterator<MSMGalleryImage> iterator = values.iterator(); iterator.hasNext(); ) {
                MSMGalleryImage image = iterator.next();

                // Each stored path is reported to the DAO before the list is cleared, so no file
                // path is dropped without that call.
                JobImageDao.INSTANCE.unacceptLegacyEntry(image.getFilepath());
            }

            values.clear();
        }
    }

    @Override
    public void getImages(List<String> images) {
        if (values != null) {
            for (MSMGalleryImage image : values) {
                // Entries without a valid path are skipped, so the shared images list gets only
                // usable file paths.
                if (Util.valid(image.getFilepath())) {
                    images.add(image.getFilepath());
                }
            }
        }
    }
}
