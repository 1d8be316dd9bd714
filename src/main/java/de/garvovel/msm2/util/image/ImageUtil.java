/*
 * Collects the bitmap helpers behind photo capture and storage: building the camera intent that
 * writes into one shared temporary file, reading that file back with its EXIF rotation, loading
 * and saving, downscaling, rotating, stamping the current time and Base64 conversion. A capture
 * runs buildCapturePhotoIntent, then getBitmap after the camera returns, then downscale, rotate
 * and saveLocalJPG. downscale and rotate recycle the bitmap they are given whenever they create a
 * new one, so callers must use only the returned bitmap afterwards.
 */
package de.garvovel.msm2.util.image;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public final class ImageUtil
{
    /**
     * Shared decode options so loadLocalBitmap yields mutable bitmaps that printTimestamp can draw
     * on; loadBitmap does not use them.
     */
    private static final BitmapFactory.Options MUTABLE_OPTIONS = new BitmapFactory.Options();
    static
    {
        MUTABLE_OPTIONS.inMutable = true;
    }

    /**
     * One temporary file for the whole app: the camera writes through its external Uri and
     * getBitmap reads through its internal file Uri, so a second capture before getBitmap
     * overwrites the first.
     */
    private static final TmpImageFile TEMP_IMAGE_FILE = new TmpImageFile();

    public static File getInternalTemporaryImageFile()
    {
        return TEMP_IMAGE_FILE.file;
    }

    // ===========================================================================================
    // Im- / Export
    // ===========================================================================================

    public static Intent buildCapturePhotoIntent()
    {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera app saves the full-size photo into the temporary file instead of returning a
        // small preview.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, TEMP_IMAGE_FILE.external);

        if (Build.VERSION.SDK_INT >= 24)
        {
            // From API 24 the output is a content Uri from FileProvider, so the receiving app
            // needs a granted Uri permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return intent;
    }

    public static void recycle(final Bitmap bitmap)
    {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    /**
     * Erzeugt das Bitmap einer via Uri bestimmten Quelle.
     * @param uri  Android Quelle für das Bild (content)
     * @return immutable Bitmap oder <code>null</code>, wenn das Bild nicht als Bitmap dekodiert werden konnte.
     */
    public static Bitmap loadBitmap(final Uri uri)
    {
        Bitmap bitmap = null;

        if (uri != null)
        {
            try
            {
                final ContentResolver cr = BaseApplication.instance().getContentResolver();
                final InputStream stream = cr.openInputStream(uri);

                if (stream != null)
                {
                    // Decoded with default options, so the result is immutable and printTimestamp
                    // will not draw on it.
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                }
            }
            catch (IOException ioe)
            {
                Logger.error(ImageUtil.class, ioe);
            }
        }

        return bitmap;
    }

    public static Bitmap loadLocalBitmap(final File imageFile)
    {
        InputStream stream = null;
        Bitmap bitmap = null;

        try
        {
            stream = new FileInputStream(imageFile);
            bitmap = BitmapFactory.decodeStream(stream, null, MUTABLE_OPTIONS);
        }
        catch (final IOException ioException)
        {
            // A missing or unreadable file yields null; decodeStream also returns null for data
            // that is not an image.
            bitmap = null;
        }
        finally
        {
            FileUtil.close(stream);
        }

        return bitmap;
    }

    public static void saveLocalPNG(final Bitmap bitmap, final File dest)
    {
        // The result is dropped, and the quality value has no effect for this lossless format.
        saveLocalBitmap(bitmap, dest, Bitmap.CompressFormat.PNG, 90);
    }

    public static boolean saveLocalJPG(final Bitmap bitmap, final File dest)
    {
        return saveLocalBitmap(bitmap, dest, Bitmap.CompressFormat.JPEG, 90);
    }

    private static boolean saveLocalBitmap(final Bitmap bitmap, final File dest, final Bitmap.CompressFormat imageFormat, final int quality)
    {
        boolean success = false;

        // A null or already recycled bitmap, or no destination, returns false without touching the
        // file system.
        if (bitmap != null && !bitmap.isRecycled() && dest != null)
        {
            // Parent directories are created first so the stream can open in a directory that does
            // not exist yet.
            FileUtil.makeDirectories(dest);

            FileOutputStream stream = null;

            try
            {
                stream = new FileOutputStream(dest);
                success = bitmap.compress(imageFormat, quality, stream);
            }
            catch (final IOException ioException)
            {
                Logger.error(ImageUtil.class, ioException);
            }
            finally
            {
                FileUtil.close(stream);
            }
        }

        return success;
    }

    // ===========================================================================================
    // Operation
    // ===========================================================================================

    /**
     * Dreht Bitmap, Degrees muss 90, 180 oder 270 sein.
     * Das Rückgabeobjekt (Bitmap) kann das gleiche wie bitmap-Argument sein.
     *
     * @param bitmap das zu rotierende Bitmap
     * @param degrees 90°, 180° oder 270°
     * @return rotiertes Bitmap, identisch mit src wenn Rotation unnötig war
     */
    public static Bitmap rotate(Bitmap bitmap, final int degrees)
    {
        // Any other angle, including 0 and the -1 used for an unreadable orientation, returns the
        // bitmap unchanged.
        if (bitmap != null && (degrees == 90 || degrees == 180 || degrees == 270))
        {
            final Matrix matrix = new Matrix();
            matrix.preRotate(degrees);

            // The matrix swaps width and height for 90 and 270 degrees; filtering is enabled for
            // the resampling.
            final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            if (rotated != null)
            {
                // The source is freed once the rotated copy exists, so callers must replace their
                // reference with the return value.
                bitmap.recycle();
                bitmap = rotated;
            }
        }

        return bitmap;
    }

    public static void printTimestamp(final Bitmap bitmap)
    {
        if (bitmap == null || !bitmap.isMutable()) return; // Wenn nicht mutable, dann kann nicht gezeichnet werden

        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setTypeface(FID.REGULAR.typeface());
        paint.setTextSize(UI.scale(36));

        // The text is the current time at drawing, not the capture time.
        final String text = DateFormat.GERMAN_DATETIME.current();
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        final int padding = UIMath.round(bitmap.getHeight(), 0.02f); // 2%

        final int rectWidth = bounds.width() + padding;
        final int rectHeight = bounds.height() + padding;

        // The white box is centred horizontally and sits on the bottom edge, its size being the
        // text bounds plus padding.
        final int rectLeft = (bitmap.getWidth() - rectWidth) / 2;
        final int rectTop = bitmap.getHeight() - rectHeight;

        final int textX = rectLeft + rectWidth / 2;
        final int textY = rectTop + rectHeight / 2;

        // white background
        paint.setColor(Color.WHITE);
        canvas.drawRect(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight, paint);

        // black text
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        // Bounds are measured around the baseline origin, so subtracting their centre places the
        // text's visual centre on the box centre.
        canvas.drawText(text, textX - bounds.exactCenterX(), textY - bounds.exactCenterY(), paint);
    }

    /**
     * Verkleinert das gegebene Bitmap so, dass es die Größe maxWidth x maxHeight ausfüllt.
     * Das Quellbild wird dabei ggf. freigegeben.
     *
     * @param src Quellbild
     * @param maxWidth Zielbreite
     * @param maxHeight Zielhöhe
     * @param isCentered Wenn gesetzt, werden überstehende Bereiche mittig weggeschnitten.
     * @return skaliertes Bild
     */
    public static Bitmap downscale(Bitmap src, final int maxWidth, final int maxHeight, final boolean isCentered)
    {
        if (src == null) throw new IllegalArgumentException("src image is null");
        if (maxWidth <= 0 || maxHeight <= 0) throw new IllegalArgumentException("invalid dst size: " + maxWidth + ", " + maxHeight);

        int width = src.getWidth();
        int height = src.getHeight();

        // Returns the same object when no scaling is needed; nothing is recycled in that case.
        if (width <= maxWidth && height <= maxHeight) return src;

        Bitmap dst = null;

        // Each halving keeps both sides at or above the target: 4000x3000 towards 1024x768 stops
        // after one step at 2000x1500, because 1000 would fall below 1024.
        while (width / 2 >= maxWidth && height / 2 >= maxHeight) // halbieren, solange das Ergebnis nicht unter maxWidth oder maxHeight fällt
        {
            final int newWidth = width / 2;
            final int newHeight = height / 2;

            dst = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
            src.recycle();

            src = dst;
            width = newWidth;
            height = newHeight;
        }

        // Each candidate scales one side to its target while keeping the aspect ratio, and the one
        // reaching both targets is kept. For example 512x384 towards 256x256 gives newWidth 341
        // and newHeight 192; 192 is below 256, so the result is 341x256.
        if (width > maxWidth || height > maxHeight)
        {
            // so skalieren, dass das Bild die Zielgröße vollständig ausfüllt
            int newWidth = (int) ((width / (float) height) * maxHeight);
            int newHeight = (int) ((height / (float) width) * maxWidth);

            if (newHeight >= maxHeight)
            {
                newWidth = maxWidth;
            }
            else
            {
                newHeight = maxHeight;
            }

            dst = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
            src.recycle();

            src = dst;
            width = newWidth;
            height = newHeight;
        }

        // Only with isCentered is the overhang cut evenly from both sides: 341x256 is cropped from
        // x=42 to 256x256. Without it the returned bitmap can exceed one target side.
        if (isCentered && (width > maxWidth || height > maxHeight))
        {
            final int centerX = (width - maxWidth) / 2;
            final int centerY = (height - maxHeight) / 2;

            dst = Bitmap.createBitmap(src, centerX, centerY, maxWidth, maxHeight);
            src.recycle();
        }

        return dst;
    }

    // ===========================================================================================
    // Image Utils
    // ===========================================================================================

    public static String generateNewFilename()
    {
        // Seconds since the epoch plus a random UUID, so names created within the same second
        // still differ.
        final long timestamp = System.currentTimeMillis() / 1000;
        final UUID uuid = UUID.randomUUID();

        return timestamp + "-" + uuid.toString() + ".jpg";
    }

    /**
     * Lädt das aufgenommene Bild aus der temporären Datei.
     *
     * @param captureStart Zeitpunkt des Aufnahmestarts
     * @param degrees erhält an Index 0 die Rotation des Bildes
     */
    public static Bitmap getBitmap(final long captureStart, int[] degrees)
    {
        final TmpImageFile tmpImage = TEMP_IMAGE_FILE;
        if (tmpImage == null) return null;

        // Reads the file through its file Uri even when the camera received the FileProvider Uri;
        // both point to the same file.
        final Bitmap bitmap = loadBitmap(tmpImage.internal);
        getImageOrientation(tmpImage.internal, degrees);

        // Auf manchen Geräten landet das Bild zusätzlich in der Galerie; es wird hier wieder gelöscht.
        final ImageCursorResult result = ImageCursorResult.getLastGalleryImage(); // zuletzt in die Galerie eingefügtes Bild
        // Only a gallery entry taken after the capture started is removed, so older photos stay;
        // datetaken is milliseconds since the epoch, so captureStart must use the same unit.
        if (result != null && result.date > captureStart)
        {
            result.removeImageFromGallery();
        }

        return bitmap;
    }

    // ===========================================================================================
    // Base64 Support
    // ===========================================================================================

    public static String encodeBase64(final Bitmap bitmap)
    {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 90 without line breaks, the form decodeBase64 expects.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeBase64(final String base64)
    {
        byte[] bytes;

        try
        {
            bytes = Base64.decode(base64, Base64.NO_WRAP);
        }
        catch (IllegalArgumentException e)
        {
            Logger.error(ImageUtil.class, e);
            // Malformed Base64 is logged and yields null; valid Base64 that is not an image also
            // yields null from decodeByteArray.
            return null;
        }

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // ===========================================================================================
    // Android Helper Methods
    // ===========================================================================================

    private static void getImageOrientation(final Uri imageSource, final int[] degrees)
    {
        // Leaves degrees untouched when the array is null or empty, so a caller's preset value
        // survives.
        if (imageSource != null && degrees != null && degrees.length > 0) degrees[0] = getImageOrientation(imageSource);
    }

    /**
     * @param imageSource A Uri that points  to a valid image
     * @return degrees that an image is rotated (incl. "invalid rotation" = -1)
     */
    private static int getImageOrientation(final Uri imageSource)
    {
        if (imageSource == null) return -1;

        // For a file: Uri the path is the absolute file path that ExifInterface opens.
        final String imageFile = imageSource.getPath();
        if (imageFile == null) return -1;

        try
        {
            final ExifInterface ei = new ExifInterface(imageFile);
            final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // A missing orientation tag falls back to normal and thus 0 degrees.
            return exifOrientationToDegrees(orientation);
        }
        catch (IOException ioe)
        {
            Logger.error(ImageUtil.class, ioe);
        }

        return -1;
    }

    private static int exifOrientationToDegrees(final int exifOrientation)
    {
        final int degrees;

        switch (exifOrientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;

            // Normal, undefined and the mirrored or transposed orientations all map to 0, so those
            // images are not rotated.
            default:
                degrees = 0;
        }

        return degrees;
    }
}
