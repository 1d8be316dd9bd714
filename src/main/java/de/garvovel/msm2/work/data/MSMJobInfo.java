/*
 * Job record whose fields are filled from JSON by the AbstractODMObject constructor, plus the
 * consumption point id taken from the nested "verbrauchsstelle" object. It builds display texts
 * and measures the distance from a location to the address coordinates. It also keeps the
 * appointment list: append adds a new current entry and marks the older ones OTHER_DATE, and the
 * current date is the current-status entry with the highest id. As MapperData it answers address
 * paths through a lazily built MSMAddressHandler and all other paths through key-path lookup.
 */
package de.garvovel.msm2.work.data;

import android.location.Location;

import com.lorvinia.jsonodm.annotations.Ignore;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.debug.UIDebugUtil;
import de.garvovel.feature.job_detail.reach.data.MSMReachEntry;
import de.garvovel.msm2.util.date.DateUtil;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.util.date.SimpleTime;
import de.garvovel.msm2.work.data.util.AbstractODMObject;
import de.garvovel.msm2.work.data.util.MapperData;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSMJobInfo extends AbstractODMObject implements MapperData
{
	private String name;
	private String nameMitTyp;
	private String info;
	private String info2;
	private String beschreibung;
	private String nummer;
	private String bemerkung;
	private String terminBemerkung;
	private String nummerExtern;

	private long consumptionPointID;
	private JSONArray adressen;
	private JSONObject konto;
	private JSONArray vergeblicheAnfahrten;

	private JSONObject auftragsZusatz;

	private String pin;

	private boolean einstiegAusblenden;
	private boolean zusammenfassungAusblenden;

	private MSMProject projekt;
	/**
	 * Built on first use by getFutileReachInfo from the reach array.
	 */
	@Ignore private String futileReachInfo;
	private long termin;
	private boolean terminFix;
	private int vergeblicheAnfahrt;
	private Date anschreibenZeit;
	private long anschreibenZeitStart;
	private long anschreibenZeitEnde;
	@Ignore private MSMAddressHandler addressHandler;
	private MSMQKImage[] qkimages;
	private MSMJobDate[] termine;
	private MSMJobDate lastUserDate;
	private Date end;

	private Date start;
	private boolean gasDeviceCritical;

	public MSMJobInfo(JSONObject obj)
	{
		super(obj);
		// Without that object, consumptionPointID stays 0.
		JSONObject vbs = obj.optJSONObject("verbrauchsstelle");

		if(vbs != null)
		{
			consumptionPointID = vbs.optLong("id");
		}
	}

	public static MSMJobInfo parse(byte[] data)
	{
		final JSONObject obj = Util.parseJsonData(data);
		return obj != null ? new MSMJobInfo(obj) : null;
	}

	public JSONObject getExtras()
	{
		return auftragsZusatz;
	}

	public String displayName()
	{
		// Fallback order is nameMitTyp, then name, then "Auftrag " followed by the id.
		String res = nameMitTyp;
		if(!Util.valid(res)) res = name;
		if(!Util.valid(res)) res = "Auftrag " + getID();
		return res;
	}

	public String buildInfoText()
	{
		StringBuilder b = new StringBuilder();
		String ti1 = info, ti2 = info2;

		if(Util.valid(ti1)) b.append(ti1);

		if(Util.valid(ti2))
		{
			if(b.length() > 0) b.append('\n');
			b.append(ti2);
		}

		// Ids of the job, project and consumption point are added only when debug methods are
		// allowed.
		if(UIDebugUtil.allowsDebugMethods())
		{
			if(b.length() > 0) b.append('\n');
			b.append("(ID: ").append(getID()).append(", P: ");
			b.append(getProjectID()).append(", VBS: ").append(vbsID()).append(")");
		}

		return b.toString();
	}

	public long vbsID()
	{
		return consumptionPointID;
	}

	public boolean isGasDeviceCritical()
	{
		return gasDeviceCritical;
	}

	public boolean isAddressArrayMissing()
	{
		return adressen == null;
	}

	public MSMAddressHandler getAddressHandler()
	{
		if(addressHandler == null) addressHandler = new MSMAddressHandler(adressen);
		return addressHandler;
	}

	public JSONArray getReachArray()
	{
		return vergeblicheAnfahrten;
	}

	public String getFutileReachInfo()
	{
		// A null result is not cached, so it is built again on the next call.
		if(futileReachInfo == null) futileReachInfo = MSMReachEntry.buildInfo(vergeblicheAnfahrten);
		return futileReachInfo;
	}

	public Date getAnschreibenZeit()
	{
		return anschreibenZeit;
	}

	public double calculateDistance(Location loc)
	{
		MSMAddressHandler adrHandler = getAddressHandler();
		double objectLatitude = adrHandler.objectLatitude;
		double objectLongitude = adrHandler.objectLongitude;

		// A coordinate of exactly 0 counts as missing, and then 0 is returned, the same value as
		// being right at the address.
		if(objectLatitude == 0 || objectLongitude == 0)
		{
			return 0;
		}

		double lat = loc.getLatitude();
		double lng = loc.getLongitude();
		double earthRadius = 6371000;
		double d1 = Math.toRadians(objectLatitude);
		double d2 = Math.toRadians(lat);
		double dLat = Math.toRadians(lat - objectLatitude);
		double dLng = Math.toRadians(lng - objectLongitude);
		// Haversine formula
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(d1) * Math.cos(d2)
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// dLng is reused to hold the central angle; the radius is in metres, so one degree of
		// latitude gives about 6371000 * 0.01745 = 111195 m.
		dLng = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return earthRadius * dLng;
	}

	public long getTimestamp()
	{
		Date created = getCreatedAt();
		Date updated = getUpdatedAt();
		// Returns the later of the created and updated times in milliseconds; a missing time
		// counts as 0, so with both missing the result is 0.
		return Math.max(created != null ? created.getTime() : 0, updated != null ? updated.getTime(): 0);
	}

	public String getName()
	{
		return name;
	}

	public String getNameMitTyp()
	{
		return nameMitTyp;
	}

	public String getInfo1()
	{
		return info;
	}

	public String getInfo2()
	{
		return info2;
	}

	public String getBeschreibung()
	{
		return beschreibung;
	}

	public String getNummer()
	{
		return nummer;
	}

	public String getBemerkung()
	{
		return bemerkung;
	}

	public String getPin()
	{
		return pin;
	}

	public String getTerminBemerkung()
	{
		return terminBemerkung;
	}

	public boolean isTerminFix()
	{
		return terminFix;
	}

	public boolean skipDetails()
	{
		return einstiegAusblenden;
	}

	public boolean summarySkipped()
	{
		return zusammenfassungAusblenden;
	}

	public JSONObject extras()
	{
		return auftragsZusatz;
	}

	public MSMProject getProjekt()
	{
		return projekt;
	}

	public long getTermin()
	{
		return termin;
	}

	public int getVergeblicheAnfahrt()
	{
		return vergeblicheAnfahrt;
	}

	public MSMJobDate[] getTermine()
	{
		return termine;
	}

	public MSMJobDate getLastUserDate()
	{
		return lastUserDate;
	}

	public void setLastUserDate(MSMJobDate lastUserDate)
	{
		this.lastUserDate = lastUserDate;
	}

	public long getProjectID()
	{
		// -1 means there is no project.
		return projekt != null ? projekt.id : -1;
	}

	public MSMQKImage[] getQKImages()
	{
		return qkimages;
	}

	public JSONObject getKonto()
	{
		return konto;
	}

	public boolean append(SimpleDate date, SimpleTime time)
	{
		final Date start = getCurrentStartDate();
		final Date next = DateUtil.createLocalDate(date, time);

		// A new date with the same start as the current one changes nothing and returns false.
		if(!DateUtil.equals(start, next))
		{
			// The new appointment keeps the length of the current one, or 0 minutes if there is
			// none.
			final int duration = getCurrentDurationInMinutes();
			final Date end = DateUtil.createEndDate(next, duration);
			final MSMJobDate newDate = MSMJobDate.create(getNextDateID(), next, end);

			if(newDate != null)
			{
				final MSMJobDate[] dates = termine;
				// Null entries are dropped, and the new date takes the last slot.
				final MSMJobDate[] insert = new MSMJobDate[Util.countNonNull(dates) + 1];

				if(dates != null)
				{
					int index = 0;

					for(MSMJobDate d : dates)
					{
						if(d != null)
						{
							// Existing entries are changed in place so that the new date is the
							// only current one.
							d.status(MSMJobDate.OTHER_DATE);
							insert[index++] = d;
						}
					}
				}

				insert[insert.length - 1] = newDate;
				termine = insert;
				// termin follows the new start, in milliseconds.
				termin = newDate.start.getTime();
				return true;
			}
		}

		return false;
	}

	public boolean hasUserDateChanged(MSMJobInfo who)
	{
		if(who != null)
		{
			final MSMJobDate cd0 = getCurrentDate();
			final MSMJobDate cd1 = getCurrentDate(who.getTermine());

			// Reports a change only when this job's current date was entered by the user, the
			// other job's was not, and their start or end differ.
			if(cd0 != null && cd1 != null && cd0.userDate && !cd1.userDate)
			{
				return !cd0.dateEquals(cd1);
			}
		}

		return false;
	}

	public MSMJobDate getCurrentDate()
	{
		return getCurrentDate(termine);
	}

	public Date getCurrentStartDate()
	{
		final MSMJobDate date = getCurrentDate();
		return date != null ? date.start : null;
	}

	public long getTimeFrameStart()
	{
		return anschreibenZeitStart;
	}

	public long getTimeFrameEnd()
	{
		return anschreibenZeitEnde;
	}

	@Override
	public String[] getMapperValue(String path)
	{
		if(MSMAddressHandler.isAddressKeyPath(path))
		{
			// Paths the address handler recognizes are answered by its address data; everything
			// else goes to key-path lookup.
			return getAddressHandler().getDMapperValue(path);
		}
		else return getKeyPathValue(path);
	}

	private long getNextDateID()
	{
		long nid = 1;

		if(termine != null)
		{
			for(MSMJobDate e : termine)
			{
				// Yields the highest id plus one, and at least 1: ids 3 and 7 give 8.
				if(e != null && e.id >= nid)
				{
					nid = e.id + 1;
				}
			}
		}

		return nid;
	}

	private int getCurrentDurationInMinutes()
	{
		final MSMJobDate date = getCurrentDate();

		return date != null ? date.durationMinutes() : 0;
	}

	private static MSMJobDate getCurrentDate(MSMJobDate[] dates)
	{
		MSMJobDate newest = null;

		if(dates != null)
		{
			for(MSMJobDate d : dates)
			{
				if(d != null && d.current() && d.start != null)
				{
					// Among current entries that have a start, the highest id wins; entries with a
					// null start are skipped.
					if(newest == null || d.id > newest.id)
					{
						newest = d;
					}
				}
			}
		}

		return newest;
	}

	private static boolean wasDateMoved(MSMJobDate[] dates)
	{
		if(dates != null)
		{
			for(MSMJobDate d : dates)
			{
				if(d != null && !d.current()) return true;
			}
		}

		return false;
	}
}
