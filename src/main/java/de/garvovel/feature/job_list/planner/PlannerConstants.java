/*
 * Planner bounds: seven days indexed 0 to 6, a daily window of 450 to 1200 minutes since midnight,
 * 15-minute steps and an hours:minutes format.
 */
package de.garvovel.feature.job_list.planner;

public interface PlannerConstants
{
    int DAYS = 7;

    // 7:30 = 450
    // 20:00 = 1200

    int MIN_TIME_MINUTES = 7 * 60 + 30;
    int MAX_TIME_MINUTES = 20 * 60;

    int DELAY_MINUTES = 15;

    int MIN_DAY = 0;
    int MAX_DAY = DAYS - 1;

    String DATE_FORMAT = "%02d:%02d";
}
