/*
 * Shows a list dialog of apps, built from the package names in its IntentPickerContext, and
 * reports the package the user taps. When the content is built, getPackageInfoList turns each name
 * into an Item with an icon and a label, and IntentPickerAdapter draws those items as rows. A tap
 * looks up the Item by its position, passes its package name to the context's listener and then
 * closes the dialog. The QR-code scanner entry has no ApplicationInfo and is reported back under
 * the SCAN_QR_CODE package name.
 */
package de.garvovel.msm2.gui.widget.dialog.intent;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.base.gui.widget.group.BaseListView;
import de.garvovel.feature.job.metering.MeteringApplication;
import de.garvovel.msm2.R;

import java.util.ArrayList;
import java.util.List;

public class IntentPicker extends BaseDialog implements AdapterView.OnItemClickListener
{

    private final IntentPickerContext        context;
    /**
     * Set in onCreateContent. onItemClick reads from it, so clicks can only be handled after the
     * list has been built.
     */
    private       IntentPickerAdapter adapter;

    public IntentPicker(BaseActivity activity,
                        DialogContext context,
                        DialogListener listener)
    {
        super(activity, context, listener);
        // This cast means the dialog must be opened with an IntentPickerContext; any other
        // DialogContext throws ClassCastException here.
        this.context = (IntentPickerContext) context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id)
    {
        // Without a context or a listener the selection is dropped, but the dialog is still
        // dismissed below.
        if (this.context != null && this.context.listener != null) {
            final Item item;

            item = this.adapter.getItem(position);

            // Only the QR-code entry built in getPackageInfoList has no ApplicationInfo, so the
            // else branch reports that entry's fixed package name.
            if (item != null && item.info != null) {
                this.context.listener.onPackageSelected(item.info.packageName);
            } else {
                this.context.listener.onPackageSelected(MeteringApplication.SCAN_QR_CODE.packageName);
            }

        }

        this.dismiss();
    }

    @Override
    protected void onCreateContent(Base base,
                                   LinearLayout layout)
    {

        final BaseListView list;

        this.adapter = new IntentPickerAdapter(base, this.getPackageInfoList());

        list = this.list(UI.MATCH_WRAP);
        list.setOnItemClickListener(this);
        list.setAdapter(this.adapter);
        // Rows draw their own separator line in IntentPickerAdapter, so the list's own divider is
        // removed.
        list.setDividerHeight(0);
        list.setDivider(null);

        layout.addView(list);
    }

    private List<Item> getPackageInfoList()
    {
        final PackageManager packageManager;

        List<String> packages;
        List<Item>   items;

        ApplicationInfo info;

        packageManager = this.activity().getPackageManager();
        packages = this.context.packages;
        items = new ArrayList<>();

        // Rows follow the order of the context's package list. Names that cannot be resolved are
        // skipped, so the list can be shorter than the input, or empty if none resolve.
        for (String cur : packages) {
            if(MeteringApplication.SCAN_QR_CODE.packageName.equals(cur)) {
                items.add(new Item(null, BaseApplication.instance().getCompatDrawable(R.drawable.qr_code), MeteringApplication.SCAN_QR_CODE.manufacturer));
            } else {
                try {
                    // getApplicationInfo throws for a package that is not installed, and the catch
                    // below drops that entry.
                    info = packageManager.getApplicationInfo(cur, PackageManager.GET_META_DATA);

                    if (info != null) {
                        items.add(new Item(info, info.loadIcon(packageManager), info.loadLabel(packageManager).toString()));
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return items;
    }

    public interface Listener {

        void onPackageSelected(String pkg);
    }

    /**
     * One picker row. info is null only for the QR-code entry, whose icon is an app drawable and
     * whose name is the SCAN_QR_CODE manufacturer string.
     */
    public static class Item {

        public final ApplicationInfo info;
        public final Drawable        icon;
        public final String          name;

        public Item(ApplicationInfo info,
                    Drawable icon,
                    String name)
        {
            this.info = info;
            this.icon = icon;
            this.name = name;
        }
    }
}
