/*
 * Moves job rows from the legacy job table into a temporary table with the new schema, which adds
 * an encoded flags column, when upgrading from below version 43. Each job is inserted into the
 * temporary table and removed from the old one only after the insert succeeds. Once the old table
 * is empty, it is dropped and the temporary table is renamed to the old name. Ids already present
 * in the temporary table are only deleted from the old table, never copied again. Any exception is
 * reported to the listener as two JSON error objects and is not rethrown.
 */
package de.garvovel.msm2.db.dao.migration;

import android.content.ContentValues;

import de.garvovel.base.sys.util.JSONUtil;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.db.Dao;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobFlags;
import de.garvovel.msm2.db.legacy.LegacyJobColumn;
import de.garvovel.msm2.db.legacy.LegacyJobCursor;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.db.type.Table;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MigratedJobDao extends Dao<Job> {
    private static final int DATABASE_VERSION_WITH_NEW_JOB_MODEL = 43;

    /**
     * Names used directly in SQL. After the final rename, the new-schema table takes the JOB_TABLE
     * name.
     */
    private static final String JOB_TABLE = "job";
    private static final String TMP_JOB_TABLE = "tmp_job";

    public MigratedJobDao() {
        super(Table.JOB);
    }

    @Override
    public void upgradeTable(final UpgradeProcess process) {
        if (process.requiresMigration(DATABASE_VERSION_WITH_NEW_JOB_MODEL))
            migrateJobFlags(process);
    }

    public void migrateJobFlags(final UpgradeProcess process) {
        final SQLiteDatabase database = process.database;

        try {
            process.postProgress("Migriere Aufträge"); // --> job migration

            database.execSQL(Table.JOB.createTableStatement(TMP_JOB_TABLE));

            // Both id lists are read once before the loop. Because migrateJob deletes by id, an id
            // that appears twice in jobIds finds no row on its second pass and nothing happens.
            List<Long> jobIds = process.selectLongs(JOB_TABLE, Column.JOB_ID);
            List<Long> tmpJobIds = process.selectLongs(TMP_JOB_TABLE, Column.JOB_ID);

            for (int i = 0; i < jobIds.size(); i++) {
                long id = jobIds.get(i);
                process.postProgress("Migriere Auftrag " + (i + 1) + " von " + jobIds.size()); // --> job migration
                if (!tmpJobIds.contains(id)) {
                    migrateJob(process, jobIds.get(i));
                } else {
                    // This job already has a row in the temporary table, so only the legacy copy
                    // is removed.
                    database.delete(JOB_TABLE, LegacyJobColumn.JOB_ID.key + " = " + id, null);
                }
            }

            // The swap happens only when every legacy row is gone. If any insert failed, that job
            // stays in the old table and both tables are left as they are.
            if (process.queryNumEntries(JOB_TABLE) == 0) {
                process.postProgress("Migration fertigstellen"); // --> job migration
                process.dropTable(JOB_TABLE);
                process.renameTable(TMP_JOB_TABLE, JOB_TABLE);
            }

        } catch (Exception e) {
            // This diagnostic snapshot lists all table names and the job ids in each job table.
            // Its own failures are swallowed so that the second error report below is still
            // posted.
            try {
                JSONObject info = new JSONObject();

                info.put("tables", JSONUtil.toArray(process.getTables()));

                if (process.doesTableExist(JOB_TABLE)) {
                    info.put("jobs", JSONUtil.toArray(process.selectLongs(JOB_TABLE, Column.JOB_ID)));
                }

                if (process.doesTableExist(TMP_JOB_TABLE)) {
                    info.put("tmp_jobs", JSONUtil.toArray(process.selectLongs(TMP_JOB_TABLE, Column.JOB_ID)));
                }

                process.postError(info);

            } catch (Exception ex) { /* does not matter */ }

            try {
                JSONObject error = new JSONObject()
                        .put("error", "job migration failed: " + e.getMessage());

                process.postError(error);

            } catch (JSONException ex) { /* cannot occur */ }

        }
    }

    /**
     * Copies one legacy job. The reach, dates, info and scenario blobs are carried over unchanged,
     * and the flags are built from the cursor row plus the parsed info JSON. If no row matches
     * jobId, nothing is written.
     */
    private void migrateJob(UpgradeProcess process, long jobId) {
        final SQLiteDatabase db = process.database;

        LegacyJobCursor cursor = new LegacyJobCursor(db, JOB_TABLE, jobId);
        if (cursor.moveToFirst()) {
            byte[] reach = cursor.getBlob(LegacyJobColumn.FUTILE_REACH);
            byte[] dates = cursor.getBlob(LegacyJobColumn.NEW_DATES);
            byte[] info = cursor.getBlob(LegacyJobColumn.JOB_INFO);
            byte[] scenario = cursor.getBlob(LegacyJobColumn.SCENARIO);

            JSONObject data = Util.parseJsonData(info);
            JobFlags flags = new JobFlags(cursor, data);

            // prepareValues hands back the process's shared ContentValues, already cleared.
            ContentValues values = process.prepareValues();
            values.put(Column.JOB_ID.key, jobId);
            values.put(Column.JOB_FLAGS.key, JobFlags.encode(flags));
            values.put(Column.JOB_REACH.key, reach);
            values.put(Column.JOB_DATES.key, dates);
            values.put(Column.JOB_INFO.key, info);
            values.put(Column.JOB_SCENARIO.key, scenario);

            // insert returns the new row id, or -1 on failure. The legacy row is deleted only on
            // success, so a failed job remains in the old table.
            if (db.insert(TMP_JOB_TABLE, null, values) > 0) {
                db.delete(JOB_TABLE, LegacyJobColumn.JOB_ID.key + " = " + jobId, null);
            }
        }
        cursor.close();
    }
}
