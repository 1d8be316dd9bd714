/*
 * Shows a detail panel with one spinner for choosing the WM-Bus link mode and exposes the chosen
 * mode's ID statically. Every WMBSettings view edits the same static context, so the choice
 * survives across views, and getLinkMode can be read even when no view exists.
 */
package de.garvovel.feature.job.external_device.level_meter.wmb;

import android.view.Gravity;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectOption;
import de.garvovel.feature.job.external_device.EDWindow;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.widget.dialog.detail.DetailContext;
import de.garvovel.msm2.gui.widget.dialog.detail.DetailView;

import java.util.ArrayList;
import java.util.List;

public class WMBSettings extends DetailView implements EDWindow.Subview {

    /**
     * One context is shared by all instances. getContext hands it to the detail view, and the
     * static getLinkMode reads it directly.
     */
    private static final Context CONTEXT = new Context();

    public WMBSettings(final Parent parent) {
        super(parent, null);
    }

    /**
     * Returns the selected option's ID, "T2" until the user picks another entry, or null when
     * nothing is selected.
     */
    public static String getLinkMode() {
        return CONTEXT.getLinkMode();
    }


    /**
     * INITIALIZATION
     */

    @Override
    public DetailContext getContext() {
        return CONTEXT;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        UI.gravity(layout(), Gravity.CENTER_VERTICAL);
        // Three margin sides share the scaled value h and the fourth uses the larger v.
        final int h = UI.scale(64);
        final int v = UI.scale(80);
        UI.margin(layout(), h, h, h, v);
    }


    private static class Context extends DetailContext {

        final Spinner linkMode;

        Context() {
            final List<SelectEntry> list = new ArrayList<>(4);
            list.add(new SelectOption("S2", "S2 - Stationary"));
            list.add(new SelectOption("T2", "T2 - Frequent Transmit"));
            list.add(new SelectOption("R2", "R2 - Frequent Receive"));
            list.add(new SelectOption("C2", "C2 - Compact"));
            linkMode = new Spinner(0, list);
            // Preselects the second entry, so a scan started before any user choice uses link mode
            // "T2".
            linkMode.selected = list.get(1);
            add(linkMode, R.string.wmb_link_mode);
        }

        String getLinkMode() {
            return linkMode.selected != null
                    ? linkMode.selected.getID()
                    : null;
        }

    }
}
