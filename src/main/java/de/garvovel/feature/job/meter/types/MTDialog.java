/*
 * Shows the meter types of the current week or day as a scrolling text below an MTHeader that
 * switches mode and steps between items. update rebuilds everything from an MTData. With no data
 * or no days it hides the header, and with no meters it shows the empty text. Otherwise each meter
 * becomes one line, with its count in parentheses when it is above one. MTController calls update
 * with null first and then with data, and the header calls it after each mode change or step.
 */
package de.garvovel.feature.job.meter.types;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.view.BaseTextView;
import de.garvovel.feature.FeatureDialog;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.ArrayList;
import java.util.List;

/** Dialog to display meter types per week or day based on the jobs. */
public class MTDialog extends FeatureDialog {

    /**
     * Reused for every update and cleared before it is refilled, because getMeters only appends.
     */
    private final List<MTData.Meter> meters = new ArrayList<>(16);
    private final StringBuilder builder = new StringBuilder();
    private MTHeader header;
    private BaseTextView text;

    public MTDialog(BaseActivity activity) {
        super(activity);
    }

    @Override protected boolean hasSubHeader() {
        return false;
    }

    @Override protected void onCreate(Base base, LinearLayout container) {
        setMainTitle(R.string.option_meter_types);

        container.addView(this.header = MTHeader.create(this));

        // A height of 0 with weight 1 lets the text take the space left below the header in the
        // container.
        UIRect rect = new UIRect(-1, 0); rect.weight = 1;
        this.text = BaseTextView.create(getContext(), rect, TID.WINDOW_INFO);
        this.text.enableVerticalScrolling();
        UI.gravity(this.text, Gravity.CENTER); UI.padding(this.text, UI.scale(34));
        container.addView(this.text);
    }

    /** Updates all elements of the dialog. */
    protected void update(MTData data) {
        // The header updates first so its arrow states match the new data before the text is
        // rebuilt.
        this.header.update(data);
        this.meters.clear();

        if (data == null || data.isEmpty()) this.header.setVisibility(View.GONE);
        else this.header.setVisibility(View.VISIBLE);

        // getCurrentItem may pick the first item lazily, so this call can set the data's current
        // item.
        MTData.Item current = data != null ? data.getCurrentItem() : null;
        if (current != null) current.getMeters(meters);

        if (meters.isEmpty()) {
            this.text.setText(R.string.mt_empty);
        } else {
            this.builder.setLength(0);

            for (MTData.Meter meter : meters) {
                if (this.builder.length() > 0) this.builder.append('\n');
                this.builder.append(meter.name);

                // For example, a type X counted 3 times reads "X (3)", while a single one reads
                // just "X".
                if (meter.count > 1) {
                    this.builder.append(" ("); this.builder.append(meter.count); this.builder.append(")");
                }
            }
            this.text.setText(this.builder);
            this.text.setScrollbarFadingEnabled(false);
        }
    }

}
