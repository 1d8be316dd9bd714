/*
 * Static helpers around the device's Bluetooth LE adapter. start checks for the LE feature, then
 * calls the listener once Bluetooth is on, asking the user to enable it if needed. The other
 * methods get the adapter through the BluetoothManager system service and return null, false or do
 * nothing when the adapter or scanner is missing.
 */
package de.garvovel.feature.job.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.content.pm.PackageManager;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.feature.job_detail.location.LocationUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMPermissions;
import de.garvovel.msm2.gui.dialog.MSMAlert;

public class BLEHandler {

	// region: Start

	public static void start(Runnable listener) {
		if (!isBluetoothLowEnergyAvailable()) {
			MSMAlert.showError(R.string.ed_error_no_ble);
			return;
		}

		// The listener is nested inside Controller.performRestrictedTask and
		// LocationUtil.performServiceTask, so it runs only if both of them run their task.
		Controller.performRestrictedTask(MSMPermissions.BLUETOOTH_PERMISSIONS,
				() -> LocationUtil.performServiceTask(() -> {
			if (isEnabled()) {
				listener.run();
				return;
			}

			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			Controller.requestResult(intent, (activity, result) -> {
				// If the user refuses or the adapter is still off, the listener is not called and
				// no message is shown.
				if (result.isSuccessful() && isEnabled()) {
					listener.run();
				}
			});
		}));
	}

	// endregion

	// region: Scanner

	public static void scan(ScanCallback callback) {
		BluetoothLeScanner scanner = getScanner();
		// Scanning and stopping are skipped silently when there is no scanner or no callback.
		if (scanner != null && callback != null) {
			scanner.startScan(callback);
		}
	}

	public static void stop(ScanCallback callback) {
		BluetoothLeScanner scanner = getScanner();
		if (scanner != null && callback != null) {
			scanner.stopScan(callback);
		}
	}

	// endregion

	// region: General

	public static boolean isBluetoothLowEnergyAvailable() {
		return BaseApplication.instance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	// endregion

	// region: Adapter

	public static BluetoothAdapter getAdapter() {
		BluetoothManager manager = BaseApplication.instance().getService(BluetoothManager.class);
		return manager != null ? manager.getAdapter() : null;
	}

	public static BluetoothDevice getDevice(String address) {
		if (address != null) {
			BluetoothAdapter adapter = getAdapter();
			if (adapter != null) {
				// getRemoteDevice accepts only upper-case hex addresses, so "0a:1b:2c:3d:4e:5f" is
				// turned into "0A:1B:2C:3D:4E:5F" first.
				String fixed = address.toUpperCase();
				return adapter.getRemoteDevice(fixed);
			}
		}
		return null;
	}

	public static BluetoothLeScanner getScanner() {
		BluetoothAdapter adapter = getAdapter();
		// getBluetoothLeScanner returns null while Bluetooth is off, so callers get null in that
		// case as well.
		return adapter != null ? adapter.getBluetoothLeScanner() : null;
	}

	public static boolean isEnabled() {
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	// endregion

}
