/*
 * Static helpers that read the items of the JobListContext registered for a list type through
 * getItems. From those items they derive the distinct named projects and the selected items. Two
 * more helpers take an item list directly: one filters it to today's primary jobs, the other
 * builds a Google Maps directions URI from job addresses. The list- and URI-returning helpers give
 * null, not an empty result, when there is no context, no items or an empty input; hasSelectedJobs
 * gives false in that case.
 */
package de.garvovel.msm2.gui.context.job;

import android.net.Uri;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.widget.job_list.data.JobListItem;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.work.data.MSMProject;
import de.garvovel.msm2.work.task.job.JobListType;

import java.util.ArrayList;
import java.util.List;

public class JobListContextUtil {
    public static List<JobListItem> getItems(final JobListType type) {
        final JobListContext context = JobListType.context(type);
        return context != null ? context.getItems() : null;
    }

    /**
     * Distinctness relies on MSMProject equality through contains, so a project shared by many
     * items appears once, in first-seen order. Projects whose name fails Util.valid are dropped,
     * so items with no named project yield an empty list rather than null.
     */
    public static List<MSMProject> getProjects(final JobListType type) {
        final List<JobListItem> items = getItems(type);
        if ((items != null) && !items.isEmpty()) {
            final ArrayList<MSMProject> projects = new ArrayList<>(4);
            for (final JobListItem item : items) {
                final MSMProject project = item.project();
                if ((project != null) && Util.valid(project.name)) {
                    if (!projects.contains(project)) {
                        projects.add(project);
                    }
                }
            }
            return projects;
        }
        return null;
    }

    public static boolean hasSelectedJobs(final JobListType type) {
        final List<JobListItem> items = getItems(type);
        if (items != null) for (final JobListItem item : items) if (item.selected()) {
            return true;
        }
        return false;
    }

    /**
     * Items exist but none selected gives an empty list; no items at all gives null.
     */
    public static List<JobListItem> getSelectedJobs(final JobListType type) {
        final List<JobListItem> items = getItems(type);
        if ((items != null) && !items.isEmpty()) {
            final ArrayList<JobListItem> selected = new ArrayList<>(16);
            for (final JobListItem item : items) {
                if (item.selected()) {
                    selected.add(item);
                }
            }
            return selected;
        }
        return null;
    }

    /**
     * Reads today's date once before the loop, so every item is compared against the same day.
     * item.job() is dereferenced for every primary item, so primary items must carry a job.
     */
    public static List<JobListItem> getJobsForToday(final List<JobListItem> jobs) {
        if ((jobs != null) && !jobs.isEmpty()) {
            final ArrayList<JobListItem> result = new ArrayList<>(16);
            final SimpleDate today = SimpleDate.today();
            for (final JobListItem item : jobs) {
                if (item.primary() && item.job().hasStartDate(today)) {
                    result.add(item);
                }
            }
            return result;
        }
        return null;
    }

    public static Uri buildGoogleDirectionsURI(final List<JobListItem> jobs) {
        if ((jobs != null) && !jobs.isEmpty()) {
            final ArrayList<String> addresses = new ArrayList<>(jobs.size());
            for (final JobListItem item : jobs) {
                if (item.primary()) {
                    final String address = item.info().getAddressHandler().objectAddress;
                    if (Util.valid(address) && !addresses.contains(address)) {
                        addresses.add(address);
                    }
                }
            }
            if (!addresses.isEmpty()) {
                final StringBuilder url = new StringBuilder("http://maps.google.com/maps?");
                // The replacement order matters. '%' is encoded first, so the '%' signs added for
                // '#', '&' and '+' are not encoded a second time. '+' is encoded before spaces
                // turn into '+', so literal plus signs stay distinct from encoded spaces.
                for (int i = 0; i < addresses.size(); i++) {
                    // Spaces become '+'; '%', '#', '&' and '+' are percent-encoded, other characters stay.
                    url.append((i == 0) ? "daddr=" : "+to:").append(addresses.get(i).replace("%", "%25").replace("#", "%23").replace("&", "%26").replace("+", "%2B").replace(' ', '+'));
                }
                return Uri.parse(url.toString());
            }
        }
        return null;
    }
}
