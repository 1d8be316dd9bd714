/*
 * Holds the state of one reach booking while its dialog is open: the job, the reasons on offer,
 * the chosen reason and category, the comment input, the location and its flags, and the staged
 * images. The dialog is a ReachDialog that cannot be cancelled, with abort and OK actions and a
 * title showing the next attempt number. valid combines three checks, and the comment and photo
 * rules apply only when a chosen reason demands them. copyImages moves staged images to their
 * final files, and dismissing the dialog recycles their thumbnails.
 */
package de.garvovel.feature.job_detail.reach;

import android.location.Location;

import androidx.annotation.NonNull;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.image.CReachImage;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.util.file.FileUtil;
import de.garvovel.msm2.util.file.MSMFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class which holds the context of the current reach book process.
 */
public class ReachContext extends Alert
{
    public final Job job;
    public final ReachReason[] reasons;
    public ReachReason reason;
    public ReachCategory category;
    public String input;
    public Location location;
    public boolean localized;
    public boolean rescheduled;

    /**
     * Staged photos in the order they were added; the initial capacity of 4 is not a limit.
     */
    public final List<CReachImage> images = new ArrayList<>(4);

    protected ReachContext(@NonNull ReachReason[] reasons, @NonNull Job job)
    {
        super(ReachDialog.class, DialogAction.ABORT, DialogAction.OK);

        this.job = job;
        this.reasons = reasons;

        // With 2 recorded futile reaches the title shows attempt 3.
        setTitle(R.string.reach_title, job.futileReachCount() + 1);
        setText(R.string.reach_text);
    }

    @Override
    public boolean isCancelable()
    {
        // Always false, so only the dialog actions close the dialog.
        return false;
    }

    public boolean valid()
    {
        return validReason() && validComment() && validImages();
    }

    public boolean validReason()
    {
        return reason != null;
    }

    public boolean validComment()
    {
        // A null reason passes here; validReason covers that case.
        return reason == null || !reason.requiresComment || Util.valid(input);
    }

    public boolean validImages()
    {
        return reason == null || !reason.requiresPhoto || !images.isEmpty();
    }

    public String getHandBackReason()
    {
        if (reason != null && reason.name != null)
        {
            if (Util.valid(input))
            {
                // For example, reason "X" with input "y" gives "X: y".
                return reason.name + ": " + input;
            }

            return reason.name;
        }

        return null;
    }

    /**
     * Adds an image file to this context.
     *
     * @param image The image file.
     * @return Whether the image could be added or not.
     */
    public boolean add(CReachImage image)
    {
        return image != null && images.add(image);
    }

    /**
     * Copies all staged image files to their relevant location.
     *
     * @return Whether all image files could be copied or not.
     */
    public boolean copyImages()
    {
        for (CReachImage image : images)
        {
            File internal = image.internal;

            // The internal file is deleted only after its copy succeeds. A failed copy stops the
            // loop, so earlier images are already moved and later ones stay staged.
            if (FileUtil.copy(internal, MSMFile.filesFile(image.filepath)))
            {
                FileUtil.delete(internal);
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onDismiss()
    {
        super.onDismiss();

        // Thumbnails are freed on every dismiss, whether the reach was booked or aborted.
        for (CReachImage image : images)
        {
            image.recycleThumbnail();
        }
    }
}
