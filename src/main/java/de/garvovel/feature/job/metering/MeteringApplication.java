/*
 * Lists the external measuring apps the job feature can hand off to, plus a QR-scan entry, each
 * with a manufacturer label and an Android package name. intent() asks the platform PackageManager
 * for a launch intent for that package. getPackages turns configured type strings into the package
 * names to offer, resolving each string through find. find accepts either the lowercased constant
 * name or the package name. The two A450 entries name each other as alternatives, so selecting one
 * offers both packages.
 */
package de.garvovel.feature.job.metering;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.sys.util.Util;

import java.util.ArrayList;
import java.util.List;

public enum MeteringApplication
{
    SCAN_QR_CODE("QR-Code scannen", "scan_meter_qr_code"),
    WOEHLER_A550("Wöhler Technik GmbH", "com.woehler.A550Schnittstelle"),
    WOEHLER_A450("Wöhler Technik GmbH", "com.woehler.a450app"),
    WOEHLER_A450_NEW("Wöhler Technik GmbH", "com.woehler.abgasanalyse"),
    MRU_SMART_DATA("MRU GmbH", "com.mru"),
    MRU_4_U("MRU GmbH", "com.mrusoftware.mru4u"),
    TESTO_ABGAS("Testo SE & Co. KGaA", "testo.android.reader"),
    DRAEGER_FG_LE("Dräger", "com.draeger_msi.DraegerAbgasLE");

    /**
     * Same text as the manufacturer of all three Wöhler entries.
     */
    public static final String WOEHLER_MANUFACTURER = "Wöhler Technik GmbH";

    public final String id;
    public final String packageName;
    public final String manufacturer;

    MeteringApplication(String manufacturer, String packageName)
    {
        // The lowercased constant name, e.g. "woehler_a450", which find accepts as well as the
        // package name.
        id = name().toLowerCase();
        this.packageName = packageName;
        this.manufacturer = manufacturer;
    }

    /**
     * Returns null when no package manager is available or the package has no launchable activity,
     * for example when the app is not installed.
     */
    public Intent intent()
    {
        Intent intent = null;
        PackageManager packageManager = BaseApplication.instance().getPackageManager();

        if (packageManager != null)
        {
            intent = packageManager.getLaunchIntentForPackage(packageName);
        }

        return intent;
    }

    /**
     * Only the two A450 variants pair with each other; every other entry returns null.
     */
    public MeteringApplication alternative()
    {
        MeteringApplication alternative = null;

        if (this == WOEHLER_A450)
        {
            alternative = WOEHLER_A450_NEW;
        }
        else if (this == WOEHLER_A450_NEW)
        {
            alternative = WOEHLER_A450;
        }
        return alternative;
    }

    public static boolean isWoehler(@NonNull MeteringApplication type)
    {
        return (type == WOEHLER_A450 || type == WOEHLER_A450_NEW || type == WOEHLER_A550);
    }

    @NonNull
    public static List<String> getPackages(String[] types)
    {
        List<String> packages = new ArrayList<>(values().length);
        packages.add(SCAN_QR_CODE.packageName); // always

        if (types != null)
        {
            for (String type : types)
            {
                MeteringApplication application = find(type);

                // The QR entry is skipped here because it already sits at index 0; addOnce keeps
                // duplicate types from repeating a package.
                if (application != null && application != SCAN_QR_CODE)
                {
                    Util.addOnce(packages, application.packageName);

                    if (application.alternative() != null)
                    {
                        Util.addOnce(packages, application.alternative().packageName);
                    }
                }
            }
        }

        // A size of one means no type resolved, so every app is offered in declaration order.
        if (packages.size() == 1) // scan was always added
        {
            for (MeteringApplication application : values())
            {
                if (application != SCAN_QR_CODE)
                {
                    packages.add(application.packageName);
                }
            }
        }
        return packages;
    }

    public static MeteringApplication find(String packageName)
    {
        MeteringApplication application = null;

        if (packageName != null)
        {
            for (MeteringApplication a : values())
            {
                // Matching ignores case, and the first match in declaration order wins.
                if (a.id.equalsIgnoreCase(packageName) || a.packageName.equalsIgnoreCase(packageName))
                {
                    application = a;
                    break;
                }
            }
        }
        return application;
    }
}
