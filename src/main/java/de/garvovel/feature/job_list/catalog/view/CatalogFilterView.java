/*
 * Sub view of CatalogDialog with three text inputs that starts a catalog search and offers buttons
 * to create a device and open a picture gallery. A search starts from the search button or from
 * the keyboard search action of any input; it reads all three inputs and passes them to
 * CatalogController.startSearch. The third input can also be filled by a barcode scan. setup
 * clears the inputs and stores which optional buttons are allowed. The gallery button label
 * carries the image count from CatalogContext, refreshed on setup and on every show.
 */
package de.garvovel.feature.job_list.catalog.view;

import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.group.BaseFrameLayout;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.util.UIIcon;
import de.garvovel.feature.app.barcode.BarcodeController;
import de.garvovel.feature.job_list.catalog.CatalogContext;
import de.garvovel.feature.job_list.catalog.CatalogController;
import de.garvovel.feature.job_list.catalog.CatalogDialog;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class CatalogFilterView extends CatalogDialog.SubView implements View.OnClickListener
{
    /**
     * TITLES and HINTS are indexed in step with input, one title and hint per field.
     */
    private static final int[] TITLES = {R.string.catalog_filter_title_1, R.string.catalog_filter_title_2, R.string.catalog_filter_title_3};
    private static final int[] HINTS = {R.string.catalog_filter_hint_1, R.string.catalog_filter_hint_2, R.string.catalog_filter_hint_3};
    /**
     * Inputs in the order manufacturer, category, type, the same order setInputValues fills and
     * startSearch reads.
     */
    private final EditText[] input = new EditText[3];
    private IconView barcodeIcon;
    private TextView scanButton;
    private TextView deviceButton;
    private TextView galleryButton;
    /**
     * Count last written to the gallery label; -1 makes the first update set the text even when
     * there are zero images.
     */
    private int imageCount = -1;
    private boolean canCreateDevices;
    private boolean canTakePictures;

    public CatalogFilterView(CatalogDialog dialog)
    {
        super(dialog);
    }

    /**
     * Must run after onCreate, since the inputs are created there.
     */
    public void setInputValues(String manufacturer, String category, String type)
    {
        input[0].setText(manufacturer);
        input[1].setText(category);
        input[2].setText(type);
    }

    public void performScanButtonClick()
    {
        scanButton.performClick();
    }

    /**
     * Does nothing while picture taking is off, because the button is then hidden.
     */
    public void performGalleryButtonClick()
    {
        if (galleryButton.getVisibility() == View.VISIBLE)
        {
            galleryButton.performClick();
        }
    }

    public void setup(boolean canCreateDevices, boolean canTakePictures)
    {
        // Before the layout exists the whole call is dropped, the permission flags included, so
        // onCreate applies the defaults false.
        if (hasLayout())
        {
            for (EditText edit : input)
            {
                if (edit != null)
                {
                    edit.setText(null);
                }
            }

            this.canCreateDevices = canCreateDevices;
            this.canTakePictures = canTakePictures;
            updateButtonVisibility();
            updateImageCount();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view == barcodeIcon)
        { // scan barcode
            // A scanned code replaces the text of the third input; no search is started.
            BarcodeController.scan((format, code) -> input[2].setText(code));
        }
        else if (view == scanButton)
        { // start search
            startSearch();
        }
        else if (view == deviceButton)
        { // create device
            getDialog().onCreateNewDevice();
        }
        else if (view == galleryButton)
        { // show gallery
            getDialog().showGallery();
        }
    }

    @Override
    protected void onShow(boolean show)
    {
        super.onShow(show);
        // Refreshes the gallery label on every show, because the image count can change while the
        // view is hidden.
        updateImageCount();
    }

    @Override
    protected void onCreate()
    {
        setLayout(Layer.Type.VERTICAL, UI.MATCH);
        int margin = UI.scale(48);
        // On WVGA screens the bottom padding uses the same scaled margin as the sides instead of
        // the shared window button margin.
        int bottom = !UI.isWVGA() ? VID.WINDOW_BUTTON_MARGIN_BOTTOM : margin;
        layout().setPadding(margin, 0, margin, bottom);
        layout().setBackgroundColor(Color.WHITE);
        int titleTop = UI.scale(28);

        for (int index = 0; index < input.length; index++)
        {
            TextView title = text(UI.MATCH_WRAP, TID.WINDOW_LABEL_TITLE, TITLES[index]);
            UI.margin(title, 0, titleTop, 0, 0);
            input[index] = edit(UI.MATCH_WRAP, TID.WINDOW_LABEL_INPUT, 0, HINTS[index]);
            input[index].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            input[index].setSingleLine();
            input[index].setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            input[index].setBackground(RES.LABEL_SHAPE.drawable());
            input[index].setOnEditorActionListener((v, i, e) ->
            {
                // Masking with IME_MASK_ACTION compares only the action bits; for other actions
                // false is returned so default handling goes on.
                if ((i & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH)
                {
                    startSearch();
                    return true;
                }

                return false;
            });
            addView(title);

            // Only the third input gets the barcode icon, placed over its end inside a frame.
            if (index == 2)
            { // create barcode icon
                BaseFrameLayout outer = frame(UI.MATCH_WRAP);
                outer.addView(input[index]);
                addView(outer);
                barcodeIcon = IconView.create(this, RID.WINDOW_LABEL_ICON);
                barcodeIcon.setIconGravity(Gravity.CENTER);
                barcodeIcon.setIcon(UIIcon.BARCODE);
                barcodeIcon.setOnClickListener(this);
                barcodeIcon.setIconScale(0.78f);
                UI.gravity(barcodeIcon, Gravity.END | Gravity.CENTER_VERTICAL);
                outer.addView(barcodeIcon);
            }
            else
            { // simple input view
                addView(input[index]);
            }
        }

        scanButton = createButton(this, R.string.catalog_search);
        deviceButton = createButton(this, R.string.catalog_create_device);
        // Text 0 leaves the label empty here; updateImageCount sets it when picture taking is
        // allowed.
        galleryButton = createButton(this, 0);
        // Applies the flags as stored now; a later setup updates them.
        updateButtonVisibility();
        int marginTop = UI.scale(64);
        int marginEnd = -1;
        UI.margin(deviceButton, marginEnd, marginTop, marginEnd, marginEnd);
        UI.margin(galleryButton, marginEnd, marginTop, marginEnd, marginEnd);
        addView(spacer(1));
        addView(scanButton);
        addView(deviceButton);
        addView(galleryButton);
    }

    private void startSearch()
    { // search for given values
        ((CatalogDialog) parent).hideKeyboard();
        String firstValue = input[0].getText().toString();
        String secondValue = input[1].getText().toString();
        String thirdValue = input[2].getText().toString();
        CatalogController.startSearch(getDialog(), firstValue, secondValue, thirdValue);
    }

    private void updateButtonVisibility()
    {
        setVisibility(deviceButton, canCreateDevices);
        setVisibility(galleryButton, canTakePictures);
    }

    private void updateImageCount()
    {
        // galleryButton is null before onCreate; while picture taking is off the label is left
        // unchanged.
        if (galleryButton != null && canTakePictures)
        {
            int count = CatalogContext.INSTANCE.images.size();

            // The text is rewritten only when the count has changed since the last update.
            if (imageCount != count)
            {
                imageCount = count;
                String target = Util.string(R.string.catalog_show_gallery);
                // Example: 3 images give "<label> (3)", and 0 images give the label alone.
                String count2 = count > 0 ? target + " (" + count + ")" : target;
                galleryButton.setText(count2);
            }
        }
    }

    private TextView createButton(View.OnClickListener listener, int text)
    {
        TextView button = text(RID.WINDOW_BUTTON, TID.ACCENT_BUTTON, text);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Null views are skipped; hidden views use GONE, so they take no space, and they are also
     * disabled.
     */
    private void setVisibility(View view, boolean visibility)
    {
        if (view != null)
        {
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
            view.setEnabled(visibility);
        }
    }
}
