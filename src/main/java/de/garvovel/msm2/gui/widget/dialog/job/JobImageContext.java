/*
 * Holds the name and thumbnail that the image dialog shows and edits, for either a newly taken
 * image or an existing gallery image, with SAVE and ABORT actions. In both cases, the gallery's
 * context decides whether the name may be edited.
 */
package de.garvovel.msm2.gui.widget.dialog.job;

import android.graphics.Bitmap;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.field.UIGalleryList;
import de.garvovel.msm2.R;
import de.garvovel.msm2.work.data.data.MSMGalleryData;
import de.garvovel.msm2.work.data.data.util.MSMGalleryImage;

import java.util.Locale;

public class JobImageContext extends Alert
{
    /**
     * Returned by name() to identify this dialog.
     */
    public static final String NAME = "job_image_dialog";

    public final Bitmap thumbnail;
    public final boolean editable;
    public String name;

    public JobImageContext(UIGalleryList gallery,
                           Bitmap thumbnail)
    {
        super(JobImageDialog.class, DialogAction.ABORT, DialogAction.SAVE);

        // A new image gets its name from the gallery context's generator; if that is null or
        // empty, a name built from a fixed prefix and the current gallery timestamp is used
        // instead.
        this.name = gallery.getContext().generateName(null);
        this.editable = gallery.getContext().canEditName();
        this.thumbnail = thumbnail;

        if (Util.isEmpty(this.name)) {
            this.name = String.format(Locale.GERMANY, "auftragsbild_%s", MSMGalleryData.currentTimestamp());
        }
    }

    public JobImageContext(UIGalleryList gallery,
                           MSMGalleryImage image)
    {
        super(JobImageDialog.class, DialogAction.ABORT, DialogAction.SAVE);

        // An existing image keeps its stored name and thumbnail.
        this.name = image.getImageName();
        this.thumbnail = image.getThumbnail();

        this.editable = gallery.getContext().canEditName();
    }

    @Override
    public String title()
    {
        return Util.string(R.string.job_image_request_title);
    }

    public String getImageName()
    {
        return this.name;
    }

    public void setImageName(String value)
    {
        this.name = value;
    }

    @Override
    public String name()
    {
        return NAME;
    }
}
