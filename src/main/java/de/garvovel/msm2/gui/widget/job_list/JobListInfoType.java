/*
 * Pairs each kind of job list info line with the icon drawn beside it and a text colour; the
 * colour is resolved once, when the enum is initialised.
 */
package de.garvovel.msm2.gui.widget.job_list;

import de.garvovel.msm2.gui.layout.type.RES;

public enum JobListInfoType
{
   ADDRESS(JobListIcon.MAP_MARKER, RES.UI_LITE),
   DISTANCE(JobListIcon.MAP_MARKER, RES.UI_HIGHLIGHT),
   TIME(JobListIcon.CALENDAR, RES.UI_LITE),
   INFO(JobListIcon.INFO, RES.UI_INFO),
   NOTE(JobListIcon.CLOCK, RES.UI_HIGHLIGHT),
   MOVED(JobListIcon.CALENDAR_CROSS, RES.UI_HIGHLIGHT),
   CAR(JobListIcon.CAR, RES.UI_HIGHLIGHT),
   ERROR(JobListIcon.WARNING, RES.UI_ERROR);

   public final int color;
   public final JobListIcon icon;

   JobListInfoType(JobListIcon icon, RES color_id)
   {
      this.icon = icon;
      this.color = color_id.color();
   }
}
