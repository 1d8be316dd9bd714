/*
 * Tells which of two BLE device kinds a scanned device is from its advertised name. Also supplies
 * the GATT service, characteristic and descriptor UUIDs used to talk to it.
 */
package de.garvovel.feature.job.external_device.level_meter;

import android.bluetooth.BluetoothDevice;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.bluetooth.BLEDevice;

import java.util.UUID;

public enum LMDeviceType implements BLEDevice.Params
{
	LEVEL_METER("LevelMeter"),
	NETZ_ANALYZER("NetzAnalyzer");

	public final String key;

	LMDeviceType(String key) { this.key = key; }

	/**
	 * Matches by substring, testing LEVEL_METER first, so a name that contains both keys counts as
	 * a level meter. A null device or an invalid name gives null.
	 */
	public static LMDeviceType parse(BluetoothDevice device)
	{
		if(device == null) return null;
		String name = device.getName();
		if(!Util.valid(name)) return null;
		if(name.contains(LEVEL_METER.key)) return LEVEL_METER;
		if(name.contains(NETZ_ANALYZER.key)) return NETZ_ANALYZER;
		return null;
	}

	@Override
	public UUID serviceUUID() { return UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"); }

	@Override
	public UUID characteristicUUID() { return UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"); }

	@Override
	public UUID configUUID() { return convertFromInteger(0x2902); }

	@Override
	public boolean writeWithoutResponse() { return (this == LEVEL_METER); }

	/**
	 * Puts the 16-bit value into the base UUID, so 0x2902 becomes
	 * 00002902-0000-1000-8000-00805f9b34fb.
	 */
	private UUID convertFromInteger(int value) { return new UUID(((long)value << 32) | 0x1000L, 0x800000805f9b34fbL); }
}
