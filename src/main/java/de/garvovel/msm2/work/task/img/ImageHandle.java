package de.garvovel.msm2.work.task.img;

import android.graphics.Bitmap;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.util.image.ImageUtil;

import java.io.File;

/**
 * The type Image handle.
 */
public class ImageHandle {

    /**
     * The constant EMPTY.
     */
    protected static final ImageHandle EMPTY = new ImageHandle(null, null);

    //=================================================================================================

    /**
     * The File.
     */
    public final File file;

    /**
     * Set only when a load produces no bitmap. A handle that has not been loaded yet reports
     * neither loaded nor failed.
     */
    private boolean failed;
    private Bitmap bitmap;

    //=================================================================================================

    /**
     * Instantiates a new Image handle.
     *
     * @param file the file
     * @param bitmap the bitmap
     */
    protected ImageHandle(File file, Bitmap bitmap) {
        super();
        this.file = file;
        this.bitmap = bitmap;
    }

    //=================================================================================================

    public static Bitmap getBitmap(ImageHandle handle) {
        // Accepts null, and returns null for EMPTY because EMPTY holds no bitmap.
        return handle != null ? handle.bitmap() : null;
    }

    public static boolean isEmpty(ImageHandle handle) {
        // EMPTY is shared and compared by identity.
        return handle == null || handle == EMPTY;
    }

    //=================================================================================================

    /**
     * Returns true, if the handle has been loaded successfully.
     *
     * @return the boolean
     */
    public boolean isLoaded() {
        return bitmap() != null;
    }

    /**
     * Returns true, if the handle has failed to be loaded.
     *
     * @return the boolean
     */
    public boolean hasFailed() {
        return failed;
    }

    /**
     * Bitmap bitmap.
     *
     * @return the bitmap
     */
    public Bitmap bitmap() {
        // A bitmap that was recycled elsewhere is dropped here, so callers never get a recycled
        // one and isLoaded turns false.
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = null;
        }
        return bitmap;
    }

    public void recycle() {
        ImageUtil.recycle(bitmap);
        // After this, isLoaded is false. failed keeps its previous value.
        bitmap = null;
    }

    //=================================================================================================

    /**
     * Load boolean.
     *
     * @return the boolean
     */
    protected boolean load() {
        // Requires a non-null file, so EMPTY, whose file is null, must never be loaded.
        bitmap = ImageUtil.loadLocalBitmap(file);
        if(bitmap == null) {
            failed = true;
            Logger.warn(this, "unable to load image [" + file.getAbsolutePath() + "]");
        }
        return bitmap != null;
    }

}
