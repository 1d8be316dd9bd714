/*
 * Root stash state: the persisted list of stash projects and the id of the selected project, plus
 * transient caches. setup() adds a StashProject for each session project flagged hasStash that is
 * not yet present, and gives every project its default route-0 box. update() runs setup() and then
 * merges synced kits into the listed projects. The pending queries walk every project, box and
 * kit, and return null rather than an empty list when nothing is found. The selected project is
 * resolved lazily from the stored id and falls back to the first project.
 */
package de.garvovel.feature.stash.data;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;

import java.util.ArrayList;
import java.util.List;

public class StashData {

    private List<StashProject> projects;
    /**
     * Only the id is persisted. The matching object is cached in selectedProject after the first
     * lookup.
     */
    private long selected;

    private transient StashProject selectedProject;
    /**
     * Reusable scratch list that each box needs during update(), so a new list is not allocated
     * per box.
     */
    private transient List<StashKit> temporary;

    private transient List<SelectEntry> options;

    public static boolean hasStashProjects() {
        MSMSettingsProject[] projects = SessionManager.INSTANCE.getProjects();
        if (projects != null) {
            for (MSMSettingsProject project : projects) {
                if (isStashProject(project)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isStashProject(MSMSettingsProject project) {
        return project != null && project.hasStash;
    }

    public void setup() {
        MSMSettingsProject[] projects = SessionManager.INSTANCE.getProjects();
        if (projects != null) {
            for (MSMSettingsProject project : projects) {
                // The getProject check prevents duplicate projects when setup() runs repeatedly,
                // for example from every update().
                if (isStashProject(project) && getProject(project.id) == null) {
                    projects().add(new StashProject(project));
                }
            }
        }
        // Runs for all projects, including those loaded from stored state, so each one ends up
        // with a route-0 box.
        for (StashProject project : projects()) {
            project.insertDefaultRoute();
        }
    }

    /**
     * The same list object is refilled on each call, so a list returned earlier changes its
     * contents too.
     */
    public List<SelectEntry> selectableProjects() {
        if (options == null) {
            options = new ArrayList<>();
        }
        options.clear();
        options.addAll(projects());
        return options;
    }

    public StashProject selectedProject() {
        if (selectedProject == null) {
            selectedProject = getProject(selected);
            // Falls back to the first project without changing the stored id. For example, if the
            // stored id matches no project and the projects are [A, B], A is returned.
            if (selectedProject == null && !projects().isEmpty()) {
                selectedProject = projects().get(0);
            }
        }
        return selectedProject;
    }

    public boolean selectProject(SelectEntry entry) {
        if (entry instanceof StashProject) {
            StashProject project = (StashProject) entry;
            // Returns true only when the selection really changes; picking the current project, or
            // passing an entry that is not a project, returns false.
            if (selected != project.id()) {
                selectedProject = project;
                selected = selectedProject.id();
                return true;
            }
        }
        return false;
    }

    public boolean removeBox(StashBox box) {
        StashProject project = getProject(box.project());
        if (project != null) {
            // StashBox declares no equals, so removal matches the exact instance.
            return project.boxes().remove(box);
        }
        return false;
    }

    public boolean removeKit(StashKit kit) {
        StashProject project = getProject(kit.project());
        if (project != null) {
            StashBox box = project.getBox(kit.route());
            if (box != null) {
                return box.kits().remove(kit);
            }
        }
        return false;
    }

    public boolean hasPendingKits() {
        for (StashProject project : projects()) {
            for (StashBox box : project.boxes()) {
                for (StashKit kit : box.kits()) {
                    if (kit.isPending()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public List<StashBox> getPendingBoxes() {
        List<StashBox> result = null;
        for (StashProject project : projects()) {
            for (StashBox box : project.boxes()) {
                // Route-0 boxes are skipped, so the default box is never reported.
                if (box.route() != 0 && box.isPending()) {
                    if (result == null) {
                        result = new ArrayList<>(2);
                    }
                    result.add(box);
                }
            }
        }
        return result;
    }

    public List<StashKit> getPendingKits() {
        List<StashKit> result = null;
        for (StashProject project : projects()) {
            for (StashBox box : project.boxes()) {
                // Kits inside a pending box are skipped, so only kits of settled boxes are
                // returned.
                if (!box.isPending()) {
                    for (StashKit kit : box.kits()) {
                        if (kit.isPending()) {
                            if (result == null) {
                                result = new ArrayList<>(4);
                            }
                            result.add(kit);
                        }
                    }
                }
            }
        }
        return result;
    }

    public void update(List<Long> projects, List<StashKit> kits) {
        setup();
        if (temporary == null) {
            // The initial capacity comes from the first kits list; the list grows as needed after
            // that.
            temporary = new ArrayList<>(kits.size());
        }
        for (StashProject project : projects()) {
            // project.id() is boxed to a Long, so contains() compares by value.
            if (projects.contains(project.id())) {
                project.update(kits, temporary);
            }
        }
        temporary.clear();
    }

    private List<StashProject> projects() {
        if (projects == null) {
            projects = new ArrayList<>(2);
        }
        return projects;
    }

    private StashProject getProject(long id) {
        for (StashProject project : projects()) {
            if (project.id() == id) {
                return project;
            }
        }
        return null;
    }

}
