/*
 * Shared id constants for the settings pages: three scenario ids and CID field ids, most of them
 * labelled by a string resource. SettingsFragment implements this interface to use them
 * unqualified. It compares fields with is and scenario ids with equals.
 */
package de.garvovel.msm2.gui.detail.settings;

import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.msm2.R;

public interface SettingsIDS {

    /**
     * Scenario ids are strings generated by MSMFactory.uuid when the interface initialises, and
     * are matched with equals against UIScenario.id().
     */
    String ID_SCENARIO_BASE = MSMFactory.uuid();
    String ID_SCENARIO_ACCOUNT_INFO = MSMFactory.uuid();
    String ID_SCENARIO_PIN_CHANGE = MSMFactory.uuid();
    CID ID_BUTTON_ACCOUNT_INFO = new CID(R.string.settings_account_info);
    CID ID_BUTTON_CHANGE_PIN = new CID(R.string.settings_change_pin);
    CID ID_BUTTON_APP_UPDATE = new CID(R.string.settings_app_update_button);
    CID ID_SELECT_PIN_LOCK = new CID(R.string.settings_pin_lock);
    CID ID_BARCODE_METHOD = new CID(R.string.settings_barcode_method);
    /**
     * These two ids carry no label resource; they tag the project-sync and battery info fields.
     */
    CID ID_KV_PROJECT_SYNC = new CID();
    CID ID_BATTERY_INFO = new CID();
    CID ID_BATTERY_LINK = new CID(R.string.settings_battery_link);
    CID ID_SWITCH_SHOW_RESCHEDULED_JOBS = new CID(R.string.settings_show_rescheduled_jobs_title);
    CID ID_SWITCH_USER_NOTIFICATIONS = new CID(R.string.settings_user_notifications_title);
    CID ID_SWITCH_KEEP_SEARCH_FILTER = new CID(R.string.settings_keep_search_filter);
    CID ID_SWITCH_ENABLE_AGGREGATION = new CID(R.string.settings_enable_aggregation);
    CID ID_SWITCH_DEBUG_UI_FIELDS = new CID(R.string.settings_ui_field_debug);
    CID ID_VALIDATE_FILES = new CID(R.string.file_validation);
    /**
     * These four are created with disable() and are written only by SettingsFragment when the
     * account info page appears.
     */
    CID ID_DEVICE_COUNT = new CID(R.string.account_info_device_count).disable();
    CID ID_DEVICE_SYNC = new CID(R.string.account_info_device_sync).disable();
    CID ID_DEVICE_CHECK = new CID(R.string.account_info_device_check);
    CID ID_REFRESH_SESSION = new CID(R.string.refresh_session);
    CID ID_EQUIPMENT_COUNT = new CID(R.string.account_info_equipment_count).disable();
    CID ID_EQUIPMENT_SYNC = new CID(R.string.account_info_equipment_sync).disable();
    CID ID_PIN_OLD = new CID(R.string.pin_change_pin_1);
    CID ID_PIN_NEW_A = new CID(R.string.pin_change_pin_1);
    CID ID_PIN_NEW_B = new CID(R.string.pin_change_pin_2);
    CID ID_PIN_BUTTON = new CID(R.string.pin_change_pin_button);

}
