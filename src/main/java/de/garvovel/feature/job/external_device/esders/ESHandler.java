/*
 * Runs the dialog that fetches a stored measurement from a Bluetooth device and writes it into the
 * current form. The constructor reconnects to the last address or starts a scan. A matching scan
 * result opens an ESDevice, whose onConnected asks for the measurement list, and each JSON message
 * from the device is routed by mode to the list view or the single-result view. Picking a
 * timestamp requests that measurement, and APPLY copies it into the form. State and mode are
 * changed by device, scan and timer callbacks as well as by window actions, so they are read and
 * written under the handler's own lock.
 */
package de.garvovel.feature.job.external_device.esders;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.text.TextBuilder;
import de.garvovel.base.gui.widget.text.TextSpan;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.util.UIIcon;
import de.garvovel.feature.job.bluetooth.BLEHandler;
import de.garvovel.feature.job.external_device.EDHandler;
import de.garvovel.feature.job.external_device.EDWindow;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ESHandler extends EDHandler {

	private static final String DEVICE_PREFIX = "Esders";
	private static final String DEMO_LIST = "";
	private static final String DEMO_MEASUREMENT = "";

	//================================ STATIC ===================================

	private static String recentDeviceAddress = null;

	private static BluetoothDevice getRecentlyConnectedDevice() {
		final String address = recentDeviceAddress;
		return Util.valid(address) ? BLEHandler.getDevice(address) : null;
	}

	//================================ PRIVATE ==================================

	private enum State {
		BLUETOOTH_HINT,
		BLUETOOTH_SCAN,
		RECONNECT,
		CONNECTING,
		CONNECTED,
		CANCELLED,
		DEMO,
		;

	}

	private enum Mode {
		IDLE,
		REQUEST_MEASUREMENTS,
		SHOW_MEASUREMENTS,
		REQUEST_MEASUREMENT,
		SHOW_MEASUREMENT,
		ERROR,
	}

	//================================ PRIVATE ==================================

	private final ScanCallback callback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			onBluetoothScanResult(result);
		}
	};

	/**
	 * Timestamps of the last list received, kept so that BACK can show the list again without a
	 * new request.
	 */
	private final List<ESTimestamp> items = new ArrayList<>();

	private Mode mode;
	private State state;

	private ESDevice device;
	private ESResult result;
	/**
	 * Whether the requested timestamp was marked latest. It is stored when the request is sent and
	 * passed to the result view once the answer arrives.
	 */
	private boolean isLatest;

	//================================ PUBLIC ===================================

	public static void start() {
		final BaseActivity activity = Controller.getActivity();

		if (activity != null)
			BLEHandler.start(() -> new ESHandler(activity));
	}

	//============================== OVERRIDDEN =================================

	@Override
	public void onWindowDismissed() { synchronized (this) {
		// Stops the scan only while one is running. After dismissal the state is CANCELLED, so
		// late callbacks are ignored.
		if (state == State.BLUETOOTH_SCAN)
			BLEHandler.stop(callback);

		state = State.CANCELLED;
		mode = Mode.IDLE;

		if (device != null) {
			device.disconnect();
			device = null;
		}

		items.clear();
		result = null;

	}}

	@Override
	public void onWindowRequestsClose() { dismiss(); }

	@Override
	public void onWindowAction(DialogAction action) {
		if (action == DialogAction.ABORT || action == DialogAction.OK)
			onWindowRequestsClose();

		else synchronized (this) {

			// BACK, from a shown measurement or a refused fetch, returns to the cached list without
			// asking the device again.
			if (action == DialogAction.BACK && (mode == Mode.SHOW_MEASUREMENT || mode == Mode.ERROR)) {
				mode = Mode.SHOW_MEASUREMENTS;

				update(p -> {
					p.setTitle(R.string.es_measurements);
					p.showView(ESListView.class).update(items);
					p.setupButtons(DialogAction.ABORT, DialogAction.CONTINUE);
				});
			
			} else if (action == DialogAction.CONTINUE && mode == Mode.SHOW_MEASUREMENTS) {
				
				// CONTINUE takes the first cached timestamp, exactly as if it had been clicked.
				if (!items.isEmpty())
					selectMeasurement(items.get(0));
			
			} else if (action == DialogAction.APPLY && mode == Mode.SHOW_MEASUREMENT) {
				// result is set only by a parsed measurement, and APPLY is accepted only in
				// SHOW_MEASUREMENT.
				if (result != null) result.applyToScenario();
				onWindowRequestsClose();
			}
		}
	}

	@Override
	public void onWindowEvent(EDWindow.Subview view, Object event) {
		if (view instanceof ESListView)
			if (event instanceof ESTimestamp)
				selectMeasurement((ESTimestamp)event);
	}

	protected void onConnected() { synchronized (this) {

		// Only a connect started by setupConnection counts. A connect arriving in any other state,
		// such as after the hint or after dismissal, is ignored.
		if (state == State.RECONNECT || state == State.CONNECTING) {
			// Saved here, after success, so that only addresses that actually connected are
			// retried next time.
			recentDeviceAddress = device.getAddress();
			state = State.CONNECTED;
			mode = Mode.REQUEST_MEASUREMENTS;

			update(p -> {
				p.setTitle(R.string.es_measurements);
				p.showProgress(R.string.es_get_measurements);
				p.setupButtons(DialogAction.ABORT);
			});

			device.requestMeasurements();
			// The weak reference lets a dismissed handler be collected before the 5000 ms timer
			// fires. The timer then acts only if the list still has not arrived.
			WeakReference<ESHandler> ref = new WeakReference<>(this);

			// show a hint if the device does not answer in time
			SyncHandler.ui(5000L, ()-> {
				ESHandler h = ref.get();
				if (h != null) synchronized (h) {
					if (h.state == State.CONNECTED && h.mode == Mode.REQUEST_MEASUREMENTS)
						h.setupBluetoothHint();
				}
			});
		}
	}}

	protected void onReceived(String json) { synchronized (this) {
		if (state == State.CONNECTED) {

			// Both requests share one message path, so the current mode decides whether the JSON
			// is read as a list or as one measurement.
			if (mode == Mode.REQUEST_MEASUREMENTS)
				showMeasurementList(json);

			else if (mode == Mode.REQUEST_MEASUREMENT)
				showMeasurement(json);
		}
	}}

	protected void onDisconnected() { synchronized (this) {
		// Ignored when the window was closed, or when the hint screen disconnected the device on
		// purpose, so the hint is not replaced by an error.
		if (state != State.CANCELLED && state != State.BLUETOOTH_HINT) {
			state = State.CANCELLED;
			mode = Mode.IDLE;
			device = null;

			update(p -> {
				p.showError(R.string.ed_error_disconnected);
				p.setupButtons(DialogAction.OK);
			});
		}
	}}

	protected void onError(int code, String message) { synchronized (this) {

		// A failed reconnect to the remembered address falls back to scanning. Other errors show
		// their text with any detail in brackets; for example, info "Failed" with detail "x" gives
		// "Failed\n\n[x]".
		if (code == R.string.ed_error_connect_failed && state == State.RECONNECT)
			setupBluetoothScan();

		else update(p -> {
			final String info = Util.string(code);
			final String text = Util.valid(message) ? info + "\n\n[" + message + "]" : info;

			p.showError(text);
			p.setupButtons(DialogAction.OK);
		});
	}}

	//============================ PRIVATE ====================================

	private ESHandler(BaseActivity activity) {
		// Chooses reconnect or scan right away, so the dialog opens already busy.
		super(activity, null);
		
		final BluetoothDevice device = getRecentlyConnectedDevice();

		if (device != null)
			setupConnection(device, true);
		else
			setupBluetoothScan();
	}
	
	private void onBluetoothScanResult(ScanResult result) {
		final BluetoothDevice device = result.getDevice();
		if (device == null) return;
		
		final String name = device.getName();

		// The first device whose name starts with the prefix wins. The state check drops results
		// after the first one or after the window closed.
		if (name != null && name.startsWith(DEVICE_PREFIX)) {
			synchronized (this) {
				if (state != State.BLUETOOTH_SCAN) return;
				BLEHandler.stop(callback);
				setupConnection(device, false);
			}
		}
	}

	private void setupConnection(final BluetoothDevice device, boolean isReconnect) {

		update(p -> {
			p.setTitle(R.string.ed_title_bluetooth);
			p.showProgress(R.string.ed_progress_connect);
			p.setupButtons(DialogAction.ABORT);
		});

		// The state is set before connect() so that onConnected finds RECONNECT or CONNECTING. It
		// also decides whether a failed connect falls back to scanning.
		state = isReconnect ? State.RECONNECT : State.CONNECTING;
		mode = Mode.IDLE;
		this.device = new ESDevice(this, device);
		this.device.connect();
	}

	private void setupBluetoothScan() { synchronized (this) {
		state = State.BLUETOOTH_SCAN;
		mode = Mode.IDLE;

		update(p -> {
			p.setTitle(R.string.ed_title_bluetooth);
			p.showProgress(R.string.ed_progress_search_device);
			p.setupButtons(DialogAction.ABORT);
		});

		BLEHandler.scan(callback);
	}}

	private void setupBluetoothHint() { synchronized (this) {
		state = State.BLUETOOTH_HINT;
		mode = Mode.IDLE;

		// Disconnecting while in BLUETOOTH_HINT makes onDisconnected keep quiet.
		if (device != null)
			device.disconnect();

		update(p -> {
			final TextBuilder builder = new TextBuilder(128);
			builder.append(R.string.es_bluetooth_hint);
			builder.append("\n\n");
			builder.append(R.string.es_bluetooth_option, new TextSpan(FID.CONSOLE, 1, 0, 0.95f));

			p.setTitle(R.string.title_info);
			p.showMessage(builder.build(), UIIcon.BLUETOOTH, RES.WHITE, 1.1f);
			p.setupButtons(DialogAction.OK);
		});
	}}

	private void selectMeasurement(ESTimestamp item) { synchronized (this) {
		
		// A request is sent only from the list screen, so repeated taps while waiting do nothing.
		if (state == State.DEMO && mode == Mode.SHOW_MEASUREMENTS) {
			showMeasurement(DEMO_MEASUREMENT);
			
		} else if (state == State.CONNECTED && mode == Mode.SHOW_MEASUREMENTS) {

			update(p -> {
				p.showProgress(R.string.es_get_measurement);
				p.setupButtons(DialogAction.ABORT);
			});

			mode = Mode.REQUEST_MEASUREMENT;
			isLatest = item.isLatest();
			device.requestMeasurement(item);
		}
	}}

	private void showMeasurementList(String json) {
		List<ESTimestamp> timestamps = ESTimestamp.parse(json);

		// A null or empty list leaves the cached items unchanged and shows an error with only OK.
		if (timestamps != null && !timestamps.isEmpty()) {
			mode = Mode.SHOW_MEASUREMENTS;
			items.clear();
			items.addAll(timestamps);

			update(p -> {
				p.setTitle(R.string.es_measurements);
				p.showView(ESListView.class).update(items);
				p.setupButtons(DialogAction.ABORT, DialogAction.CONTINUE);
			}, 500L);

		} else {
			mode = Mode.ERROR;

			update(p -> {
				p.setTitle(R.string.title_error);
				p.showError(R.string.es_no_measurements);
				p.setupButtons(DialogAction.OK);
			});
		}
	}

	private void showMeasurement(String json) {
		final ESResult res = ESResult.parse(json);
		
		// On failure the mode becomes ERROR and only BACK is offered, which onWindowAction turns
		// back into the list screen.
		if (res != null) {
			mode = Mode.SHOW_MEASUREMENT;
			result = res;
			update(p -> {
				p.setTitle(res.name);
				p.showView(ESResultView.class).update(result, isLatest);
				p.setupButtons(DialogAction.BACK, DialogAction.APPLY);
			}, 500L);
			
		} else {
			mode = Mode.ERROR;
			update(p -> {
				p.setTitle(R.string.title_error);
				p.showError(R.string.es_no_measurement);
				p.setupButtons(DialogAction.BACK);
			});
		}
	}
}
