/*
 * Receives the stages of an upgrade run: UpgradeProcess signals the start on construction and
 * forwards progress text and JSON error reports.
 */
package de.garvovel.msm2.db.dao.migration;

import org.json.JSONObject;

public interface MigrationListener {

    void onMigrationStarted();

    void onMigrationProgress(String progress);

    void onMigrationError(JSONObject info);

    void onMigrationFinished(boolean successful);
}
