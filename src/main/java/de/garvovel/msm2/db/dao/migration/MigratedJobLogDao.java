/*
 * Adds the log UUID column to the job log table when upgrading from a database version below 38.
 */
package de.garvovel.msm2.db.dao.migration;

import de.garvovel.msm2.db.Dao;
import de.garvovel.msm2.db.to.JobLogTO;
import de.garvovel.msm2.db.type.Column;
import de.garvovel.msm2.db.type.Table;

public abstract class MigratedJobLogDao extends Dao<JobLogTO> {

    private static final int DATABASE_VERSION_WITH_JOB_JOURNAL_UUID = 38;

    public MigratedJobLogDao() {
        super(Table.JOB_LOG);
    }

    @Override
    public void upgradeTable(final UpgradeProcess process) {
        if (process.requiresMigration(DATABASE_VERSION_WITH_JOB_JOURNAL_UUID))
            process.ensureColumn(table, Column.LOG_UUID);

    }

}
