/*
 * Hosts the equipment catalog as six stacked sub views and switches between them by a Mode whose
 * ordinal is the layer index. setup(Mode) sets the header title, the visible layer and whether the
 * back chevron is enabled; the public methods pick the mode from search results, selections and
 * CatalogController calls. type is set only by showDevice and marks a device or property view that
 * was opened directly and has no step back to a list. A listener is present when a form opened the
 * dialog; it lets a device be applied or created, after which the dialog closes.
 */
package de.garvovel.feature.job_list.catalog;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIStyle;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.LayerGroup;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.dialog.BaseWindow;
import de.garvovel.base.gui.widget.dialog.WindowHeader;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.feature.job_list.catalog.view.CatalogDeviceView;
import de.garvovel.feature.job_list.catalog.view.CatalogFilterView;
import de.garvovel.feature.job_list.catalog.view.CatalogGalleryView;
import de.garvovel.feature.job_list.catalog.view.CatalogListView;
import de.garvovel.feature.job_list.catalog.view.CatalogProgressView;
import de.garvovel.feature.job_list.catalog.view.CatalogPropertyView;
import de.garvovel.msm2.R;

import java.util.List;

/**
 * Dialog mit der Implementierung der Ausstattungs-Recherche.
 */
public class CatalogDialog extends BaseWindow implements Parent, DialogInterface.OnKeyListener {
    /**
     * Weighted frame under the header, which layout() returns as this Parent's container.
     */
    private FrameLayout content;
    private WindowHeader header;
    private IconView back;

    /**
     * The layer order must match the Mode constants, since setup(Mode) shows a layer by its
     * ordinal.
     */
    private LayerGroup views;

    /**
     * Null before the first switch after setup(boolean, boolean); that switch then happens without
     * animation.
     */
    private Mode mode;
    /**
     * Non-null only after showDevice and cleared only by setup(boolean, boolean); it decides where
     * back leads and whether the chevron is enabled.
     */
    private CatalogEvent.Type type;

    private CatalogItem item;

    private CatalogDialog.Listener listener;

    public CatalogDialog(final BaseActivity activity) {
        super(activity, UIStyle.Window.STYLE);
        setOnKeyListener(this);
    }

    public Layer getCurrentView() {
        return this.views.getActivated();
    }

    public void performBackButtonClick() {
        if (this.back.getVisibility() == View.VISIBLE) {
            this.back.performClick();
        }
    }

    public CatalogDialog.Listener getListener() {
        return this.listener;
    }

    /**
     * Implementierung der Events, abhängig davon ob der Dialog aus der
     * Auftragsansicht geöffnet wurde, um eine Ausstattung für ein Formular
     * zurückzuliefern.
     *
     * @param listener Verweis auf die Klasse, die das Ergebnis übernimmt
     */
    public void setListener(final CatalogDialog.Listener listener) {
        this.listener = listener;
    }

    /**
     * Clears mode, item and type so the filter appears without animation and later device views
     * count as reached from the list. It then resets the gallery and applies the filter mode and
     * lock.
     */
    public void setup(final boolean mode, final boolean lock) {
        this.mode = null;
        this.item = null;
        this.type = null;

        setup(Mode.FILTER);
        this.views.get(CatalogGalleryView.class).reset();
        this.views.get(CatalogFilterView.class).setup(mode, lock);
    }

    public void onShowProgress() {
        setup(Mode.PROGRESS);
        this.views.get(CatalogProgressView.class).showProgress();
    }

    public void resumeFilterView() {
        setup(Mode.FILTER);
    }

    /**
     * Results apply only while the filter or progress view is shown, so a late search does not
     * replace a view the user has moved to. Null or empty results show the message in the progress
     * view.
     */
    public void setupDevices(final List<CatalogItem> items) {
        if (this.mode == Mode.FILTER || this.mode == Mode.PROGRESS) {
            if (items == null || items.isEmpty()) {
                setup(Mode.PROGRESS);
                this.views.get(CatalogProgressView.class).showMessage();
            } else {
                setup(Mode.LIST);
                this.views.get(CatalogListView.class).setup(items);
            }
        }
    }

    /**
     * item and type are set before the switch so the header title uses this item. Type PROPERTIES
     * opens the properties view; any other type opens the device view with false as the second
     * argument.
     */
    public void showDevice(final CatalogItem item, final CatalogEvent.Type type) {
        this.item = item;
        this.type = type;

        if (type == CatalogEvent.Type.PROPERTIES) {
            setup(Mode.PROPERTIES);
            this.views.get(CatalogPropertyView.class).setup(item);
        } else {
            setup(Mode.DEVICE);
            this.views.get(CatalogDeviceView.class).setup(item, false);
        }
    }

    public void showGallery() {
        setup(Mode.GALLERY);
    }


    public void updateGallery() {
        if (this.mode == Mode.GALLERY) {
            this.views.get(CatalogGalleryView.class).update();
        }
    }

    /**
     * Assigns item before switching so the header shows its title; the second argument is true
     * only when a listener exists.
     */
    public void onDeviceSelected(final CatalogItem item) {
        this.item = item;
        setup(Mode.DEVICE);
        final boolean change = this.listener != null;
        this.views.get(CatalogDeviceView.class).setup(item, change);
    }

    public void onShowProperties() {
        if (this.mode == Mode.DEVICE && this.item != null) {
            setup(Mode.PROPERTIES);
            this.views.get(CatalogPropertyView.class).setup(this.item);
        }
    }

    /**
     * Without an item or a listener nothing happens; otherwise the listener receives the item and
     * the dialog closes.
     */
    public void onApplyDevice(final CatalogItem item) {
        if (item != null && this.listener != null) {
            this.listener.onCatalogDeviceSelected(item);
            dismiss();
        }
    }

    public void onCreateNewDevice() {
        if (this.listener != null) {
            this.listener.onCreateNewDevice();
            dismiss();
        }
    }

    @Override
    public ViewGroup layout() {
        return this.content;
    }

    /**
     * Consumes only the release of the back key. It takes a step back if invokeBackPress has one;
     * otherwise it closes the dialog, which may first ask about pending catalog images.
     */
    @Override
    public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!invokeBackPress()) {
                CatalogController.dismiss(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Drops the listener so it does not outlive this showing of the dialog.
     */
    @Override
    protected void onDismiss() {
        this.listener = null;
    }

    @Override
    protected void onCreate(final Base base) {
        final LinearLayout layout = WindowHeader.createContentView(base);
        setContentView(layout);

        this.header = new WindowHeader(layout, base);
        this.header.setTitle(R.string.catalog_title);

        // The result of invokeBackPress is ignored here, so the chevron does nothing when there is
        // no step back.
        this.back = this.header.createIcon(v -> invokeBackPress(), BaseIcon.CHEVRON_L, Gravity.START);
        this.header.createCloseIcon(v -> CatalogController.dismiss(true));

        UI.weight(this.content = base.frame(UI.MATCH), 1);
        layout.addView(this.content);

        this.views = new LayerGroup(
                new CatalogFilterView(this),
                new CatalogProgressView(this),
                new CatalogListView(this),
                new CatalogDeviceView(this),
                new CatalogGalleryView(this),
                new CatalogPropertyView(this));
    }

    private boolean invokeBackPress() {
        // Properties reached from the device view return to it. For example, showDevice with a
        // type other than PROPERTIES, then onShowProperties, then back gives the device view
        // again.
        if (this.mode == Mode.PROPERTIES && this.type != CatalogEvent.Type.PROPERTIES) {
            setup(Mode.DEVICE);
            return true;
        }
        // A device picked from the list, with type null, returns to the list.
        if (this.mode == Mode.DEVICE && this.type == null) {
            setup(Mode.LIST);
            return true;
        }
        if (this.mode == Mode.PROGRESS || this.mode == Mode.LIST || this.mode == Mode.GALLERY) {
            setup(Mode.FILTER);
            return true;
        }
        // Filter and directly opened devices or properties have no step back; the caller then
        // closes the dialog.
        return false;
    }

    private void setup(final Mode mode) {
        if (mode == Mode.PROPERTIES) {
            this.header.setTitle(R.string.catalog_properties);
        } else if (mode == Mode.DEVICE) {
            this.header.setTitle(this.item != null ? this.item.title() : "<unknown>");
        } else {
            this.header.setTitle(R.string.catalog_title);
        }

        final boolean anim = this.mode != null;
        this.views.show(mode.ordinal(), anim);
        this.mode = mode;

        // Back is disabled for a directly opened device or property view and for FILTER, which has
        // ordinal 0. LIST, with ordinal 2, reached by a search leaves back enabled.
        if (this.mode == Mode.DEVICE && this.type != null) {
            this.back.setEnabled(false);
        } else if (this.mode == Mode.PROPERTIES && this.type == CatalogEvent.Type.PROPERTIES) {
            this.back.setEnabled(false);
        } else {
            this.back.setEnabled(mode.ordinal() > 0);
        }
    }

    @Override
    public boolean dismissOnPause() {
        return false;
    }

    /**
     * The constant order equals the layer order in onCreate, and FILTER must stay first for the
     * back check in setup.
     */
    private enum Mode {
        FILTER,
        PROGRESS,
        LIST,
        DEVICE,
        GALLERY,
        PROPERTIES
    }

    /**
     * Events zum Übernehmen des Ergebnisses.
     */
    public interface Listener {
        /**
         * Event zum Übernehmen einer Ausstattung.
         *
         * @param item Verweis auf die Ausstattung
         */
        void onCatalogDeviceSelected(final CatalogItem item);

        /**
         * Event zum Anlegen einer neuen Ausstattung.
         */
        void onCreateNewDevice();
    }

    /**
     * Basis für die untergeordneten Ansichten.
     */
    public static class SubView extends Layer {
        public SubView(final CatalogDialog parent) {
            super(parent);
        }

        /**
         * The cast holds because the constructor only accepts a CatalogDialog.
         */
        protected CatalogDialog getDialog() {
            return (CatalogDialog) this.parent;
        }
    }
}
