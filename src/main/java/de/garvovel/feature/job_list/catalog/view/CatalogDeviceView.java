/*
 * Sub view of CatalogDialog that shows one catalog item in a WebView, with properties and apply
 * buttons below it. onCreate builds the views once. setup then binds an item, lets
 * CatalogFormatter load it into the WebView and shows only the buttons that apply. Button clicks
 * hand control back to the dialog.
 */
package de.garvovel.feature.job_list.catalog.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.feature.job_list.catalog.CatalogDialog;
import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMLanguage;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

public class CatalogDeviceView extends CatalogDialog.SubView
{
    private TextView props;
    private TextView apply;
    private WebView view;
    private View line;
    /**
     * Item bound by the latest setup call; the apply button passes it to the dialog.
     */
    private CatalogItem item;
    private final CatalogFormatter formatter = new CatalogFormatter();

    public CatalogDeviceView(CatalogDialog dialog)
    {
        super(dialog);
    }

    /**
     * Must run after onCreate, because it uses the views created there.
     */
    public void setup(CatalogItem item, boolean apply)
    {
        boolean props = CatalogPropertyView.hasProperties(item);
        // The separator line shows only when at least one button is visible; e.g. apply false and
        // an item without properties hide the line and both buttons.
        boolean buttons = apply || props;

        this.item = item;
        this.line.setVisibility(buttons ? View.VISIBLE : View.GONE);
        this.props.setVisibility(props ? View.VISIBLE : View.GONE);
        this.apply.setVisibility(apply ? View.VISIBLE : View.GONE);
        formatter.load(this.view, item);
    }

    public void performApplyButtonClick()
    {
        // Runs the apply listener as a tap would, with the item from the latest setup.
        apply.performClick();
    }

    @Override
    protected void onCreate()
    {
        setLayout(Layer.Type.VERTICAL, UI.MATCH);
        layout().setBackgroundColor(Color.WHITE);
        view = new WebView(activity());
        // Item content is displayed with JavaScript turned off.
        view.getSettings().setJavaScriptEnabled(false);
        view.setScrollbarFadingEnabled(false);
        MSMLanguage.update(activity());
        setup(view, UI.MATCH);
        // Weight 1 gives the WebView all the height the line and buttons leave free.
        weight(view, 1);
        UIRect params = new UIRect(RID.WINDOW_BUTTON.w, RID.WINDOW_BUTTON.h);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.background = RES.ACCENT_BUTTON_SHAPE;
        params.b = UI.scale(64);
        line = view(RID.WINDOW_LINE);
        props = text(params, TID.ACCENT_BUTTON, R.string.catalog_properties);
        apply = text(params, TID.ACCENT_BUTTON, R.string.catalog_apply);
        margin(line, 0, 0, 0, UI.scale(64));
        props.setOnClickListener(view -> getDialog().onShowProperties());
        // The lambda reads the item field at click time, so it always applies the item of the
        // latest setup.
        apply.setOnClickListener(view -> getDialog().onApplyDevice(item));
        addView(view);
        addView(line);
        addView(props);
        addView(apply);
    }
}
