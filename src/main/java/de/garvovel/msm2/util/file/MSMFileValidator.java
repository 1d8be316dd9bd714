/*
 * Builds a diagnostic report of job files and shows the outcome to the user. start shows a
 * progress dialog, builds and exports the report as JSON on a background thread, then goes back to
 * the UI thread to report success or offer to mail the exported file. The report walks every
 * stored job and every field of its data. It checks that the image, thumbnail, signature and
 * metering files those fields reference exist on disk. Each missing file adds a marked line to
 * that job's list and one to a shared error counter.
 */
package de.garvovel.msm2.util.file;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.feature.job.metering.MeteringAttribute;
import de.garvovel.msm2.R;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.IntentUtil;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMIterator;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMQKImage;
import de.garvovel.msm2.work.data.data.util.MSMDataType;
import de.garvovel.msm2.work.data.data.util.MSMGalleryImage;
import de.garvovel.msm2.work.data.util.MSMInjection;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSMFileValidator
{
    public static void start()
    {
        final Alert progress = MSMAlert.showProgress(R.string.title_wait, R.string.file_validation_progress);
        SyncHandler.thread(() ->
        {
            // A one-element array lets the lambdas, which may capture only effectively final
            // locals, increment the shared count.
            final int[] errorCount = new int[]{0};
            final File json = UIDebugUtil.exportJSON(getFilesOverview(errorCount));
            SyncHandler.ui(() ->
            {
                // If the progress dialog is no longer showing, the result is dropped and no
                // message appears.
                if(!progress.isShowing())
                    return;
                progress.dismiss();
                if(json == null)
                    return;
                if(errorCount[0] == 0)
                    MSMAlert.showInfo(R.string.file_validation_success);
                else
                {
                    // The user is asked to send the report only when there are errors, and the
                    // mail intent with the exported file starts only on confirm.
                    MSMAlert.showRequest(R.string.title_info, R.string.file_validation_share,
                    (dialog, action) ->
                    {
                        if(action.confirm)
                            IntentUtil.startMailIntent(json, "MSM-2-App: File Validation Report", "Report about missing scenario files. Please hand to app-developer.", "support@appvendor.example");
                    });
                }
            });
        });
    }

    /**
     * The result holds "files" from getUserFiles, a "jobs" entry {id, files} only for jobs that
     * produced lines, and "errors" with the final count; a JSONException while building it returns
     * null.
     */
    private static JSONObject getFilesOverview(final int[] errorCount)
    {
        try
        {
            final JSONObject jResult = new JSONObject();
            jResult.put("files", MSMFile.getUserFiles());
            final JSONArray jJobs = new JSONArray();
            // The array is added before it is filled; the object keeps a reference to it, so
            // entries added by the job loop still appear in the result.
            jResult.put("jobs", jJobs);
            JobStore.INSTANCE.get(job ->
            {
                final MSMJobInfo jobInfo = job.info();
                final JSONArray jFiles = new JSONArray();
                MSMIterator.iterate(job.data(), true, field ->
                {
                    validateFiles(jobInfo, field, jFiles, errorCount);
                    return false;
                });
                if(jFiles.length() > 0)
                {
                    try
                    {
                        jJobs.put(new JSONObject().put("id", jobInfo.getID()).put("files", jFiles));
                    }
                    catch(final JSONException ignored)
                    {
                    }
                }
                return false;
            });
            jResult.put("errors", errorCount[0]);
            return jResult;
        }
        catch(final JSONException ignored)
        {
        }
        return null;
    }

    private static void validateFiles(final MSMJobInfo jobInfo, final MSMField field, final JSONArray list, final int[] errorCount)
    {
        final MSMDataType dataType = field.dataType;
        // For QK fields, gallery-type fields with no images fall back to the images listed in the
        // job info. Signature and text fields have their own checks, and all other types are
        // ignored.
        if(dataType == MSMDataType.IMAGE_SET || dataType == MSMDataType.GALLERY_BOX)
        {
            final List<MSMGalleryImage> values = field.getGalleryData().getValues();
            if(values == null || values.isEmpty())
            {
                if(MSMInjection.isQKField(field))
                    validatedInjectedImages(field, jobInfo, list, errorCount);
                return;
            }
            // The field heading is written once if any image path passes Util.valid, yet every
            // image below is validated whatever its path.
            for(final MSMGalleryImage image : values)
            {
                if(Util.valid(image.getFilepath()))
                {
                    insertFieldName(field, list);
                    break;
                }
            }
            for(final MSMGalleryImage image : values)
                validateGalleryFile(image.getFile(), list, false, errorCount);
        }
        else if(dataType == MSMDataType.SIGNATURE)
            validateSignatureFile(field, list, errorCount);
        else if(dataType == MSMDataType.TEXT_FIELD)
            validateMeteringFile(jobInfo.getID(), field, list, errorCount);
    }

    /**
     * Writes the field heading, then checks each QK image in the job info; an image that cannot be
     * resolved to a job file is logged and counted as one error.
     */
    private static void validatedInjectedImages(final MSMField field, final MSMJobInfo jobInfo, final JSONArray list, final int[] errorCount)
    {
        if(jobInfo == null)
            return;
        final MSMQKImage[] qkImages = jobInfo.getQKImages();
        if(qkImages == null || qkImages.length <= 0)
            return;
        insertFieldName(field, list);
        for(final MSMQKImage qkImage : qkImages)
        {
            final MSMJobFile jobFile = MSMJobFile.getInjectedFile(jobInfo.getID(), qkImage);
            if(jobFile != null)
                validateGalleryFile(jobFile, list, true, errorCount);
            else
            {
                list.put("! [UNABLE TO GET INJECTED IMAGE] [" + qkImage.id + "] [" + qkImage.name + "]");
                errorCount[0]++;
            }
        }
    }

    /**
     * Writes one line tagged injected or captured, plus a legacy mark where it applies. A missing
     * image and a missing thumbnail each add a line and an error, so an image missing both counts
     * two.
     */
    private static void validateGalleryFile(final MSMJobFile jobFile, final JSONArray list, final boolean injected, final int[] errorCount)
    {
        if(jobFile == null)
            return;
        final File file = jobFile.getFile(MSMJobFile.Prefix.IMAGE);
        final File thumb = jobFile.getFile(MSMJobFile.Prefix.THUMB);
        final String legacy = jobFile.isLegacy() ? " [LEGACY]" : "";
        if(injected)
            list.put("[INJECTED]" + legacy + " [" + jobFile.getFilepath() + "]");
        else
            list.put("[CAPTURED]" + legacy + " [" + jobFile.getFilepath() + "]");
        if(!FileUtil.exists(file))
        {
            list.put(">>> [IMAGE NOT FOUND] [" + file.getAbsolutePath() + "]");
            errorCount[0]++;
        }
        if(!FileUtil.exists(thumb))
        {
            list.put(">>> [THUMB NOT FOUND] [" + thumb.getAbsolutePath() + "]");
            errorCount[0]++;
        }
    }

    private static void validateSignatureFile(final MSMField field, final JSONArray list, final int[] errorCount)
    {
        final MSMJobFile jobFile = field.getSignatureData().getFile();
        if(jobFile == null)
            return;
        final File file = jobFile.getFile();
        final String legacy = jobFile.isLegacy() ? " [LEGACY]" : "";
        insertFieldName(field, list);
        list.put("[IMAGE]" + legacy + " [" + jobFile.getFilepath() + "]");
        if(!FileUtil.exists(file))
        {
            list.put(">>> [IMAGE NOT FOUND] [" + (file != null ? file.getAbsolutePath() : "NULL") + "]");
            errorCount[0]++;
        }
    }

    /**
     * Only text fields whose mapper string marks a filename and whose value passes Util.valid are
     * checked; an unresolvable path and a resolved but absent file each count one error.
     */
    private static void validateMeteringFile(final long jobID, final MSMField field, final JSONArray list, final int[] errorCount)
    {
        if(MeteringAttribute.isFilename(field.getMapperString()))
        {
            final String path = field.getTextData().getValue();
            if(Util.valid(path))
            {
                insertFieldName(field, list);
                final File file = MSMJobFile.getMeteringFile(jobID, path);
                if(file != null)
                {
                    list.put("[METERING]" + (MSMJobFile.isLegacy(path) ? " [LEGACY]" : "") + " [" + path + "]");
                    if(!file.exists())
                    {
                        list.put(">>> [FILE NOT FOUND] [" + file.getAbsolutePath() + "]");
                        errorCount[0]++;
                    }
                }
                else
                {
                    list.put(">>> [NOT A METERING FILE]");
                    errorCount[0]++;
                }
            }
        }
    }

    /**
     * Appends a field heading, separated from earlier entries by an empty string; type "photo"
     * with name "Meter:" gives "[PHOTO] [Meter]". A field from the matched source gets an extra
     * GAS_DEVICE_IMAGES tag.
     */
    private static void insertFieldName(final MSMField field, final JSONArray list)
    {
        if(list.length() > 0)
            list.put("");
        String title = "[" + field.getType().toUpperCase() + "]";
        final String name = field.getName();
        if("ger\u00e4tebilder".equals(field.getSource()))
            title += " [GAS_DEVICE_IMAGES]";
        list.put(Util.valid(name) ? title + " [" + name.replace(":", "") + "]" : title);
    }
}
