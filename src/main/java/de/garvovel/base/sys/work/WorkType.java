package de.garvovel.base.sys.work;

/* Scheduled groups for various work types. */
public enum WorkType
{
    /** Work manager indicates that a file IO task is in progress. */
    FILE,
    /** Work manager indicates that a REST-API / Networking task is in progress. */
    REST,
    /** Individual task manager for any custom purposes. */
    TASK
}
