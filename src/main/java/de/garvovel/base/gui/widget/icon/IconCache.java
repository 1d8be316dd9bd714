/*
 * Keeps rendered icon bitmaps so each icon is drawn only once per pixel size. The outer map gives
 * each icon a Set, which is a short list of (size, bitmap) items searched one by one. Putting an
 * entry with a size that is already stored replaces it and recycles the old bitmap. INSTANCE is
 * the shared cache that IconUtil reads and fills.
 */
package de.garvovel.base.gui.widget.icon;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconCache {

    public static final IconCache INSTANCE = new IconCache();

    private final Map<IconID, Set> sets;

    public IconCache() {
        sets = new HashMap<>();
    }

    public Bitmap get(IconID icon, int size) {
        final Set set = sets.get(icon);
        return set != null ? set.get(size) : null;
    }

    /**
     * Sizes of zero or less and null bitmaps are dropped silently, so a later get for that size
     * still returns null.
     */
    public void put(IconID icon, int size, Bitmap bitmap) {
        if (size > 0 && bitmap != null) {
            Set set = sets.get(icon);
            if (set == null) {
                sets.put(icon, set = new Set());
            }
            set.put(size, bitmap);
        }
    }

    private static class Set {
        private final List<Item> items;

        public Set() {
            items = new ArrayList<>(2);
        }

        public Bitmap get(int size) {
            for (final Item item : items) {
                if (item.size == size) {
                    return item.bitmap;
                }
            }
            return null;
        }

        /**
         * Calling pop before add keeps at most one item per size; without it, get would return the
         * first item found, which is the older, recycled bitmap.
         */
        public void put(int size, Bitmap bitmap) {
            pop(size);
            items.add(new Item(size, bitmap));
        }

        /**
         * The replaced bitmap is recycled, so a holder of the old reference must not draw it
         * afterwards. The break right after remove stops the for-each loop at once, before it can
         * trip over the changed list.
         */
        public void pop(int size) {
            for (Item item : items) {
                if (item.size == size) {
                    if (!item.bitmap.isRecycled()) {
                        item.bitmap.recycle();
                    }
                    items.remove(item);
                    break;
                }
            }
        }

    }

    private static class Item {
        private final int size;
        private final Bitmap bitmap;

        public Item(int size, Bitmap bitmap) {
            this.size = size;
            this.bitmap = bitmap;
        }
    }

}
