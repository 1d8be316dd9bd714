/*
 * Image gallery field over gallery data. It exposes the images and the name and timestamp
 * settings, and delegates insert, remove and name generation to the data. apply also seeds an
 * empty QK gallery with the job info's QK images as injected files. Validation checks the image
 * count against min and max, and release recycles the thumbnail of every listed image.
 */
package de.garvovel.detail.context.field;

import android.graphics.Bitmap;

import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMQKImage;
import de.garvovel.msm2.work.data.data.MSMGalleryData;
import de.garvovel.msm2.work.data.data.util.MSMGalleryImage;
import de.garvovel.msm2.work.data.util.MSMInjection;

import java.util.List;

public class CGallery extends CField {

    private MSMGalleryData data;

    public CGallery(CSection parent, MSMField field, UIType type) {
        super(parent, field, type);
        apply(field.getGalleryData());
    }

    public MSMGalleryData getData() {
        return data;
    }

    public String getPlaceholder() {
        return data.placeholder;
    }

    // === GENERATION ========================================

    public boolean canEditName() {
        return data.name;
    }

    public String generateName(String base) {
        return data.generateName(base);
    }

    public boolean printTimestamp() {
        return data.timestamp;
    }

    // === CONTENT ========================================

    public int getSize() {
        return data.getSize();
    }

    public List<MSMGalleryImage> getImages() {
        return data.getValues();
    }

    public boolean canAddImage() {
        // A max of 0 or less means no limit; with max 5, adding is allowed at four images and
        // blocked at five.
        return data.max <= 0 || getSize() < data.max;
    }

    public boolean insert(MSMJobFile file, String name, Bitmap thumbnail) {
        return data.insert(file, name, thumbnail);
    }

    public boolean remove(MSMGalleryImage image) {
        return data.remove(image);
    }

    // === DATA ========================================

    public void apply(MSMGalleryData data) {
        super.apply(data);
        this.data = data;

        // inject QK image(s) (if gallery is empty)
        MSMField local = field;
        // Injection runs only when the gallery is empty, so re-applying data that already holds
        // images adds no duplicates.
        if(MSMInjection.isQKField(local) && data.getSize() == 0) {
            MSMJobInfo info = scenario().stack.getInfo();
            if(info != null) {
                MSMQKImage[] qk = info.getQKImages();
                if(qk != null) {
                    MSMJobFile file;
                    for(MSMQKImage qki : qk) {
                        file = MSMJobFile.getInjectedFile(info.getID(), qki);
                        // Injected images are inserted without a thumbnail, and each file is
                        // resolved from the job ID and its QK image.
                        data.insert(file, qki.name, null);
                    }
                }
            }
        }
    }

    @Override
    public boolean hasValue() {
        return getSize() > 0;
    }

    // === VALIDATION ================================================

    @Override
    protected CField.Status onValidate(boolean exists) {
        // When exists is false, any count is VALID.
        if(exists) {
            int count = getSize();
            int min   = data.min;
            int max   = data.max;

            // A min of 0 or less sets no lower bound, and a max of 0 or less, or a max below min,
            // sets no upper bound. Example with min 2 and max 4: one image is INVALID, three are
            // VALID and five are INVALID.
            boolean valid_min = (min <= 0 || count >= min);
            boolean valid_max = (max <= 0 || max < min || count <= max);

            if(!valid_min || !valid_max) {
                return Status.INVALID;
            }
            else if(count <= 0) {
                // Zero images with no bound violated, e.g. with min 0, are reported as MISSING
                // rather than VALID.
                return Status.MISSING;
            }
        }
        return Status.VALID;
    }

    // === EXIT ========================================

    @Override
    protected void release() {
        // Only thumbnails are recycled; the image entries stay in the data.
        List<MSMGalleryImage> entries = data.getValues();
        if(entries != null) {
            for(MSMGalleryImage entry : entries) {
                entry.recycleThumbnail();
            }
        }
    }
}
