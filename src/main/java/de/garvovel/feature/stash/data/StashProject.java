/*
 * A selectable stash project that owns its boxes, one per route, with the route-0 default box
 * inserted at the front. Boxes are added by the default-route check, by user input, and while
 * merging synced kits. Each of these paths first looks for an existing box through getBox()'s
 * linear search, so they never create a second box for the same route.
 */
package de.garvovel.feature.stash.data;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;

import java.util.ArrayList;
import java.util.List;

public class StashProject implements SelectEntry {

    private long id;
    private String name;
    private List<StashBox> boxes;

    private transient CharSequence text;

    public StashProject() {

    }

    public StashProject(MSMSettingsProject project) {
        boxes = new ArrayList<>(2);
        name = project.name;
        id = project.id;
    }

    @Override
    public CharSequence getText() {
        if (text == null) {
            text = MSMUtil.buildSelectOption(name, Util.string(R.string.project_prefix, id));
        }
        return text;
    }

    public long id() {
        return id;
    }

    public void insertDefaultRoute() {
        if (getBox(0) == null) {
            // Inserting at index 0 makes the default box appear first in the list.
            boxes().add(0, StashBox.createDefault(id));
        }
    }

    public StashBox insertBoxFromUser(long route) {
        // Returns null for a route of zero or less, or for a route that already has a box.
        if (route > 0 && getBox(route) == null) {
            StashBox box = StashBox.createFromUser(id, route);
            if (boxes().add(box)) {
                return box;
            }
        }
        return null;
    }

    public StashKit insertKitFromUser(long route, String article) {
        // Route 0 is accepted here, so kits can be added to the default box. Returns null for an
        // invalid article or an unknown route.
        if (route >= 0 && Util.valid(article)) {
            StashBox box = getBox(route);
            if (box != null) {
                return box.insertKit(article);
            }
        }
        return null;
    }

    public void update(List<StashKit> kits, List<StashKit> temp) {
        for (StashKit kit : kits) {
            // Boxes are created first for routes that appear only in the synced kits, so every
            // such kit has a box to land in during the per-box update.
            if (kit.project() == id && getBox(kit.route()) == null) {
                boxes().add(StashBox.createFromSync(id, kit.route()));
            }
        }
        for (StashBox box : boxes()) {
            box.update(kits, temp);
        }
    }

    public List<StashBox> boxes() {
        if (boxes == null) {
            boxes = new ArrayList<>(2);
        }
        return boxes;
    }

    public StashBox getBox(long route) {
        for (StashBox box : boxes()) {
            if (box.route() == route) {
                return box;
            }
        }
        return null;
    }

}
