/*
 * Names the radio access types a level meter can report, each with its dBm band and the key
 * strings that identify it. Table headers and free strings are matched against these keys after
 * spaces, hyphens and underscores are removed. Each type also gives a display title and a list of
 * provider strings.
 */
package de.garvovel.feature.job.external_device.level_meter.util;

import de.garvovel.base.sys.util.Ordinal;
import de.garvovel.detail.ui.field.UITable;
import de.garvovel.msm2.work.data.data.MSMTableData;

import java.util.ArrayList;
import java.util.List;

public enum RAT implements Ordinal {
	
	GSM(DBMRange.GSM, "GSM", "2G"),
	UMTS(DBMRange.UMTS, "UMTS", "3G"),
	LTE(DBMRange.LTE, "LTE", "4G"),
	/**
	 * These two types have a single key each, which is also what key() returns.
	 */
	CDMA_450(DBMRange.LTE, "CDMA450"),
	LTE_450(DBMRange.LTE, "LTE450");
    
    public final DBMRange range;
    public final String[] keys;
    
    RAT(DBMRange range, String... keys) {
        this.range = range;
        this.keys = keys;
    }
    
    /**
     * Collects types in header order without duplicates; returns null rather than an empty list
     * when the table, its header or every match is missing.
     */
    public static List<RAT> parse(UITable table) {
        if(table != null) {
            MSMTableData.Column[] header = table.getContext().getData().header;
            if(header != null) {
                List<RAT> res = new ArrayList<>();
                for(MSMTableData.Column column : header) {
                    RAT rat = parse(column.value);
                    if(rat != null && !res.contains(rat)) {
                        res.add(rat);
                    }
                }
                if(!res.isEmpty()) {
                    return res;
                }
            }
        }
        return null;
    }
    
    public static RAT parse(String key) {
        if(key != null) {
            // The first type in declaration order whose keys match wins.
            for(RAT rat : values()) {
                if(rat.matches(key)) {
                    return rat;
                }
            }
        }
        return null;
    }
    
    public String key() {
        return this.keys[0];
    }

    public String title() {
        // For example, CDMA_450 gives "CDMA 450".
        return this.name().replace("_", " ");
    }
    
    public boolean matches(String key) {
        if(key != null) {
            // Only the argument is normalised, and equals is case-sensitive: "LTE-450" and "LTE
            // 450" both become "LTE450" and match LTE_450, while "lte" matches nothing.
            key = prepareKey(key);
            for(String k : this.keys) {
                if(key.equals(k)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public String[] commandProviders() {
        // The two 450 types get a single provider; every other type gets the same three-entry
        // list.
        if(this == CDMA_450 || this == LTE_450) {
            return new String[]{"450Connect"};
        } else {
            return new String[]{"Telekom.de", "Vodafone.de", "Telefonica"};
        }
    }

    private static String prepareKey(String key) {
        return key.replace(" ", "").replace("-", "").replace("_", "");
    }
}
