/*
 * Decides per project whether finished jobs may be uploaded in the current pass, using each
 * project's forcedSync cron expression and per-project state held in an ObjectProperty under
 * POST_TIMESTAMPS. prepare runs once per post pass before requiresSync is asked for any job: it
 * resets every stored flag to syncAll, marks a project due when its cron timestamp moved past the
 * stored one, and saves. requiresSync is true when no data is loaded or the job's project has no
 * entry.
 */
package de.garvovel.msm2.work.rest.job;

import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.ObjectProperty;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;

import java.util.ArrayList;
import java.util.List;

public class JobPostProjects {

  public static final JobPostProjects INSTANCE = new JobPostProjects();

  private final ObjectProperty<Data> property = new ObjectProperty<>(PropertyKey.POST_TIMESTAMPS, Data.class);

  public void clear() {
    property.unload();
  }

  public void prepare(long timestamp, boolean syncAll) {
    Data data = property.get();
    // Without stored data nothing is saved, and requiresSync then returns true for every job.
    if (data == null) {
      return;
    } else if (data.projects == null) {
      data.projects = new ArrayList<>();
    }
    for (Project project : data.projects) {
      project.sync = syncAll;
    }
    MSMSettingsProject[] projects = SessionManager.INSTANCE.getProjects();
    if (projects != null) {
      for (MSMSettingsProject settings : projects) {
        Cron.Expression cron = Cron.parse(settings.forcedSync);
        Project project = data.find(settings.id);
        if (project != null) {
          if (cron != null) {
            long cron_timestamp = cron.timestamp(timestamp);
            // Example: stored 1000 and cron gives 2000, so sync becomes true; if cron gives 1000
            // again it stays false unless syncAll. The stored timestamp is updated either way.
            if (!syncAll && cron_timestamp > project.timestamp) {
              project.sync = true;
            }
            project.timestamp = cron_timestamp;
          } else {
            // A project that lost its cron expression is dropped, so its jobs upload on every pass
            // via requiresSync.
            data.projects.remove(project);
          }
        } else if (cron != null) {
          // New projects sync only when all are forced; otherwise they wait for the next change
          // of the cron value.
          project = new Project();
          project.id = settings.id;
          project.timestamp = cron.timestamp(timestamp);
          project.sync = syncAll;
          data.projects.add(project);
        }
      }
    }
    property.save();
  }

  /**
   * Jobs of projects without an entry always upload.
   */
  public boolean requiresSync(Job job) {
    Data data = property.get();
    if (data == null) {
      return true;
    }
    Project project = data.find(job.projectID());
    return project != null
        ? project.sync
        : true;
  }

  /* ---------------------------------------------------------------------------------- CLASSES */

  private static class Data {

    List<Project> projects;

    Project find(long project_id) {
      if (projects != null) {
        for (Project project : projects) {
          if (project.id == project_id) {
            return project;
          }
        }
      }
      return null;
    }
  }

  private static class Project {

    /**
     * The last cron timestamp seen for this project, compared in the next prepare.
     */
    long id;
    long timestamp;
    boolean sync;
  }
}
