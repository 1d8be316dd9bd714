/*
 * Runs one level meter session as a state machine linking the dialog window, the Bluetooth scan,
 * the connected LMDevice and a Process that does the measurement. A WMBusScan first shows its
 * settings and waits for CONTINUE, while other processes start scanning at once. The first device
 * whose name matches a known type is connected. Once it is initialized, the handler polls status
 * until the device is idle and then passes every response to the process. Closing while the device
 * is scanning first unregisters or aborts and waits for the device, up to a timeout.
 */
package de.garvovel.feature.job.external_device.level_meter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.bluetooth.BLEHandler;
import de.garvovel.feature.job.external_device.EDHandler;
import de.garvovel.feature.job.external_device.EDWindow;
import de.garvovel.feature.job.external_device.level_meter.lora.LMLoraScan;
import de.garvovel.feature.job.external_device.level_meter.scan.LMMobileCellScan;
import de.garvovel.feature.job.external_device.level_meter.wmb.WMBSettings;
import de.garvovel.feature.job.external_device.level_meter.wmb.WMBusItem;
import de.garvovel.feature.job.external_device.level_meter.wmb.WMBusList;
import de.garvovel.feature.job.external_device.level_meter.wmb.WMBusScan;
import de.garvovel.msm2.R;

import java.lang.ref.WeakReference;

public class LMHandler extends EDHandler
{
	/**
	 * States in which a close request waits for the device instead of dismissing at once.
	 */
	private static final State[] SHUTDOWN_STATES = { State.SHUTDOWN_AWAIT_REGISTER, State.SHUTDOWN_AWAIT_IDLE };

	private final ScanCallback callback = new ScanCallback()
	{
		@Override
		public void onScanResult(int callbackType, ScanResult result) { onBluetoothScanResult(result); }
	};

	private Process process;
	private LMDevice device;
	private State state;

	private LMHandler(BaseActivity activity, Process process)
	{
		super(activity, LMLogger.INSTANCE);
		this.process = process;
		LMLogger.INSTANCE.onScanStarted(process.getName());
		if(process instanceof WMBusScan)
		{
			state = State.WMB_SETTINGS;
			update(handle ->
			{
				handle.setTitle(R.string.lm_title_wmb_settings);
				handle.showView(WMBSettings.class);
				handle.setupButtons(DialogAction.ABORT, DialogAction.CONTINUE);
			});
		}
		else startBluetoothScan();
	}

	// for testing only
	public static void test() { start(new LMLoraScan()); }

	/**
	 * The handler is created inside the BLEHandler.start callback, and only when a current
	 * activity exists.
	 */
	public static void start(Process process) { BLEHandler.start(() ->
	{
		BaseActivity activity = Controller.getActivity();
		if(activity != null) new LMHandler(activity, process);
	}); }

	public LMDeviceInfo getDeviceInfo()
	{
		// Reading the field into a local once keeps the null check and the use on the same object
		// if onWindowDismissed clears the field in between.
		LMDevice device = this.device;
		return (device != null ? device.getInfo() : null);
	}

	public void send(LMCommand command) { send(0, command); }

	public void send(long delayMillis, LMCommand command)
	{
		LMDevice device = this.device;
		if(device != null) device.send(delayMillis, command);
	}

	@Override
	public void onWindowDismissed()
	{
		if(state == State.BLUETOOTH_SCAN) BLEHandler.stop(callback);
		LMDevice device = this.device;
		if(device != null)
		{
			device.disconnect();
			this.device = null;
		}
		// CANCELLED stops queued callbacks, such as the close timeout and response handling, from
		// acting further.
		state = State.CANCELLED;
		process = null;
	}

	@Override
	public void onWindowRequestsClose()
	{
		LMDevice device = this.device;
		if(device != null)
		{
			LMStatus.DeviceState state = device.getDeviceState();
			// A registering modem sets SHUTDOWN_AWAIT_REGISTER and waits up to 20000 ms. A
			// registered one is unregistered and any other scan state is aborted, and both of
			// those wait up to 10000 ms.
			if(LMStatus.isScanState(state))
			{
				long timeout;
				if(state == LMStatus.DeviceState.MB_REGISTERING)
				{
					this.state = State.SHUTDOWN_AWAIT_REGISTER;
					showProgress(R.string.lm_progress_wait_for_modem, false);
					timeout = 20000;
				}
				else
				{
					if(state == LMStatus.DeviceState.MB_REGISTERED)
					{
						this.state = State.SHUTDOWN_AWAIT_IDLE;
						showProgress(R.string.lm_progress_unregister, false);
						send(LMCommand.unregister());
					}
					else
					{
						this.state = State.SHUTDOWN_AWAIT_IDLE;
						showProgress(R.string.lm_progress_abort, false);
						send(LMCommand.abort());
					}
					timeout = 10000;
				}

				// The weak reference lets the delayed timeout run without keeping the handler
				// alive, and it dismisses only if shutdown has not already finished.
				WeakReference<LMHandler> reference = new WeakReference<>(this);
				SyncHandler.ui(timeout, () ->
				{
					LMHandler handler = reference.get();
					if(handler != null && handler.state != State.CANCELLED) handler.dismiss();
				});
			}
		}
		// With no device, or outside a scan state, the window closes immediately.
		if(!Util.contains(SHUTDOWN_STATES, state)) dismiss();
	}

	@Override
	public void onWindowAction(DialogAction action)
	{
		if(action == DialogAction.ABORT || action == DialogAction.OK) onWindowRequestsClose();
		else if(action == DialogAction.SPEEDTEST)
		{
			if(process instanceof LMMobileCellScan) ((LMMobileCellScan)process).startSpeedtest();
		}
		else if(action == DialogAction.CONTINUE)
		{
			if(process instanceof WMBusScan) startBluetoothScan();
		}
		else if(action == DialogAction.APPLY)
		{
			if(process instanceof WMBusScan) ((WMBusScan)process).applySelection();
		}
	}

	@Override
	public void onWindowEvent(EDWindow.Subview subview, Object event)
	{
		if(subview instanceof WMBusList && event instanceof WMBusItem && (process instanceof WMBusScan))
			((WMBusScan)process).onItemSelected(this, (WMBusItem)event);
	}

	/**
	 * Called by LMDevice after a valid init reply; the first status request starts the wait for
	 * idle.
	 */
	protected void onInitialized()
	{
		state = State.AWAIT_IDLE;
		send(LMCommand.status());
	}

	/**
	 * The work is posted through SyncHandler.ui. In AWAIT_IDLE, replies without a status are
	 * ignored and a non-idle status is polled again after 1000 ms. The idle reply itself is the
	 * first one handed to the process.
	 */
	protected void onResponse(LMResponse response) { SyncHandler.ui(() ->
	{
		if(state == State.AWAIT_IDLE)
		{
			if(response.status != null)
			{
				if(response.is(LMStatus.DeviceState.IDLE))
				{
					state = State.SCANNING;
					process.onResponse(this, response);
				}
				else send(1000, LMCommand.status());
			}
		}
		else if(state == State.SCANNING) process.onResponse(this, response);
		else if(state == State.SHUTDOWN_AWAIT_REGISTER)
		{
			// If registration finishes during shutdown, unregister is sent and the wait for idle
			// follows. Idle, or any error reply, ends the session.
			if(response.is(LMStatus.DeviceState.MB_REGISTERED))
			{
				state = State.SHUTDOWN_AWAIT_IDLE;
				showProgress(R.string.lm_progress_unregister, false);
				send(LMCommand.unregister());
			}
			else if(response.is(LMStatus.DeviceState.IDLE) || response.hasError())
			{
				state = State.CANCELLED;
				dismiss();
			}
		}
		else if(state == State.SHUTDOWN_AWAIT_IDLE)
		{
			if(response.is(LMStatus.DeviceState.IDLE) || response.hasError())
			{
				state = State.CANCELLED;
				dismiss();
			}
		}
	}); }

	private void onBluetoothScanResult(ScanResult result)
	{
		BluetoothDevice device = result.getDevice();
		if(device == null) return;
		LMDeviceType type = LMDeviceType.parse(device);
		if(type == null) return;

		// The first matching device ends the scan; the state check drops results after the first
		// one or after the window closed.
		BLEHandler.stop(callback);

		LMLogger.INSTANCE.onSelected(type);
		SyncHandler.ui(() ->
		{
			if(state != State.BLUETOOTH_SCAN) return;
			update(handle ->
			{
				handle.showProgress(R.string.ed_progress_connect);
				handle.setupButtons(DialogAction.ABORT);
			});
			state = State.CONNECT_DEVICE;
			// The device is created and connected only while the state is still BLUETOOTH_SCAN.
			this.device = new LMDevice(this, device, type);
			this.device.connect();
		});
	}

	private void startBluetoothScan()
	{
		state = State.BLUETOOTH_SCAN;
		update(handle ->
		{
			handle.setTitle(R.string.lm_title_bluetooth);
			handle.showProgress(R.string.ed_progress_search_device);
			handle.setupButtons(DialogAction.ABORT);
		});
		BLEHandler.scan(callback);
	}

	/**
	 * A measurement run that receives responses only in SCANNING, starting with the first idle
	 * status.
	 */
	public interface Process
	{
		String getName();
		void onResponse(LMHandler handler, LMResponse response);
	}

	private enum State
	{
		WMB_SETTINGS,
		BLUETOOTH_SCAN,
		CONNECT_DEVICE,
		AWAIT_IDLE,
		SCANNING,
		SHUTDOWN_AWAIT_REGISTER,
		SHUTDOWN_AWAIT_IDLE,
		CANCELLED
	}
}
