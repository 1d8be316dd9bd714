/*
 * Turns a captured or given bitmap into two stored JPEG files, a downscaled image and a square
 * thumbnail, and serves them through the CImage interface. fromCapture takes the camera's
 * temporary image and its EXIF rotation from ImageUtil and passes them to fromBitmap. fromBitmap
 * scales, rotates, optionally stamps the time and writes both files, removing them again if either
 * write fails. The thumbnail bitmap stays in memory until recycleThumbnail frees it.
 */
package de.garvovel.msm2.util.file;

import android.graphics.Bitmap;

import de.garvovel.detail.context.image.CImage;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.util.image.ImageUtil;

import java.io.File;

public class PhoneImage implements CImage
{
    public static final String JPG_EXTENSION = ".jpg";

    public final File imageFile;
    public final File thumbFile;
    public final long timestamp;

    /**
     * Held from creation onward; other code may recycle it, so getThumbnail checks it before
     * handing it out.
     */
    private Bitmap thumbnail;

    private PhoneImage(final File imageFile, final File thumbFile, final Bitmap thumbnail, final long timestamp)
    {
        this.imageFile = imageFile;
        this.thumbFile = thumbFile;
        this.timestamp = timestamp;
        this.thumbnail = thumbnail;
    }

    /**
     * @param imageFile Wird als downscaled Bild verwendet
     */
    public static PhoneImage fromCapture(final File imageFile, final File thumbFile, final long captureStart, final boolean withTimestamp)
    {
        if (imageFile == null || thumbFile == null) return null;

        // Starts at -1, which rotate ignores, so an image whose orientation cannot be read is kept
        // as loaded.
        final int[] degrees = new int[] { -1 };
        final Bitmap src = ImageUtil.getBitmap(captureStart, degrees);
        if (src == null) return null;

        return fromBitmap(src, degrees[0], imageFile, thumbFile, captureStart, withTimestamp);
    }

    public static PhoneImage fromBitmap(final Bitmap src, final int degrees, final File imageFile, final File thumbFile, long captureStart, final boolean withTimestamp)
    {
        if (src == null || imageFile == null || thumbFile == null) return null;

        final int THUMB_SIZE = VID.GALLERY_IMAGE_SIZE; // width und height (quadratisch)

        // Fills 1024x768 without cropping: a 4000x3000 source is halved once to 2000x1500, then
        // scaled to exactly 1024x768. A source already within those bounds is returned as is.
        Bitmap dst = ImageUtil.downscale(src, 1024, 768, false);
        dst = ImageUtil.rotate(dst, degrees);

        // Only draws on a mutable bitmap; printTimestamp returns silently otherwise.
        if (withTimestamp) ImageUtil.printTimestamp(dst);

        if (ImageUtil.saveLocalJPG(dst, imageFile))
        {
            // Vorschaubild erzeugen; downscale gibt das Quellbild dabei ggf. frei.
            dst = ImageUtil.downscale(dst, THUMB_SIZE, THUMB_SIZE, true);

            if (ImageUtil.saveLocalJPG(dst, thumbFile))
            {
                return new PhoneImage(imageFile, thumbFile, dst, captureStart);
            }
        }

        // Speichern fehlgeschlagen: angelegte Dateien wieder entfernen.
        FileUtil.delete(imageFile);
        FileUtil.delete(thumbFile);
        // No PhoneImage takes ownership of dst on this path, so it is recycled here.
        ImageUtil.recycle(dst);

        return null;
    }

    /**
     * Copies this PhoneImage to the given destinations.
     * @return true when successful.
     */
    public boolean copy(final File imageDest, final File thumbDest)
    {
        // Copies the thumbnail first; if that fails the image is not copied, while a failed image
        // copy leaves the copied thumbnail in place.
        return FileUtil.copy(thumbFile, thumbDest) && FileUtil.copy(imageFile, imageDest);
    }

    @Override
    public String getImageName()
    {
        return imageFile.getName();
    }

    @Override
    public String getAnnouncementName()
    {
        return null;
    }

    @Override
    public Bitmap getThumbnail()
    {
        if (thumbnail != null && thumbnail.isRecycled()) thumbnail = null;

        return thumbnail;
    }

    @Override
    public void recycleThumbnail()
    {
        ImageUtil.recycle(thumbnail);
        thumbnail = null;
    }

    @Override
    public File getImageFile()
    {
        return imageFile;
    }

    @Override
    public void deleteFiles()
    {
        FileUtil.delete(imageFile);
        FileUtil.delete(thumbFile);
    }
}
