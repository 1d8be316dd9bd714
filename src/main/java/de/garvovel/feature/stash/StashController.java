/*
 * Static event handlers that connect the stash screen's list, dialogs and popups to the Stash
 * singleton and to the REST requests StashSync, StashAccounts and StashRebook. Data changes run on
 * SyncHandler.thread and their results come back through SyncHandler.ui, where updateFragment
 * finds the StashFragment and redraws it, skipping the redraw if there is none. Adding a box or
 * kit stores it locally first, then synchronizeBooking starts a sync and reports its outcome in an
 * alert. Long clicks offer removal for pending items and rebooking for booked kits; rebooking
 * needs network and, on success, drops the kit from the local stash.
 */
package de.garvovel.feature.stash;

import android.view.View;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectOption;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.stash.data.StashBox;
import de.garvovel.feature.stash.data.StashKit;
import de.garvovel.feature.stash.list.StashAction;
import de.garvovel.feature.stash.list.StashItem;
import de.garvovel.feature.stash.rest.StashAccounts;
import de.garvovel.feature.stash.rest.StashRebook;
import de.garvovel.feature.stash.rest.StashSync;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.work.rest.MSMError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StashController {

    //#############################
    //##### public list events ####
    //#############################

    public static void onListRefresh() {
        // Without network no sync is started, so the refresh indicator has to be stopped here
        // directly.
        if (NetworkUtil.isNetworkAvailable()) {
            // The callback runs on the UI thread; the handle is cast to StashSync to check for a
            // connection error after the list has been redrawn.
            StashSync.request(handle -> SyncHandler.ui(() -> {
                stopListRefreshing();
                updateFragment();
                if (((StashSync) handle).hasConnectionError()) {
                    MSMAlert.showError(R.string.info_connection_failed);
                }
            }));
        } else {
            MSMAlert.NETWORK_REQUIRED.show();
            stopListRefreshing();
        }
    }
    public static void onItemClick(StashItem item) {
        if (item != null) {
            // Each case casts to the class matching the type tag; a type not listed does nothing.
            switch (item.getType()) {
                case BOX -> onBoxClick((StashBox) item);
                case KIT -> onKitClick((StashKit) item);
                case ACTION -> onActionClick((StashAction) item);
            }
        }
    }

    public static void onItemLongClick(StashItem item) {
        if (item != null) {
            // Only pending boxes can be removed, and booked boxes have no long-click option; kits
            // get removal while pending and rebooking once booked.
            if (item.getType() == StashItem.Type.BOX) {
                StashBox box = (StashBox) item;
                if (box.isPending()) {
                    showRemoveOption(box);
                }
            } else if (item.getType() == StashItem.Type.KIT) {
                StashKit kit = (StashKit) item;
                if (kit.isPending()) {
                    showRemoveOption(kit);
                } else {
                    showRebookOption(kit);
                }
            }
        }
    }

    //#############################
    //##### public ui events ######
    //#############################

    public static void onAddBox(String input) {
        // Util.toLong's fallback of -1 and any value of zero or less both stop here, so only
        // positive ids reach the stash.
        long id = Util.toLong(input, -1);
        if (id <= 0) return;
        // The insert can save to storage, so it runs off the UI thread; its result, null when
        // nothing was added, goes back to the UI thread.
        SyncHandler.thread(() -> {
            StashBox box = Stash.INSTANCE.insertBoxFromUser(id);
            SyncHandler.ui(() -> synchronizeBooking(box));
        });
    }

    public static void onAddKit(long route, String barcode) {
        // Route 0 is accepted; a negative route or an empty barcode is ignored.
        if (route >= 0 && !Util.isEmpty(barcode)) {
            SyncHandler.thread(() -> {
                StashKit kit = Stash.INSTANCE.insertKitFromUser(route, barcode);
                SyncHandler.ui(() -> synchronizeBooking(kit));
            });
        }
    }

    public static void onSelectProject(View view) {
        // The fragment is redrawn only when selectProject reports that the selection changed.
        SelectPopup.show(
                Util.string(R.string.title_project_selection),
                Stash.INSTANCE.selectableProjects(),
                Stash.INSTANCE.selectedProject(),
                (entry, index) -> {
                    if (Stash.INSTANCE.selectProject(entry)) {
                        updateFragment();
                    }
                });
    }

    //#############################
    //##### private ui events ######
    //#############################

    private static void onActionClick(StashAction action) {
        if (action.event == StashAction.Event.ADD_BOX) {
            StashDialog.startForBox();
        } else if (action.event == StashAction.Event.ADD_KIT) {
            StashDialog.startForKit(action.route);
        }
    }

    private static void onBoxClick(StashBox box) {
        // No save or sync follows the toggle here; the list is only redrawn.
        box.toggle();
        updateFragment();
    }

    private static void onKitClick(StashKit kit) {

    }

    private static void synchronizeBooking(StashItem item) {
        // A null item means the insert added nothing, which is reported as an already existing
        // entry.
        if (item != null) {
            // Redrawing first shows the new entry before the sync returns.
            updateFragment();
            if (NetworkUtil.isNetworkAvailable()) {
                // The progress alert also acts as the cancel signal: if it has been dismissed by
                // the time the sync returns, no result is shown. A null alert means no sync is
                // requested.
                Alert alert = MSMAlert.showProgress(R.string.stash_booking_progress);
                if (alert != null) {
                    StashSync.request(handle -> SyncHandler.ui(() -> {
                        updateFragment();
                        if (!alert.isShowing()) return;
                        alert.dismiss();
                        // The outcome is read from the item's own flags after the sync: an error
                        // comes first, an item still pending is reported as aborted, and anything
                        // else as success.
                        if (item.hasError()) {
                            MSMAlert.showError(R.string.stash_booking_failed, item.error());
                        } else {
                            if (item.isPending()) {
                                MSMAlert.showInfo(R.string.stash_booking_aborted);
                            } else {
                                MSMAlert.showSuccess(R.string.stash_booking_success);
                            }
                        }
                    }));
                }
            } else {
                // Offline, no sync is requested and the item stays as inserted.
                MSMAlert.showInfo(R.string.stash_network_booking_info);
            }
        } else {
            MSMAlert.showInfo(R.string.stash_item_already_exists);
        }
    }

    private static void showRemoveOption(StashItem item) {
        SelectPopup.show(
                Util.string(R.string.stash_dropdown_title),
                List.of(StashOption.REMOVE_ENTRY),
                null,
                (entry, index) -> SyncHandler.thread(() -> {
                    if (Stash.INSTANCE.removeItem(item)) {
                        SyncHandler.ui(StashController::updateFragment);
                    }
                }));
    }

    private static void showRebookOption(StashKit kit) {
        if (NetworkUtil.isNetworkAvailable()) {
            String title = Util.string(R.string.stash_dropdown_title);
            // A mutable copy is needed because the release option is appended only for kits that
            // have an order.
            List<SelectEntry> options = new ArrayList<>(Arrays.asList(StashOption.REBOOK_TO_BUFFER, StashOption.REBOOK_TO_USER, StashOption.REBOOK_RETURN));
            if (kit.hasOrder()) options.add(StashOption.REBOOK_RELEASE);
            SelectPopup.show(
                    title,
                    options,
                    null,
                    (entry, index) -> {
                        if (entry == StashOption.REBOOK_TO_BUFFER) {
                            // Buffer and return both pass account 0 and differ only in the forget
                            // flag.
                            rebook(kit, 0, false);
                        } else if (entry == StashOption.REBOOK_TO_USER) {
                            rebookToUser(kit);
                        } else if (entry == StashOption.REBOOK_RETURN) {
                            rebook(kit, 0, true);
                        } else if (entry == StashOption.REBOOK_RELEASE) {
                            // Release rebooks to the session's account; with no account id above 0
                            // nothing is sent.
                            long account = SessionManager.INSTANCE.getAccountID();
                            if (account > 0) {
                                rebook(kit, account, false);
                            }
                        }
                    });
        } else {
            MSMAlert.showInfo(R.string.stash_internet_rebook);
        }
    }

    private static void rebookToUser(StashKit kit) {
        // Fetches the selectable accounts for the kit's project first; the chosen option's id
        // string is then parsed back into an account id.
        StashAccounts.request(kit.project(), handle -> SyncHandler.ui(() -> {
            if (handle.hasError()) {
                MSMAlert.showError(MSMError.buildMessage((RestTask) handle));
            } else {
                List accounts = ((StashAccounts) handle).accounts;
                if (accounts != null && !accounts.isEmpty()) {
                    SelectPopup.show(
                            Util.string(R.string.title_account_selection),
                            accounts,
                            null,
                            (entry, index) -> {
                                // An id that fails to parse falls back to 0 and is skipped.
                                long account = Util.toLong(((SelectOption) entry).id, 0);
                                if (account > 0) {
                                    rebook(kit, account, false);
                                }
                            });
                } else {
                    MSMAlert.showInfo(R.string.stash_no_accounts);
                }
            }
        }));
    }

    private static void rebook(StashKit kit, long account, boolean forget) {
        StashRebook.request(kit, account, forget, handle -> SyncHandler.ui(() -> {
            RestTask task = (RestTask) handle;
            // On success the kit is removed from the local stash and the list redraws only if that
            // removal changed something; a failed task without an error flag shows nothing.
            if (task.ok()) {
                MSMAlert.showSuccess(R.string.stash_rebook_success);
                if (Stash.INSTANCE.removeKit(kit)) {
                    updateFragment();
                }
            } else if (handle.hasError()) {
                MSMAlert.showError(MSMError.buildMessage(task));
            }
        }));
    }

    //#############################
    //##### private ui update #####
    //#############################

    private static void updateFragment() {
        // The stash screen may not be showing, so every redraw path here accepts a missing
        // fragment.
        StashFragment fragment = MSMUtil.getFragment(StashFragment.class);
        if (fragment != null) fragment.update();
    }

    private static void stopListRefreshing() {
        StashFragment fragment = MSMUtil.getFragment(StashFragment.class);
        if (fragment != null) fragment.stopRefreshing();
    }

}
