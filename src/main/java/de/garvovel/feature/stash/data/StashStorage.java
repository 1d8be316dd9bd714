/*
 * Two storage locations, each with an asset icon and a label, both loaded when the enum is
 * initialized. get() maps route 0 to the buffer storage and every other route to the main storage.
 */
package de.garvovel.feature.stash.data;

import de.garvovel.base.gui.widget.icon.VectorIcon;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;

public enum StashStorage {

    MAIN("svg/stash_warehouse_a.svg", R.string.stash_storage_a),
    BUFFER("svg/stash_warehouse_b.svg", R.string.stash_storage_b);

    public final VectorIcon icon;
    public final String text;

    StashStorage(String path, int string) {
        icon = VectorIcon.fromAssets(path);
        text = Util.string(string);
    }

    public static String get(long route) {
        if (route == 0) {
            return BUFFER.text;
        } else {
            return MAIN.text;
        }
    }

}
