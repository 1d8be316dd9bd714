/*
 * Fetches the document list for one job from the server in a background rest task and turns each
 * JSON entry into a DocumentItem. request builds the task and enqueues it. onRun, run later by
 * RestTask, fills the public items list, which the listener reads once the task has finished.
 * Entries that are not JSON objects, or that DocumentItem.parse rejects, are skipped, so items can
 * be empty.
 */
package de.garvovel.feature.job.asset.document;

import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentDownload extends RestTask {

	// region: Attributes

	private static final long FILE_LIMIT = 64;

	// endregion

	// region: Fields

	public final List<DocumentItem> items = new ArrayList<>();
	public final long jobID;

	// endregion

	// region: Constructor

	public DocumentDownload(long jobID) {
		this.jobID = jobID;
	}

	// endregion

	// region: Requests

	public static void request(long jobID, WorkHandle.Listener listener) {
		DocumentDownload instance = new DocumentDownload(jobID);
		enqueue(instance, listener);
	}

	// endregion

	// region: Callbacks

	@Override
	protected void onRun() {
		// jobID and FILE_LIMIT (64) go to the endpoint as request arguments; a null response
		// leaves items empty, just as a missing "auftragsDateien" array does.
		JSONObject json = requestJSON(MSMEndpoint.GET_DOCUMENTS, NO_JSON, jobID, FILE_LIMIT);
		if (json != null) {
			JSONArray array = json.optJSONArray("auftragsDateien");
			if (array != null) {
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = array.optJSONObject(i);
					if (object != null) {
						DocumentItem item = DocumentItem.parse(object.optString("name"), object.optString("url"),
								object.optString("pfadEndung"));
						if (item != null) {
							items.add(item);
						}
					}
				}
			}
		}
	}

	// endregion

}
