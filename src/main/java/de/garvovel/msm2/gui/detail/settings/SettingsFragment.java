/*
 * Drives the settings pages over SettingsStack.INSTANCE and acts as its own listener. Button
 * clicks and field changes are matched against the SettingsIDS ids and sent to helpers such as
 * SettingsController, PinLockOption, AppSettings, DeviceIntegrity and SessionRefresh. Anything
 * unmatched goes to AppLogPage. When a page becomes current, its fields are filled: account info
 * gets device and equipment counts and sync times, and the PIN page is cleared. Each resume resets
 * the scroll position and refreshes the battery optimisation hint.
 */
package de.garvovel.msm2.gui.detail.settings;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CSelect;
import de.garvovel.detail.context.field.CSwitch;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIFragment;
import de.garvovel.detail.ui.UIListener;
import de.garvovel.detail.ui.UIScenario;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.detail.ui.field.UIInfoText;
import de.garvovel.detail.ui.field.UISwitch;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.app.barcode.BarcodeMethod;
import de.garvovel.feature.app.log.AppLogPage;
import de.garvovel.feature.app.update.AppUpdateNotifier;
import de.garvovel.feature.job_events.equipment.EquipmentSync;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.AppSettings;
import de.garvovel.msm2.app.MSMApplication;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.gui.activity.fragment.MSMFragment;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.util.file.MSMFileValidator;
import de.garvovel.msm2.work.device.DeviceSyncInfo;

public final class SettingsFragment extends UIFragment implements UIListener, SettingsIDS {

    public SettingsFragment(Parent parent) {
        super(parent, MSMFragment.ID.UI_SETTINGS, SettingsStack.INSTANCE);
    }

    @Override
    public void onButtonClick(UIButton button) {
        if (ID_BUTTON_APP_UPDATE.is(button)) {
            AppUpdateNotifier.checkManually();
        } else if (ID_PIN_BUTTON.is(button)) {
            // With no current page, the PIN button click is ignored.
            UIScenario scenario = getScenario();
            if (scenario != null) {
                String pinOld = UIUtil.getValue(scenario.getField(ID_PIN_OLD));
                String pinNewA = UIUtil.getValue(scenario.getField(ID_PIN_NEW_A));
                String pinNewB = UIUtil.getValue(scenario.getField(ID_PIN_NEW_B));
                // The three PIN fields are cleared only when apply accepted the input, so a
                // rejected entry stays in place for correction.
                if (SettingsController.apply(pinOld, pinNewA, pinNewB)) {
                    UIUtil.setValue(scenario.getField(ID_PIN_OLD), null);
                    UIUtil.setValue(scenario.getField(ID_PIN_NEW_A), null);
                    UIUtil.setValue(scenario.getField(ID_PIN_NEW_B), null);
                }
            }
        } else if (ID_BATTERY_LINK.is(button)) {
            showBatterySettings();
        } else if (ID_DEVICE_CHECK.is(button)) {
            DeviceIntegrity.check();
        } else if (ID_REFRESH_SESSION.is(button)) {
            SessionRefresh.start();
        } else if (ID_VALIDATE_FILES.is(button)) {
            MSMFileValidator.start();
        } else {
            // forward remaining button clicks to the app log page
            AppLogPage.onButtonClick(button);
        }
    }

    @Override
    public void onContextChanged(UIField field) {
        if (ID_SELECT_PIN_LOCK.is(field)) {
            // The select position is passed on as-is; PinLockOption.index stores it only if it
            // lies within the option range.
            PinLockOption.index(getSelectIndex(field));
        } else if (ID_BARCODE_METHOD.is(field)) {
            BarcodeMethod.set(getSelectIndex(field));
        } else if (ID_SWITCH_SHOW_RESCHEDULED_JOBS.is(field)) {
            AppSettings.showRescheduledJobs(isButtonSelected(field));
        } else if (ID_SWITCH_USER_NOTIFICATIONS.is(field)) {
            AppSettings.setUserNotifications(isButtonSelected(field));
        } else if (ID_SWITCH_KEEP_SEARCH_FILTER.is(field)) {
            AppSettings.keepSearchFilters(isButtonSelected(field));
        } else if (ID_SWITCH_ENABLE_AGGREGATION.is(field)) {
            AppSettings.enableAggregation(isButtonSelected(field));
            // remove the message of the "off" state
            ((UISwitch) field).getContext().setMessageOff(null);
        } else if (ID_SWITCH_DEBUG_UI_FIELDS.is(field)) {
            AppSettings.debugUIFields(isButtonSelected(field));
        } else {
            // forward remaining field state changes to the app log page
            AppLogPage.onContextChanged(field);
        }
    }

    @Override
    protected void onScenarioChanged(UIScenario oldState, UIScenario newState) {
        super.onScenarioChanged(oldState, newState);
        if (newState != null) {
            if (ID_SCENARIO_ACCOUNT_INFO.equals(newState.id())) {
                // With 3 equipment JSON files and 5 equipment projects, this yields "3 / 5".
                String countEquipmentProject = EquipmentSync.countJsonFiles() + " / " + EquipmentSync.countEquipmentProjects();
                UIUtil.setValue(newState.getField(ID_DEVICE_COUNT), String.valueOf(DeviceDao.INSTANCE.getCount()));
                UIUtil.setValue(newState.getField(ID_DEVICE_SYNC), DeviceSyncInfo.INSTANCE.lastImportSuccess());
                UIUtil.setValue(newState.getField(ID_EQUIPMENT_COUNT), countEquipmentProject);
                UIUtil.setValue(newState.getField(ID_EQUIPMENT_SYNC), EquipmentSync.getLastSyncTimestamp());
            } else if (ID_SCENARIO_PIN_CHANGE.equals(newState.id())) {
                // Entering the PIN page always starts with empty fields, so earlier input is not
                // shown again.
                UIUtil.setValue(newState.getField(ID_PIN_OLD), null);
                UIUtil.setValue(newState.getField(ID_PIN_NEW_A), null);
                UIUtil.setValue(newState.getField(ID_PIN_NEW_B), null);
            } else if (AppLogPage.SCENARIO_ID.equals(newState.id())) {
                // handle state changes of App-Log sub pages
                AppLogPage.update(newState);
            }
        }
    }

    @Override
    protected void onShow(boolean visible) {
        // The stack hook and the project-sync field's context refresh both run before
        // super.onShow.
        SettingsStack.INSTANCE.onShow();
        UIScenario scenario = getScenario();
        if (scenario != null) {
            UIField field = scenario.getField(ID_KV_PROJECT_SYNC);
            // Skipped when the current page has no project-sync field.
            if (field != null) {
                field.applyContext();
            }
        }
        super.onShow(visible);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetScrollPosition();
        // Runs on every resume, so a change made in the system battery settings opened by
        // showBatterySettings is reflected on return.
        updateBatteryInfo();
    }

    private void showBatterySettings() {
        if (SettingsStack.showsBatteryInfo()) {
            Intent intent;
            // An already exempt app opens the general optimisation list; otherwise the system is
            // asked directly to exempt this app.
            if (SettingsStack.isIgnoringBatteryOptimizations()) {
                intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            } else {
                // The data URI has the form package:<name>, built from the running application's
                // package name.
                intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + MSMApplication.instance().getPackageName()));
            }
            ActivityStack.INSTANCE.startActivity(intent);
        }
    }

    private void updateBatteryInfo() {
        if (SettingsStack.showsBatteryInfo()) {
            UIInfoText field = getBatteryInfoField();
            if (field != null) {
                // Text and colour go in pairs: battery_info_b with UI_BATTERY_INFO_B when exempt,
                // battery_info_a with UI_BATTERY_INFO_A when not.
                if (SettingsStack.isIgnoringBatteryOptimizations()) {
                    field.setValue(Util.string(R.string.settings_battery_info_b));
                    field.setTextColor(RES.UI_BATTERY_INFO_B);
                } else {
                    field.setValue(Util.string(R.string.settings_battery_info_a));
                    field.setTextColor(RES.UI_BATTERY_INFO_A);
                }
            }
        }
    }

    private UIInfoText getBatteryInfoField() {
        UIScenario scenario = getScenario();
        // Null when no page is current; otherwise the result of the typed field lookup.
        return scenario != null ? scenario.getField(UIInfoText.class, ID_BATTERY_INFO) : null;
    }

    // helpers

    private static int getSelectIndex(UIField field) {
        // Casts the context to CSelect, so it is called only after the field has matched a select
        // id.
        return ((CSelect) field.getContext()).getIndex();
    }

    private static boolean isButtonSelected(UIField field) {
        // Casts the context to CSwitch, so it is called only after the field has matched a switch
        // id.
        return ((CSwitch) field.getContext()).isSelected();
    }

    @Override
    public UIListener getListener() {
        // Events are handled by the fragment itself, unlike JobFragment, which hands them to a
        // controller singleton.
        return this;
    }
}
