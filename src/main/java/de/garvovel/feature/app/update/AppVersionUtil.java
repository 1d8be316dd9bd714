package de.garvovel.feature.app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.app.MSMApplication;

/**
 * The App Version Util.
 * 
 */
public class AppVersionUtil
{

	/** datetime field indices */
	public static final int DAY		= 0;
	public static final int MONTH	= 1;
	public static final int YEAR	= 2;
	public static final int HOUR	= 3;
	public static final int MINUTE	= 4;

	private static final byte	UNDEFINED	= -1;
	private static final byte	DISABLED	= 0;
	private static final byte	ENABLED		= 1;

	private static final String PERMISSION = "android.permission.REQUEST_INSTALL_PACKAGES";

	private static byte allowsPackageInstall = UNDEFINED;

	/**
	 * Check if the App is requesting {@link AppVersionUtil#PERMISSION}.
	 * 
	 * @return <code>true</code> the App is requesting the permission
	 * 
	 */
	public static boolean allowsPackageInstall ()
	{
		if ( allowsPackageInstall == UNDEFINED )
		{
			allowsPackageInstall = DISABLED;

			try
			{
				Context context = MSMApplication.instance();
				PackageManager pm = context.getPackageManager();
				PackageInfo info = pm.getPackageInfo( context.getPackageName(), PackageManager.GET_PERMISSIONS );
				for ( String permission : info.requestedPermissions )
				{
					if ( PERMISSION.equals( permission ) )
					{
						allowsPackageInstall = ENABLED;
						break;
					}
				}
			}
			catch ( Exception e )
			{
				Logger.error( AppVersionUtil.class, "unable to get package info: " + e.getMessage() );
			}
		}

		return (allowsPackageInstall == ENABLED);
	}

	/**
	 * Check if the new build version has been updated.
	 * 
	 * @param current the current version
	 * @param latest the latest version
	 * @return <code>true</code> updated
	 * 
	 */
	public static boolean hasUpdated ( String current, String latest )
	{
		int[] curVer = AppVersionUtil.splitVersion( current );
		int[] newVer = AppVersionUtil.splitVersion( latest );
		if ( curVer != null && newVer != null )
		{
			// compare date
			if ( newVer[YEAR] > curVer[YEAR] )
				return true;
			if ( newVer[YEAR] == curVer[YEAR] )
			{
				if ( newVer[MONTH] > curVer[MONTH] )
					return true;
				if ( newVer[MONTH] == curVer[MONTH] )
				{
					if ( newVer[DAY] > curVer[DAY] )
						return true;
					if ( newVer[DAY] == curVer[DAY] )
					{
						if ( newVer[HOUR] > curVer[HOUR] )
							return true;
						if ( newVer[HOUR] == curVer[HOUR] )
						{
							if ( newVer[MINUTE] > curVer[MINUTE] )
								return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Split the version.
	 * 
	 * @param version the version
	 * @return array with datetime fields (day, month, year, hour, minute) or <code>null</code> on parsing error
	 * 
	 */
	public static int[] splitVersion ( String version )
	{
		if ( version != null && version.length() == 10 )
		{
			try
			{
				int day = 		Integer.parseInt( version.substring( 0, 2 ) );
				int month = 	Integer.parseInt( version.substring( 2, 4 ) );
				int year = 		Integer.parseInt( version.substring( 4, 6 ) );
				int hour = 		Integer.parseInt( version.substring( 6, 8 ) );
				int minute = 	Integer.parseInt( version.substring( 8, 10 ) );

				return new int[] { day, month, year, hour, minute };
			}
			catch ( NumberFormatException e )
			{
				Logger.error( AppVersionUtil.class, "parsing failed: " + e.getMessage() );
			}
		}

		return null;
	}

}
