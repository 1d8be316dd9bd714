/*
 * Reads the newest row of the device's external image store (highest _id) into a record of id,
 * file path and date taken, and can delete that row again by its id. ImageUtil.getBitmap uses the
 * pair to remove a copy of a captured photo that lands in the gallery.
 */
package de.garvovel.msm2.util.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import de.garvovel.base.app.BaseApplication;

public class ImageCursorResult
{
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATA = "_data";
    private static final String COLUMN_DATE = "datetaken";

    private static final Uri EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private static final String[] IMAGE_COLUMNS = new String[] { COLUMN_ID, COLUMN_DATA, COLUMN_DATE };
    /**
     * Descending _id puts the most recently inserted image in the first row.
     */
    private static final String IMAGE_ORDER_BY = COLUMN_ID + " DESC";

    public final int id;
    public final String path;
    public final long date;

    private ImageCursorResult(final int id, final String path, final long date)
    {
        this.id = id;
        this.path = path;
        this.date = date;
    }

    /**
     * Liefert das zuletzt in die Galerie eingefügte Bild (höchste ID).
     *
     * @return Bild oder null
     */
    public static ImageCursorResult getLastGalleryImage()
    {
        final ContentResolver contentResolver = BaseApplication.instance().getContentResolver();
        // The query may return null, in which case the method returns null; otherwise the cursor
        // is closed after the first row is read or found missing.
        final Cursor result = contentResolver.query(EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, null, null, IMAGE_ORDER_BY);
        ImageCursorResult item = null;

        if (result != null)
        {
            if (result.moveToFirst())
            {
                final int columnId = result.getColumnIndex(COLUMN_ID);
                final int columnData = result.getColumnIndex(COLUMN_DATA);
                final int columnDate = result.getColumnIndex(COLUMN_DATE);

                // A column missing from the result leaves item null instead of failing.
                if (columnId >= 0 && columnData >= 0 && columnDate >= 0)
                {
                    item = new ImageCursorResult(result.getInt(columnId), result.getString(columnData), result.getLong(columnDate));
                }
            }

            result.close();
        }

        return item;
    }

    /**
     * Entfernt Bild aus der Galerie anhand der ID.
     */
    public void removeImageFromGallery()
    {
        // Deletes by the stored id alone; if that row is already gone nothing is removed.
        final String[] whereArgs = new String[] { Long.toString(id)};

        final ContentResolver contentResolver = BaseApplication.instance().getContentResolver();
        contentResolver.delete(EXTERNAL_CONTENT_URI, COLUMN_ID + "=?", whereArgs);
    }
}
