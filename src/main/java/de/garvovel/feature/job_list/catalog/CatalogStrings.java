/*
 * Holds the labels used for catalog output, with fixed technical labels as literals and all others
 * read from string resources. get hands out one shared instance and replaces it whenever the
 * language recorded at construction is no longer the one MSMLanguage.get() returns. Because every
 * label is read only in the constructor, rebuilding is the only way the labels follow a language
 * switch.
 */
package de.garvovel.feature.job_list.catalog;

import static de.garvovel.base.sys.util.Util.string;

import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMLanguage;

public class CatalogStrings
{
    /**
     * Shared instance returned by get; null until the first call and replaced on a language
     * change.
     */
    private static CatalogStrings instance;
    /**
     * Language in effect when the labels were read; get compares it by reference with
     * MSMLanguage.get() to decide whether to rebuild.
     */
    public final MSMLanguage language;
    public final String id;
    public final String dvgwID;
    public final String min;
    public final String max;
    public final String qMin;
    public final String qMax;
    public final String rootType;
    public final String version;
    public final String project;
    public final String created;
    public final String changed;
    public final String copied;
    public final String manNR;
    public final String customID;
    public final String transaction;
    public final String typeDesc;
    public final String yearOfMan;
    public final String from;
    public final String to;
    public final String nozzles;
    public final String amount;
    public final String drilling;
    public final String change;
    public final String pressure;
    public final String energy;
    public final String load;
    public final String co2Percent;
    public final String power;
    public final String brand;
    public final String deviceType;
    public final String burnerType;
    public final String attType;
    public final String priceGroup;
    public final String assignment;
    public final String adjustPoss;
    public final String adjustDate;
    public final String manufacturer;
    public final String experience;
    public final String adjustment;
    public final String remark;
    public final String comment;
    public final String description;
    public final String material;
    public final String vendorID;
    public final String orderNr;

    public CatalogStrings()
    {
        language = MSMLanguage.get();
        // These six labels are the same in every language, so they are literals instead of
        // resources.
        id = "ID";
        dvgwID = "DVGW-ID";
        min = "min";
        max = "max";
        qMin = "Q min";
        qMax = "Q max";
        // Each remaining label is resolved once through Util.string at construction, and a built
        // instance keeps these texts until get replaces it.
        rootType = string(R.string.catalog_root_type);
        version = string(R.string.catalog_version);
        project = string(R.string.catalog_project);
        created = string(R.string.catalog_created);
        changed = string(R.string.catalog_changed);
        copied = string(R.string.catalog_copied);
        manNR = string(R.string.catalog_man_nr);
        customID = string(R.string.catalog_custom_id);
        transaction = string(R.string.catalog_transaction);
        typeDesc = string(R.string.catalog_type_desc);
        yearOfMan = string(R.string.catalog_year_of_man);
        from = string(R.string.catalog_from);
        to = string(R.string.catalog_to);
        nozzles = string(R.string.catalog_nozzles);
        amount = string(R.string.catalog_amount);
        drilling = string(R.string.catalog_drilling);
        change = string(R.string.catalog_change);
        pressure = string(R.string.catalog_pressure);
        energy = string(R.string.catalog_energy);
        load = string(R.string.catalog_load);
        co2Percent = string(R.string.catalog_co2_p);
        power = string(R.string.catalog_power);
        brand = string(R.string.catalog_brand);
        deviceType = string(R.string.catalog_device_type);
        burnerType = string(R.string.catalog_burner_type);
        attType = string(R.string.catalog_att_type);
        priceGroup = string(R.string.catalog_price_group);
        assignment = string(R.string.catalog_assignment);
        adjustPoss = string(R.string.catalog_adjust_poss);
        adjustDate = string(R.string.catalog_adjust_date);
        manufacturer = string(R.string.catalog_manufacturer);
        experience = string(R.string.catalog_experience);
        adjustment = string(R.string.catalog_adjustment);
        remark = string(R.string.catalog_remark);
        comment = string(R.string.catalog_comment);
        description = string(R.string.catalog_description);
        material = string(R.string.catalog_material);
        vendorID = string(R.string.catalog_vendor_id);
        orderNr = string(R.string.catalog_order_nr);
    }

    /**
     * Callers should use this instead of the constructor so they share one instance that is kept
     * in step with the current language.
     */
    public static CatalogStrings get()
    {
        // Rebuild on the first call or when the language has changed since the cached instance was
        // made; otherwise the cached labels are returned as they are.
        if (instance == null || instance.language != MSMLanguage.get())
        {
            // MSMLanguage.init runs before the constructor records the language and reads the
            // resources.
            MSMLanguage.init();
            instance = new CatalogStrings();
        }

        return instance;
    }
}
