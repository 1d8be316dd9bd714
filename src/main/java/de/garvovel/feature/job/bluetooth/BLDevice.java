/*
 * Wraps a classic Bluetooth serial-port connection to one device, with a State field that guards
 * connect, send and disconnect. The blocking socket work runs on threads from SyncHandler.thread,
 * and state and socket changes are made under the object's lock, so the callbacks run while that
 * lock is held. A successful connect starts a reader thread that passes incoming bytes to
 * onReceived while the state stays CONNECTED. connect acts only from DISCOVERED, so after a
 * disconnect or an error the same object never connects again.
 */
package de.garvovel.feature.job.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class BLDevice {

	// region: Attributes

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int ERROR_CONNECT_FAILED = R.string.ed_error_connect_failed;
	public static final int ERROR_SEND_FAILED = R.string.ed_error_send_failed;
	public static final int ERROR_SOCKET_FAILED = R.string.ed_error_socket_failed;

	// endregion

	// region: Enum: State

	private enum State {
		DISCOVERED,
		CONNECTING,
		CONNECTED,
		DISCONNECTING,
		DISCONNECTED,
		ERROR
	}

	// endregion

	// region: Fields

	private final BluetoothDevice device;
	private BluetoothSocket socket;
	private State state = State.DISCOVERED;

	// endregion

	// region: Constructor

	public BLDevice(BluetoothDevice device) {
		this.device = device;
	}

	// endregion

	// region: Data

	public String getAddress() {
		return device.getAddress();
	}

	// endregion

	// region: Operations

	public void send(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}

		SyncHandler.thread(() -> {
			synchronized (this) {
				// Text sent while not connected is dropped silently; a write failure reports
				// ERROR_SEND_FAILED but leaves the state unchanged.
				if (state == State.CONNECTED) {
					try {
						OutputStream output = socket.getOutputStream();
						output.write(text.getBytes(StandardCharsets.UTF_8));
						output.flush();
					} catch (Exception e) {
						onError(ERROR_SEND_FAILED, e.getMessage());
					}
				}
			}
		});
	}

	public void connect() {
		synchronized (this) {
			// Checking and setting the state under the lock keeps two concurrent calls from both
			// opening a socket.
			if (state != State.DISCOVERED) {
				return;
			}
			state = State.CONNECTING;
		}

		SyncHandler.thread(() -> {
			try {
				socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
				// connect blocks until the link is up or throws, so it runs on the background
				// thread outside the lock.
				socket.connect();

				synchronized (this) {
					if (!socket.isConnected()) {
						state = State.ERROR;
						Util.close(socket);
						socket = null;
						onError(ERROR_SOCKET_FAILED, null);
						return;
					}

					state = State.CONNECTED;
					// The reader thread starts before onConnected; the state is already CONNECTED,
					// so its loop begins at once.
					startInputChannel(socket.getInputStream());
					onConnected();
				}
			} catch (Exception e) {
				synchronized (this) {
					// Any exception, including one from creating the socket, moves the device to
					// ERROR and drops the socket.
					state = State.ERROR;
					Util.close(socket);
					socket = null;
					onError(ERROR_CONNECT_FAILED, e.getMessage());
				}
			}
		});
	}

	public void disconnect() {
		synchronized (this) {
			// Only a CONNECTED device can be disconnected; DISCONNECTING makes repeated calls,
			// such as those from the reader's error path, return at once.
			if (state != State.CONNECTED) {
				return;
			}
			state = State.DISCONNECTING;
		}

		SyncHandler.thread(() -> {
			// Closing the socket outside the lock makes a blocked read in the reader thread throw;
			// its disconnect call then returns because the state is DISCONNECTING.
			Util.close(socket);
			synchronized (this) {
				state = State.DISCONNECTED;
				socket = null;
				onDisconnected();
			}
		});
	}

	private void startInputChannel(InputStream input) {
		SyncHandler.thread(() -> {
			byte[] buf = new byte[1024];
			// The state is read here without the lock, so the loop ends soon after the state
			// leaves CONNECTED; it is checked again under the lock before each delivery.
			while (state == State.CONNECTED) {
				try {
					int bytes = input.read(buf);
					if (bytes > 0) {
						synchronized (this) {
							if (state == State.CONNECTED) {
								// The same 1024-byte buffer is reused on every read, and only the
								// first len bytes are valid, so onReceived must copy any data it
								// keeps.
								onReceived(buf, bytes);
							}
						}
					}
				} catch (Exception e) {
					disconnect();
				}
				// The loop pauses 25 ms after every read, including after a failed one.
				Util.sleep(25);
			}
		});
	}

	// endregion

	// region: Callbacks

	public abstract void onConnected();

	public abstract void onDisconnected();

	public abstract void onError(int message, String info);

	public abstract void onReceived(byte[] buf, int len);

	// endregion

}
