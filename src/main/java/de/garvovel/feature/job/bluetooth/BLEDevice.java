package de.garvovel.feature.job.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.sync.SyncHandler;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;

/**
 * GATT link to a BLE device: it writes text lines to one characteristic and reads
 * newline-terminated replies from its notifications. Once disconnect() is called the instance
 * stays cancelled and cannot connect again.
 */
public abstract class BLEDevice extends BluetoothGattCallback {

	// region: Interface: Params

	public interface Params {

		UUID serviceUUID();

		UUID characteristicUUID();

		UUID configUUID();

		boolean writeWithoutResponse();

	}

	// endregion

	// region: Fields

	private final Queue<byte[]> queue = new ArrayDeque<>();
	private final StringBuilder builder = new StringBuilder();

	private final BluetoothDevice device;
	private final Params params;

	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;

	private volatile boolean cancelled;
	private volatile boolean connected;

	// endregion

	// region: Constructor

	public BLEDevice(BluetoothDevice device, Params params) {
		this.device = device;
		this.params = params;
	}

	// endregion

	// region: Connection

	public final boolean isConnected() {
		// True only after service discovery has found the characteristic.
		return connected && !cancelled && gatt != null && characteristic != null;
	}

	public final void connect() {
		BaseActivity activity = Controller.getActivity();
		if (activity == null) {
			return;
		}

		synchronized (this) {
			if (cancelled || connected) {
				return;
			}

			// The overload with a transport exists from API 23. It forces LE on dual-mode devices.
			if (Build.VERSION.SDK_INT >= 23) {
				gatt = device.connectGatt(activity, false, this, BluetoothDevice.TRANSPORT_LE);
			} else {
				gatt = device.connectGatt(activity, false, this);
			}
		}
	}

	public final void disconnect() {
		synchronized (this) {
			if (!cancelled) {
				if (gatt != null) {
					gatt.disconnect();
					gatt.close();
				}
				gatt = null;
				characteristic = null;
				cancelled = true;
				connected = false;
			}
		}
	}

	public final boolean send(String text) {
		synchronized (this) {
			if (gatt == null || characteristic == null) {
				return false;
			}

			// Uses the default charset. Every line is terminated with '\n'.
			byte[] data = (text + "\n").getBytes();
			boolean idle = queue.isEmpty();
			int start = 0;

			while (start < data.length) {
				// 20 bytes is the payload of the default 23-byte ATT MTU. A 45-byte text plus '\n'
				// becomes chunks of 20, 20 and 6.
				int end = Math.min(data.length, start + 20);
				queue.add(Arrays.copyOfRange(data, start, end));
				start = end;
			}

			// The first chunk is written here only when no write is in flight. It stays at the head
			// of the queue until onCharacteristicWrite removes it and sends the next one.
			if (idle) {
				byte[] chunk = queue.peek();
				characteristic.setValue(chunk);
				if (!gatt.writeCharacteristic(characteristic)) {
					queue.clear();
				}
			}

			return true;
		}
	}

	// endregion

	// region: Events

	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		synchronized (this) {
			if (cancelled) {
				return;
			}

			// The callback's gatt is kept here as well.
			this.gatt = gatt;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (!connected) {
					connected = true;
					this.gatt.discoverServices();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A drop after a successful connection clears the flag, the characteristic and the
				// queue. A failed first attempt retries after 2 s.
				if (connected) {
					connected = false;
					characteristic = null;
					queue.clear();
				} else {
					// Not connected yet, so close this client and retry connecting after a delay.
					this.gatt.close();
					this.gatt = null;
					SyncHandler.async(2000, this::connect);
				}
			}
		}
	}

	@Override
	public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
		synchronized (this) {
			if (cancelled || !connected) {
				return;
			}

			BluetoothGattService service = gatt.getService(params.serviceUUID());
			if (service == null) {
				return;
			}

			characteristic = service.getCharacteristic(params.characteristicUUID());
			if (characteristic == null) {
				return;
			}

			// The write type comes from the device params.
			if (params.writeWithoutResponse()) {
				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			}

			gatt.setCharacteristicNotification(characteristic, true);

			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(params.configUUID());
			if (descriptor == null) {
				onInitialize();
				return;
			}
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// Enabling notifications completes in onDescriptorWrite, which then calls
			// onInitialize.
			gatt.writeDescriptor(descriptor);
		}
	}

	@Override
	public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		synchronized (this) {
			if (cancelled || !connected) {
				return;
			}

			queue.poll();
			byte[] data = queue.peek();
			if (data != null) {
				characteristic.setValue(data);
				if (!gatt.writeCharacteristic(characteristic)) {
					queue.clear();
				}
			}
		}
	}

	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		synchronized (this) {
			if (cancelled || !connected) {
				return;
			}

			// Each byte is appended as one char and '\r' is dropped. A reply may span several
			// notifications and is delivered at its '\n'.
			byte[] data = characteristic.getValue();
			if (data != null) {
				for (byte item : data) {
					if (item == '\n') {
						onResponse(builder.toString());
						builder.setLength(0);
					} else if (item != '\r') {
						builder.append((char) item);
					}
				}
			}
		}
	}

	@Override
	public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		synchronized (this) {
			if (cancelled || !connected) {
				return;
			}

			onInitialize();
		}
	}

	// endregion

	// region: Callbacks

	public abstract void onInitialize();

	public abstract void onResponse(String message);

	// endregion

}
