/*
 * Wraps a Bluetooth device so that it sends two text commands and turns the incoming byte stream
 * into whole JSON messages for an ESHandler. Incoming chunks go into one buffer and are split by
 * brace depth. Connection events and errors are passed straight on to the handler.
 */
package de.garvovel.feature.job.external_device.esders;

import android.bluetooth.BluetoothDevice;

import de.garvovel.feature.job.bluetooth.BLDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class ESDevice extends BLDevice {

	private static final String COMMAND_LIST_MEASUREMENTS = "+jml\n";
	/**
	 * The two %s take the timestamp's rawDate and rawTime, so rawDate X and rawTime Y give
	 * +jmf="X/Y" followed by a newline.
	 */
	private static final String COMMAND_GET_MEASUREMENT = "+jmf=\"%s/%s\"\n";

	private final ESHandler handler;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * Count of open braces, carried across onReceived calls so that an object split over several
	 * chunks is still joined.
	 */
	private int braceDepth;

	//================================ PUBLIC ===================================

	public ESDevice(ESHandler handler, BluetoothDevice device) {
		super(device);
		this.handler = handler;
	}

	public void requestMeasurements() { send(COMMAND_LIST_MEASUREMENTS); }

	public void requestMeasurement(ESTimestamp timestamp) {
		send(String.format(COMMAND_GET_MEASUREMENT, timestamp.rawDate, timestamp.rawTime));
	}

	//============================== OVERRIDDEN =================================

	@Override
	public void onConnected() { handler.onConnected(); }

	@Override
	public void onReceived(byte[] data, int count) {
		// Every byte goes into the buffer, including any before the first brace. For {"a":{}} the
		// depth runs 1, 2, 1, 0, and the message is handed over at the last brace.
		for (int i = 0; i < count; i++) {
			buffer.write(data[i]);

			if (data[i] == '{') {
				braceDepth++;

			} else if (data[i] == '}') {

				// a complete JSON object has been received once all braces are closed
				if (--braceDepth == 0) {
					final byte[] message = buffer.toByteArray();

					if (message != null && message.length > 0)
						handler.onReceived(new String(message, StandardCharsets.UTF_8));

					// Reset after each message so the next object starts from an empty buffer.
					buffer.reset();
				}
			}
		}
	}

	@Override
	public void onDisconnected() { handler.onDisconnected(); }

	@Override
	public void onError(int code, String message) { handler.onError(code, message); }
}
