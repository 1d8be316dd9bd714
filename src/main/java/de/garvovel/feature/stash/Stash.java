/*
 * Process-wide holder for stash state: the single INSTANCE wraps an ObjectProperty keyed by
 * PropertyKey.STASH that yields StashData, and most methods work on it while holding this object's
 * lock. Changing calls (selectProject, the inserts and removes) hand off to StashData or the
 * selected StashProject and call property.save() only when that call reports a change, so a
 * rejected change writes nothing. update is the exception and always saves. reset unloads the
 * property, setup prepares the loaded data, and clear passes through to the property.
 */
package de.garvovel.feature.stash;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.feature.stash.data.StashBox;
import de.garvovel.feature.stash.data.StashData;
import de.garvovel.feature.stash.data.StashKit;
import de.garvovel.feature.stash.data.StashProject;
import de.garvovel.feature.stash.list.StashItem;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.ObjectProperty;

import java.util.List;

public class Stash {

    /**
     * Shared instance used by StashController and StashFragment; its monitor is the lock every
     * synchronized block here takes.
     */
    public static final Stash INSTANCE = new Stash();

    public static final int DEFAULT_ROUTE = 0;

    public static final int STATUS_SYNCED = 0;
    public static final int STATUS_BOOKING_PENDING = 1;

    /**
     * Backing store for StashData: get() is read by each accessor, save() follows successful
     * changes, unload() runs on reset and clear() on clear.
     */
    private final ObjectProperty<StashData> property = new ObjectProperty<>(PropertyKey.STASH, StashData.class);

    public void clear() {
        property.clear();
    }

    public boolean isEnabled() {
        // Uses only the static StashData.hasStashProjects, so it neither touches the property nor
        // takes the lock.
        return StashData.hasStashProjects();
    }

    //########################
    //##### public init ######
    //########################

    public void reset() {
        synchronized (this) {
            // Runs under the lock so no other method works on the data while it is being unloaded.
            property.unload();
        }
    }

    public void setup() {
        synchronized (this) {
            // StashFragment calls this each time the screen is shown, before it reads the selected
            // project.
            property.get().setup();
        }
    }

    //#########################
    //##### public projects ####
    //##########################

    public List<SelectEntry> selectableProjects() {
        synchronized (this) {
            return property.get().selectableProjects();
        }
    }

    public StashProject selectedProject() {
        synchronized (this) {
            return property.get().selectedProject();
        }
    }

    public boolean selectProject(SelectEntry entry) {
        synchronized (this) {
            // Saves only when StashData reports that the selection changed; false leaves storage
            // untouched and tells the caller not to redraw.
            if (property.get().selectProject(entry)) {
                property.save();
                return true;
            } else {
                return false;
            }
        }
    }

    //#########################
    //##### public insert ######
    //##########################

    public StashBox insertBoxFromUser(long id) {
        synchronized (this) {
            // Calling the synchronized selectedProject() while already holding the lock works
            // because Java monitors are reentrant.
            StashProject project = selectedProject();
            // No selected project, or a null from the project, yields null without saving;
            // StashController reports that null as an already existing item.
            if (project != null) {
                StashBox box = project.insertBoxFromUser(id);
                if (box != null) {
                    property.save();
                    return box;
                }
            }
        }
        return null;
    }

    public StashKit insertKitFromUser(long route, String barcode) {
        synchronized (this) {
            StashProject project = selectedProject();
            if (project != null) {
                StashKit kit = project.insertKitFromUser(route, barcode);
                if (kit != null) {
                    property.save();
                    return kit;
                }
            }
            return null;
        }
    }

    //#########################
    //##### public remove ######
    //##########################

    public boolean removeItem(StashItem item) {
        // Dispatches on the item's type tag and casts accordingly; any other type, such as ACTION,
        // cannot be removed and gives false.
        if (item.getType() == StashItem.Type.BOX) {
            return removeBox((StashBox) item);
        } else if (item.getType() == StashItem.Type.KIT) {
            return removeKit((StashKit) item);
        } else {
            return false;
        }
    }

    public boolean removeBox(StashBox box) {
        synchronized (this) {
            if (property.get().removeBox(box)) {
                property.save();
                return true;
            }
        }
        return false;
    }

    public boolean removeKit(StashKit kit) {
        synchronized (this) {
            if (property.get().removeKit(kit)) {
                property.save();
                return true;
            }
        }
        return false;
    }

    //#########################
    //##### public pending #####
    //##########################

    public List<StashBox> getPendingBoxes() {
        synchronized (this) {
            return property.get().getPendingBoxes();
        }
    }

    public List<StashKit> getPendingKits() {
        synchronized (this) {
            return property.get().getPendingKits();
        }
    }

    public boolean hasPendingKits() {
        // Checking the static project flag first lets callers skip the property and the lock when
        // no stash projects exist.
        if (StashData.hasStashProjects()) {
            synchronized (this) {
                return property.get().hasPendingKits();
            }
        }
        return false;
    }

    //#########################
    //##### public update ######
    //##########################

    public void update(List<Long> boxes, List<StashKit> kits) {
        synchronized (this) {
            // Applies the box ids and kits and saves without checking for a change.
            property.get().update(boxes, kits);
            property.save();
        }
    }

}
