package de.garvovel.msm2.work.task.img;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Image loader that loads pending image handles one at a time.
 */
public final class ImageLoader {

    /**
     * The constant INSTANCE.
     */
    public static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * Kept in request order, and update takes from the front. Both lists are guarded by this
     * instance's lock.
     */
    private final List<ImageHandle> pending = new ArrayList<>(32);

    private final List<ImageHandle> loaded = new ArrayList<>(32);

    //=================================================================================================

    /**
     * Creates an image handle.
     *
     * @param file the file
     * @param bitmap the bitmap
     * @return the image handle
     */
    public static ImageHandle create(File file, Bitmap bitmap) {
        return file != null ? new ImageHandle(file, bitmap) : ImageHandle.EMPTY;
    }

    /**
     * Gets image handle.
     *
     * @param file the file
     * @return the image handle
     */
    public ImageHandle get(File file) {
        // A null file gets the shared EMPTY handle, which is never queued.
        if(file != null) {
            ImageHandle handle = new ImageHandle(file, null);
            synchronized (this) {
                pending.add(handle);
                return handle;
            }
        }
        return ImageHandle.EMPTY;
    }

    /**
     * Recycles all loaded images and drops all pending and loaded handles.
     */
    public void clear() {
        synchronized (this) {
            // Only handles in loaded are recycled. Pending handles hold no bitmap yet.
            for(ImageHandle handle : loaded) {
                handle.recycle();
            }
            pending.clear();
            loaded.clear();
        }
    }

    /**
     * Loads the next pending image handle, if any.
     */
    public void update() {
        // Loads one image per call. load runs outside the lock so get and clear do not wait on
        // file I/O. Only handles that loaded successfully are kept for recycling.
        ImageHandle handle;
        synchronized (this) {
            if (pending.isEmpty()) {
                return;
            }
            handle = pending.remove(0);
        }
        if(handle.load()) {
            synchronized (this) {
                loaded.add(handle);
            }
        }
    }

}
