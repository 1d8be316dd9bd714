/*
 * Runs a download speed test on a level meter through an LMHandler. create builds it from the
 * speed-test config field of the current UI group, onStart sends the start command, and onResponse
 * then drives a three-state machine. The start reply supplies the expected byte count, and status
 * replies are polled to show percent progress. The completion reply turns that byte count and the
 * elapsed time into a Mbit/s string, which is written to the result field and shown as a success
 * message.
 */
package de.garvovel.feature.job.external_device.level_meter.scan;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.job.external_device.level_meter.LMCommand;
import de.garvovel.feature.job.external_device.level_meter.LMHandler;
import de.garvovel.feature.job.external_device.level_meter.LMResponse;
import de.garvovel.msm2.R;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class LMSpeedtest {

	private enum State {
		AWAIT_START,
		ACTIVE,
		COMPLETE,
	}

	private static final DecimalFormat SPEED_FORMAT = new DecimalFormat("#.### Mbit/s");

	public final JSONObject config;

	/**
	 * Null until onStart runs; onResponse ignores replies in that case and after COMPLETE.
	 */
	private State state;
	/**
	 * Expected total from the start reply; the final speed also uses it, not the last
	 * bytesReceived value.
	 */
	private long bytes;
	private long start;

	private LMSpeedtest(JSONObject config) {
		this.config = config;
	}

	/**
	 * Creates a new Speedtest configuration.
	 *
	 * @return The Speedtest object, or null if it must be skipped.
	 */
	public static LMSpeedtest create() {
		UIField field = UIUtil.getFieldFromCurrentGroupBySource("digi_meto_speedtest_config");
		if(field != null) {
			JSONObject config = Util.parseJSON(UIUtil.getValue(field));
			// A missing field and a value that Util.parseJSON can't turn into an object both lead
			// to null, so the caller skips the test.
			if(config != null) {
				return new LMSpeedtest(config);
			}
		}
		return null;
	}

	public void onStart(LMHandler handler) {
		this.state = State.AWAIT_START;
		// The dialog shows the start prompt with only an abort button before the command goes out,
		// so the user can abort while the start reply is pending.
		handler.update(handle -> {
			handle.setTitle(R.string.lm_title_speedtest);
			handle.showProgress(R.string.lm_progress_start_speedtest);
			handle.setupButtons(DialogAction.ABORT);
		});
		handler.send(LMCommand.speedtest(this.config));
	}

	public void onResponse(LMHandler handler, LMResponse response) {
		if(this.state == State.AWAIT_START) {
			this.onAwaitStart(handler, response);
		} else if(this.state == State.ACTIVE) {
			this.onActive(handler, response);
		}
	}

	private void onAwaitStart(LMHandler handler, LMResponse response) {
		if(response.name == LMResponse.Name.SPEED_TEST_START_RE) {
			this.bytes = response.optInt("contentLength");
			// Progress divides by this length, so zero or a missing value is reported as an error.
			// The timer starts at the start reply, so elapsed time runs from here to COMPLETE.
			if(this.bytes > 0) {
				this.state = State.ACTIVE;
				this.start = System.currentTimeMillis();
				handler.send(LMCommand.speedtestStatus());
			} else {
				handler.showError(R.string.lm_error_no_speedtest_bytes);
			}
		}
	}

	private void onActive(LMHandler handler, LMResponse response) {
		if(response.name == LMResponse.Name.SPEED_TEST_STATUS_RE) {
			long bytes = response.optLong("bytesReceived");
			if(bytes > 0) {
				// Example: 2,500,000 of 10,000,000 bytes gives 0.25 and "25%". The ratio is
				// clamped to [0, 1], so an overshoot shows 100%.
				double progress = (double) bytes / this.bytes;
				if(progress < 0) {
					progress = 0;
				} else if(progress >= 1) {
					progress = 1;
				}
				String percent = (int) (100 * progress) + "%";
				handler.update((handle -> handle.showProgress(percent)));
			}
			// Every status reply, even one with no bytes yet, queues the next status request with
			// 1000 as the first argument, so polling goes on until a COMPLETE reply changes the
			// state.
			handler.send(1000, LMCommand.speedtestStatus());
		} else if(response.name == LMResponse.Name.COMPLETE) {
			state = State.COMPLETE;
			long now = System.currentTimeMillis();
			String speed = formatDownloadSpeed(this.bytes, this.start, now);
			UIField field = UIUtil.getFieldFromCurrentGroupBySource("digi_meto_speedtest_result");
			UIUtil.setValue(field, speed);
			handler.update(handle -> {
				handle.showSuccess(Util.string(R.string.lm_success_speedtest, speed));
				handle.setupButtons(DialogAction.OK);
			});
		}
	}

	private static String formatDownloadSpeed(long bytes, long start, long end) {
		// Example: 10,000,000 bytes over 8000 ms is 80,000,000 bits / 8.0 s / 1,000,000 = 10
		// Mbit/s; any dot in the formatted text becomes a comma. Zero bytes or no elapsed time
		// give an empty string.
		if(bytes > 0 && end > start) {
			long bits = bytes * 8L;
			double time = (end - start) / 1000D;
			double speed = bits / time / 1000000D;
			return SPEED_FORMAT.format(speed).replace(".", ",");
		} else {
			return "";
		}
	}
}
