/*
 * Tracks one image attached to a reach attempt: its file path and whether it has been uploaded,
 * stored as "filename" and "uploaded". The path is resolved to an MSMJobFile only on first use.
 * That file supplies the name announced to the server and the local file to send.
 */
package de.garvovel.feature.job_detail.reach.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.feature.job_detail.reach.ReachStatus;
import de.garvovel.msm2.util.file.MSMJobFile;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMReachImage extends ODMObject {

    private final String filepath;

    private boolean      uploaded;
    private MSMJobFile   file;

    public MSMReachImage(String filepath) {
        super();
        this.filepath = filepath;
        uploaded = false;
    }

    /**
     * A missing "uploaded" key reads as false. The job file is not resolved here.
     */
    public MSMReachImage(JSONObject json) {
        super();
        this.filepath = json.optString("filename");
        this.uploaded = json.optBoolean("uploaded");
    }

    /*
     * ODMObject
     */

    @Override
    public JSONObject toJSON(Config config) throws JSONException {
        return new JSONObject()
            .put("filename", filepath)
            .put("uploaded", uploaded);
    }

    /*
     * API
     */

    public ReachStatus status() {
        return uploaded ? ReachStatus.SYNCHRONIZED : ReachStatus.UPLOAD_REQUIRED;
    }

    /**
     * Null when the path cannot be resolved to a job file.
     */
    public String announcementName() {
        final MSMJobFile file = getFile();
        return file != null ? file.name : null;
    }

    public File localStorageFile() {
        final MSMJobFile file = getFile();
        if (file == null) {
            return null;
        }
        // Legacy files are located with the IMAGE prefix; others by the job file alone.
        return file.isLegacy() ? file.getFile(MSMJobFile.Prefix.IMAGE) : file.getFile();
    }

    public void notifyUploadSuccessful() {
        uploaded = true;
    }

    /*
     * Helper
     */

    private MSMJobFile getFile() {
        if (this.file == null) {
            this.file = MSMJobFile.parse(filepath);
        }
        return this.file;
    }
}
