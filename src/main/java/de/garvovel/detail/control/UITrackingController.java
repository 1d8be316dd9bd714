/*
 * Turns a tracking button key into a START or FINISH type and, when the current group has that
 * type's GPS time field, fills it in. If the field is still empty, it requests a location. The
 * location callback then writes the client time, GPS time, latitude and longitude into the
 * matching fields of the current group. If the GPS time field already has a value, an attention
 * alert is shown instead and no location is requested. All field keys come from the enum
 * constant's lowercase name.
 */
package de.garvovel.detail.control;

import android.location.Location;

import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIIterator;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.job_detail.location.LocationController;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.util.date.DateFormat;

public final class UITrackingController
{
	
	public static boolean start(String button)
	{
		final Type type = Type.parse(button);
		
		// A null or unknown button key returns false. Every recognised key returns true, even when
		// the group has no GPS time field or the location request is still pending.
		if (type == null) return false;
		
		// The GPS time field decides whether tracking applies to this group and whether it has
		// already been recorded.
		UIField field = UIUtil.getFieldFromCurrentGroupByMapper(type.gpsTime);
		
		if (field != null) {
			if (UIUtil.hasValue(field)) {
				MSMAlert.showAttention(R.string.gps_tracking_present);
			}
			else {
				LocationController.fetch(new LocationController.Receiver()
				{
					
					@Override
					public void onReceiveLocation(Location location)
					{
						UIIterator.iterateCurrentGroup((field, value, key) -> {
							if (key != null) {
								if (key.equals(type.clientTime)) {
									// The client time is the device clock when the location
									// arrives, not when the button was pressed.
									UIUtil.setValue(field, formatTime(System.currentTimeMillis()));
								}
								else {
									if (key.equals(type.gpsTime)) {
										// This is the time of the location fix; a fix time of 0
										// gives a null value.
										UIUtil.setValue(field, formatTime(location.getTime()));
									}
									else {
										if (key.equals(type.gpsLat)) {
											UIUtil.setValue(field, String.valueOf(location.getLatitude()));
										}
										else {
											if (key.equals(type.gpsLng)) {
												UIUtil.setValue(field, String.valueOf(location.getLongitude()));
											}
										}
									}
								}
							}
							return false;
						});
						
						MSMAlert.showSuccess(R.string.gps_tracking_success_text);
					}
					
					@Override
					public void onLocationFailed(LocationController.Error error)
					{
						// Errors other than TIMEOUT are dropped without any alert.
						if (error == LocationController.Error.TIMEOUT) {
							MSMAlert.showAttention(R.string.gps_tracking_timeout_text);
						}
					}
					
				});
			}
		}
		
		return true;
	}
	
	
	/**
	 * Non-positive timestamps return null instead of a formatted date.
	 */
	private static String formatTime(long time)
	{
		return time > 0 ? DateFormat.DEFAULT_WITH_TIME_ZONE.format(time) : null;
	}
	
	
	public static enum Type
	{
		
		START,
		FINISH;
		
		public final String button;
		
		public final String clientTime;
		public final String gpsTime;
		public final String gpsLat;
		public final String gpsLng;
		
		/**
		 * For FINISH the name is "finish", giving "tracking.finish" and, for example,
		 * "tracking.finish.gps.lat".
		 */
		Type()
		{
			String name = name().toLowerCase();
			
			this.button = "tracking." + name;
			this.clientTime = "tracking." + name + ".client.time";
			this.gpsTime = "tracking." + name + ".gps.time";
			this.gpsLat = "tracking." + name + ".gps.lat";
			this.gpsLng = "tracking." + name + ".gps.lng";
		}
		
		
		/**
		 * Matching is exact and case-sensitive against the button key; null input returns null.
		 */
		public static Type parse(String button)
		{
			if (button != null) {
				for (Type type : values()) {
					if (type.button.equals(button)) return type;
				}
			}
			return null;
		}
		
	}
	
}
