/*
 * Common base for the app's activities. It adds lock handling, a lazily created catalog dialog, a
 * permission check and a vertical edge-to-edge layout helper. Locking depends on
 * getType().lockable(): lockApplication and unlockApplication do nothing for types that are not
 * lockable. On resume and pause, UnlockController is told about this activity after the base class
 * has handled the event. Back-press permission is delegated to the active detail fragment, which
 * is null here and set by subclasses.
 */
package de.garvovel.msm2.gui.activity.abs;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.animation.VisibilityAnimator;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.detail.ui.UIFragment;
import de.garvovel.feature.job_list.catalog.CatalogDialog;
import de.garvovel.msm2.app.MSMLanguage;
import de.garvovel.msm2.app.MSMPermissions;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.context.UnlockContext;
import de.garvovel.msm2.gui.controller.session.UnlockController;
import de.garvovel.msm2.gui.widget.login.UnlockView;
import de.garvovel.msm2.gui.widget.top.TopBar;

public abstract class MSMActivity extends BaseActivity implements TopBar.Listener {

    private UnlockView unlockView;

    private CatalogDialog catalog;

    @Override
    public void onSearchClosed() {

    }

    @Override
    public void onSearchStarted() {

    }

    @Override
    public void onSearchTyped(String query) {

    }

    public CatalogDialog getCatalogDialog() {
        return catalog;
    }

    /**
     * The dialog is created once and reused. Each call replaces its listener before showing it
     * again.
     */
    public CatalogDialog showCatalogDialog(CatalogDialog.Listener listener) {
        if (catalog == null) {
            catalog = new CatalogDialog(this);
        }
        catalog.setListener(listener);
        catalog.show();
        return catalog;
    }

    public UIFragment getActiveDetailFragment() {
        // Null by default, so allowBackPress permits back unless a subclass supplies a detail
        // fragment.
        return null;
    }

    @Override
    public abstract MSMActivityType getType();

    public final boolean isLockable() {
        return getType().lockable();
    }

    /**
     * Open windows are dismissed and the keyboard is hidden before the locked state is set. The
     * unlock view is then shown, with the device-lock flag from SessionManager.
     */
    public void lockApplication() {
        if (isLockable()) {
            windows.dismiss();
            Controller.hideKeyboard();
            UnlockContext.INSTANCE.setLocked();
            getUnlockView().display(SessionManager.INSTANCE.isDeviceLocked());
        }
    }

    public void unlockApplication() {
        if (isLockable()) {
            UnlockContext.INSTANCE.setUnlocked();
            // The unlock view may never have been created, for example if the app was never locked
            // in this activity, so it is only detached when present.
            if (unlockView != null) {
                unlockView.detach();
            }
        }
    }

    @Override
    public void onTopBarButtonClick(IconView v, TopBar.Action action) {
        if (action == TopBar.Action.BACK) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UnlockController.INSTANCE.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UnlockController.INSTANCE.onPause(this);
    }

    @Override
    public boolean prefersEdgeToEdge() {
        return true;
    }

    @Override
    protected boolean allowBackPress() {
        UIFragment detail = getActiveDetailFragment();
        return detail == null || detail.allowBackPress();
    }

    @Override
    protected void setupLanguage() {
        MSMLanguage.update(this);
    }

    protected void requestAppPermissions() {
        // Passes the check to SyncHandler.ui with 500L, so it does not run inline during the
        // caller's work.
        SyncHandler.ui(500L, this::checkAppPermissions);
    }

    private void checkAppPermissions() {
        // Permissions are only requested when at least one in MSMPermissions.PERMISSIONS is
        // missing.
        if (!BaseApplication.instance().hasPermissions(MSMPermissions.PERMISSIONS)) {
            events.requestPermissions(MSMPermissions.PERMISSIONS, null);
        }
    }

    protected UnlockView getUnlockView() {
        // Created lazily. DETACH mode makes hiding remove the view rather than just conceal it.
        if (unlockView == null) {
            unlockView = new UnlockView(this);
            unlockView.setMode(VisibilityAnimator.Mode.DETACH);
        }
        return unlockView;
    }

    protected void setupVerticalLayout(LayoutBuilder builder) {
        Layer layer = new Layer(this, Layer.Type.VERTICAL, UI.MATCH);
        layer.attach();
        // The builder's views are added between the status-bar and navigation-bar spacers, which
        // keeps content clear of the system bars in edge-to-edge mode.
        layer.addView(UI.statusBarSpacer(this));
        builder.onBuild(layer);
        layer.addView(UI.navigationBarSpacer(this));
    }

    public interface LayoutBuilder {
        void onBuild(Layer layer);
    }
}
