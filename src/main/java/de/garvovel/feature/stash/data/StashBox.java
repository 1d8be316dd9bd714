/*
 * Represents one stash box: the holder for a project route, which owns that route's kits and
 * renders itself as a list row. Instances come from the static factories. A user-created box
 * starts pending (status 1) and gets a random uuid, while default and synced boxes start settled
 * with no uuid. getText() caches a styled label, and onSynced() and onError() clear it so it is
 * rebuilt. populate() flattens the box, its kits and an add-kit action into the overview list.
 * update() replaces the kits with synced kits for the same project and route, keeping any locally
 * pending ones.
 */
package de.garvovel.feature.stash.data;

import android.graphics.Typeface;
import android.text.SpannableString;

import de.garvovel.base.gui.widget.text.TextSpan;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.stash.list.StashAction;
import de.garvovel.feature.stash.list.StashItem;
import de.garvovel.msm2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StashBox implements StashItem {

    private static final Object TITLE_SPAN = new TextSpan(Typeface.BOLD, 0, 0f);

    private String uuid;
    private long project;
    private long route;
    private String error;
    private List<StashKit> kits;

    private int status;
    /**
     * Transient fields hold view state and caches and are left out when the object is serialized.
     */
    private transient boolean collapsed;
    private transient CharSequence text;
    private transient StashAction addKit;

    public StashBox() {

    }

    private StashBox(long proj, long item, int status) {
        project = proj;
        route = item;
        this.status = status;
        // Only createFromUser passes status 1, so only user-created boxes get a uuid here.
        if (status == 1) {
            uuid = Util.randomUUID();
        }
    }

    public static StashBox createDefault(long project) {
        return new StashBox(project, 0, 0);
    }

    public static StashBox createFromUser(long project, long route) {
        return new StashBox(project, route, 1);
    }

    public static StashBox createFromSync(long project, long route) {
        return new StashBox(project, route, 0);
    }

    @Override
    public Type getType() {
        return Type.BOX;
    }

    @Override
    public String uuid() {
        // Returns an empty string instead of null for boxes without a uuid.
        return uuid == null ? "" : uuid;
    }

    @Override
    public CharSequence getText() {
        if (text == null) {
            // The shared builder is reset before it is reused for this label.
            BUILDER.setLength(0);
            if (route == 0) {
                BUILDER.append(Util.string(R.string.stash_box_without_route));
            } else {
                BUILDER.append(Util.string(R.string.stash_box_with_route, route));
            }
            // These offsets mark span boundaries. Without an error all three stay equal, so only
            // the bold title is applied. With a five-character title and error message "x", the
            // values are title=5, desc=7 and error=8.
            int title = BUILDER.length();
            int desc = title;
            int error = title;
            if (hasError()) {
                BUILDER.append("\n\n");
                desc = BUILDER.length();
                BUILDER.append(error());
                error = BUILDER.length();
            }

            SpannableString spannable = new SpannableString(BUILDER);
            spannable.setSpan(TITLE_SPAN, 0, title, 0);
            // The line-break span covers only the inserted blank lines, and the red span covers
            // only the error message.
            if (desc > title) {
                spannable.setSpan(LINE_BREAK, title, desc, 0);
            }
            if (error > desc) {
                spannable.setSpan(SPAN_RED, desc, error, 0);
            }
            text = spannable;
        }
        return text;
    }

    @Override
    public boolean isPending() {
        return status != 0;
    }

    @Override
    public boolean hasError() {
        return error != null && !error.isEmpty();
    }

    @Override
    public String error() {
        return error;
    }

    /**
     * Clearing the uuid leaves a synced box in the same state as one from createFromSync.
     */
    public void onSynced() {
        status = 0;
        error = null;
        text = null;
        uuid = null;
    }

    public void onError(String error) {
        this.error = error;
        // Dropping the cached label makes the next getText() include the new error.
        text = null;
    }

    public long project() {
        return project;
    }

    public long route() {
        return route;
    }

    public String location() {
        // Route 0 resolves to the buffer storage label; every other route resolves to the main
        // storage label.
        return StashStorage.get(route);
    }

    public boolean isExpanded() {
        return !collapsed;
    }

    public void toggle() {
        this.collapsed = !collapsed;
    }

    public List<StashKit> kits() {
        if (kits == null) {
            kits = new ArrayList<>(16);
        }
        return kits;
    }

    public void populate(List<StashItem> items) {
        // The add-kit action is created once per box and reused by later populate() calls.
        if (addKit == null) {
            addKit = new StashAction(StashAction.Event.ADD_KIT, route);
        }
        items.add(this);
        if (isExpanded()) {
            items.addAll(kits());
            items.add(addKit);
        }
    }

    /**
     * Returns null when a kit with the same article already exists. Otherwise it adds a new
     * pending kit and re-sorts, which places the kit after any settled kits.
     */
    public StashKit insertKit(String article) {
        for (StashKit kit : kits()) {
            if (kit.is(article)) {
                return null;
            }
        }
        StashKit kit = new StashKit(project, route, article);
        if (kits().add(kit)) {
            Collections.sort(kits(), StashKit.COMPARATOR);
            return kit;
        }
        return null;
    }

    /**
     * temp is caller-owned scratch space and is cleared both before and after use. Kits from the
     * synced list are kept only if their project and route match this box. The box's own pending
     * kits are then appended.
     */
    public void update(List<StashKit> kits, List<StashKit> temp) {
        temp.clear();
        for (StashKit kit : kits) {
            if (kit.project() == project && kit.route() == route) {
                temp.add(kit);
            }
        }
        for (StashKit kit : kits()) {
            if (kit.isPending()) {
                temp.add(kit);
            }
        }
        // The field is non-null here because the kits() call above creates it when needed.
        this.kits.clear();
        this.kits.addAll(temp);
        Collections.sort(this.kits, StashKit.COMPARATOR);
        temp.clear();
    }

}
