/*
 * Wraps one BLE connection to a level meter and writes commands to it strictly one at a time.
 * Commands wait in pendingMessages. One is written only when no reply is outstanding, and its id
 * is held in expectedResponseID until a response with that id arrives, which releases the next.
 * Initialization sends the init command, and an INIT reply with valid device info switches to the
 * initialized state. From then on every response is passed to the LMHandler.
 */
package de.garvovel.feature.job.external_device.level_meter;

import android.bluetooth.BluetoothDevice;

import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.feature.job.bluetooth.BLEDevice;
import de.garvovel.msm2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LMDevice extends BLEDevice
{
	public final LMHandler handler;
	public final BluetoothDevice device;
	public final LMDeviceType type;

	private final List<LMCommand> pendingMessages = new ArrayList<>(8);
	/**
	 * 0 means no reply is awaited; command ids start at 1.
	 */
	private volatile long expectedResponseID;

	private InitState initState = InitState.AWAIT_CONNECTION;
	private LMDeviceInfo info;
	private LMStatus.DeviceState deviceState;

	public LMDevice(LMHandler handler, BluetoothDevice device, LMDeviceType type)
	{
		super(device, type);
		this.handler = handler;
		this.device = device;
		this.type = type;
	}

	/**
	 * A positive delay re-enters this method through SyncHandler.async with delay 0, so the
	 * command is queued only after the wait.
	 */
	public void send(long delayMillis, LMCommand command)
	{
		if(command == null) return;
		if(delayMillis > 0) SyncHandler.async(delayMillis, () -> send(0, command));
		else send(command);
	}

	public void send(LMCommand command)
	{
		if(command == null) return;
		synchronized(this)
		{
			pendingMessages.add(command);
			sendNextMessage();
		}
	}

	public LMDeviceInfo getInfo() { return info; }

	public LMStatus.DeviceState getDeviceState() { return deviceState; }

	@Override
	public void onInitialize()
	{
		synchronized(this)
		{
			// The state check makes repeated calls harmless, so init is queued only once.
			if(initState == InitState.AWAIT_CONNECTION)
			{
				initState = InitState.AWAIT_INIT;
				send(LMCommand.init());
			}
		}
	}

	@Override
	public void onResponse(String value)
	{
		JSONObject data;
		try { data = new JSONObject(value); }
		catch(JSONException e)
		{
			Logger.error(this, "invalid message [" + value + "]");
			return;
		}

		LMResponse response = LMResponse.parse(data);
		if(response == null)
		{
			Logger.error(this, "response parsing failed");
			return;
		}

		if(response.status != null)
		{
			LMStatus.DeviceState newState = response.status.state;
			if(deviceState != newState)
			{
				deviceState = newState;
				LMLogger.INSTANCE.onStateChanged(deviceState);
			}
		}

		LMLogger.INSTANCE.onResponse(data);

		synchronized(this)
		{
			// A response with a different id leaves the wait in place, so the queue stays blocked
			// until the matching reply comes.
			if(expectedResponseID == response.id) expectedResponseID = 0;
			sendNextMessage();

			switch(initState)
			{
				case AWAIT_CONNECTION : break;
				case AWAIT_INIT       : onAwaitInit(response); break;
				case INITIALIZED      : handler.onResponse(response); break;
			}
		}
	}

	private void onAwaitInit(LMResponse response)
	{
		// While waiting for init, any other reply that carries no error is ignored.
		if(response.name == LMResponse.Name.INIT)
		{
			info = LMDeviceInfo.parse(response.params);
			LMLogger.INSTANCE.onInitialized(info);
			if(info != null)
			{
				initState = InitState.INITIALIZED;
				handler.onInitialized();
			}
			else
			{
				disconnect();
				handler.showError(R.string.lm_error_no_device);
			}
		}
		else if(response.hasError())
		{
			disconnect();
			handler.showError(response.getError());
		}
	}

	private void sendNextMessage()
	{
		synchronized(this)
		{
			// When isConnected() reports false, the queue is left as it is.
			if(expectedResponseID > 0 || pendingMessages.isEmpty()) return;
			if(!isConnected())
			{
				Logger.warn(this, "the device is not connected anymore");
				return;
			}

			// The command leaves the queue before the write. A failed write therefore drops it and
			// leaves expectedResponseID at 0, so the next queued command can go out on a later
			// call.
			LMCommand command = pendingMessages.remove(0);
			if(send(command.value))
			{
				expectedResponseID = command.id;
				LMLogger.INSTANCE.onRequest(command);
			}
		}
	}

	private enum InitState { AWAIT_CONNECTION, AWAIT_INIT, INITIALIZED }
}
