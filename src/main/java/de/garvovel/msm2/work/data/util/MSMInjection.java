/*
 * Handles injected images delivered with a job. isQKField recognizes fields whose mapper string is
 * "qkimages" or "injectedImages". saveInjectedImages walks the "qkimages" array of a job JSON and
 * decodes each entry's Base64 "image". Each decoded image is stored as a full JPEG plus a
 * downscaled thumbnail in files created for the job and entry id.
 */
package de.garvovel.msm2.work.data.util;

import android.graphics.Bitmap;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.util.image.ImageUtil;
import de.garvovel.msm2.work.data.MSMField;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MSMInjection
{
    private static final String TAG_QK_IMAGES = "qkimages";
    private static final String TAG_ID = "id";
    private static final String TAG_IMAGE = "image";

    public static boolean isQKField(MSMField field)
    {
        if (field != null)
        {
            String value = field.getMapperString();

            if (value != null)
            {
                return (value.equals(TAG_QK_IMAGES) || value.equals("injectedImages"));
            }
        }

        return false;
    }

    public static void saveInjectedImages(long jobID, JSONObject json)
    {
        if (json != null)
        {
            JSONArray images = json.optJSONArray(TAG_QK_IMAGES);

            if (images != null)
            {
                if (images.length() > 0)
                {
                    for (int i = 0; i < images.length(); i++)
                    {
                        JSONObject image = images.optJSONObject(i);

                        // Array entries that are not JSON objects are skipped.
                        if (image != null)
                        {
                            saveImage(jobID, image);
                        }
                    }
                }
            }
        }
    }

    private static void saveImage(long jobID, JSONObject json)
    {
        long id = json.optLong(TAG_ID);

        // Entries without a positive "id" are dropped, because that id names the stored files
        // through createInjectedFile.
        if (id > 0)
        {
            String data = json.optString(TAG_IMAGE);

            // An empty or missing image string skips the entry, and so does a bitmap that fails to
            // decode.
            if (!Util.isEmpty(data))
            {
                Bitmap bitmap = ImageUtil.decodeBase64(data);

                if (bitmap != null)
                {
                    MSMJobFile file = MSMJobFile.createInjectedFile(jobID, id);
                    File imageFile = file.getFile(MSMJobFile.Prefix.IMAGE);
                    File iconFile = file.getFile(MSMJobFile.Prefix.THUMB);

                    // The thumbnail is written only after the full image saved successfully, and
                    // the thumbnail save's own result is ignored.
                    if (ImageUtil.saveLocalJPG(bitmap, imageFile))
                    {
                        bitmap = ImageUtil.downscale(bitmap, VID.GALLERY_IMAGE_SIZE, VID.GALLERY_IMAGE_SIZE, true);
                        ImageUtil.saveLocalJPG(bitmap, iconFile);
                    }
                }
            }
        }
    }
}
