/*
 * Shows a one-line status strip for a job list. For lists other than the finished list, it fades
 * in the text of the current step from JobSyncGetContext and fades out when no step runs. For the
 * finished list, it shows the job being posted, or else the time of the last sync. update compares
 * the context values with the cached action, job id and timestamp, so text and visibility change
 * only when something new arrives. The background JobSyncDrawable stops its stripes while only the
 * last-sync time is shown.
 */
package de.garvovel.msm2.gui.widget.job_list.sync;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.context.job.JobSyncGetContext;
import de.garvovel.msm2.gui.context.job.JobSyncPostContext;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.work.task.job.JobListType;

public class JobSyncBanner extends TextView implements
		Animator.AnimatorListener {
	public static enum Type {
		GET, POST
	}

	/**
	 * Full fade length in ms; a fade that starts part-way is shortened in proportion.
	 */
	private static final long TIME = 650;

	private final Type type;
	/**
	 * -1 means nothing cached yet, so any positive timestamp or job id counts as new.
	 */
	private long lastSync = -1;
	private long job = -1;
	private JobSyncAction action;

	public JobSyncBanner(Context context, JobListType type) {
		super(context);

		if (type == JobListType.FINISHED) {
			this.type = Type.POST;
		} else {
			this.type = Type.GET;
		}

		UI.setup(this, RID.JOB_SYNC, TID.JOB_SYNC);
		setEllipsize(TextUtils.TruncateAt.END);
		setBackground(new JobSyncDrawable());
		setVisibility(GONE);
	}

	public void update(boolean animated) {
		if (type == Type.GET) {
			updateGet(animated ? TIME : 0);
		} else {
			updatePost();
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		setVisibility(GONE);
	}

	private void updateGet(long time) {
		JobSyncAction action = JobSyncGetContext.INSTANCE.get();
		// Only a changed step starts a fade, so repeated calls with the same step leave a running
		// animation alone.
		if (this.action != action) {
			this.action = action;
			if (action != null) {
				setText(action.text);
				fadeIn(time);
			} else {
				fadeOut(time);
			}
		}
	}

	private void updatePost() {
		long id = JobSyncPostContext.INSTANCE.getJobID();
		String description = JobSyncPostContext.INSTANCE.getJobDesc();

		if (id > 0 && Util.valid(description)) {
			if (job != id) {
				job = id;
				// Clearing lastSync makes the next call without a job rewrite the last-sync line,
				// even if its timestamp equals the one shown before this job.
				lastSync = -1;
				JobSyncDrawable.setEnabled(this, true);
				setText(Util.string(R.string.sync_job, description));
				show();
			}
		} else {
			long timestamp = JobSyncPostContext.getLastSyncTimestamp();
			if (timestamp > 0 && lastSync != timestamp) {
				job = -1;
				lastSync = timestamp;
				JobSyncDrawable.setEnabled(this, false);
				setText(Util.string(R.string.last_sync,
						DateFormat.LAST_SYNC.format(timestamp)));
				show();
			} else if (timestamp <= 0) {
				// An unchanged last sync keeps its line; only no sync at all hides it.
				hide();
			}
		}
	}

	private void fadeIn(long time) {
		// The listener is dropped before cancelling, so cancelling a running fade-out cannot reach
		// onAnimationEnd and hide the view that is fading back in.
		animate().setListener(null).cancel();

		setVisibility(VISIBLE);

		if (getAlpha() < 1f) {
			// Duration scales with the distance left: at alpha 0.4 and 650 ms the fade-in runs 650
			// × 0.6 = 390 ms, and with animated false it is 0.
			time *= 1f - getAlpha();
			animate().setDuration(time).alpha(1).start();
		}
	}

	private void fadeOut(long time) {
		animate().setListener(null).cancel();

		if (getAlpha() > 0) {
			time *= getAlpha();
			// Only fade-outs register this listener, so onAnimationEnd sets GONE once the view has
			// become fully transparent.
			animate().setDuration(time).alpha(0).setListener(this).start();
		}
	}

	private void show() {
		setVisibility(VISIBLE);
	}

	private void hide() {
		setVisibility(GONE);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}
}
