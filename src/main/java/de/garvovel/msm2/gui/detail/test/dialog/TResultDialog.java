/*
 * Shows the shared TResult log as a scrolling list with an OK button that closes the dialog. The
 * adapter is backed directly by the TResult entries list, so update only has to notify the adapter
 * and scroll to the newest row. Each row is a ResultView. Group-set rows use the darker medium
 * font and draw no icon. Test rows use the regular font and draw a check or a cross in their right
 * padding. A failed test also shows its error below its name in smaller red text.
 */
package de.garvovel.msm2.gui.detail.test.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.FeatureDialog;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class TResultDialog extends FeatureDialog {

    private static final Object  ERROR_COLOR = new ForegroundColorSpan(RES.FAILED.color());
    private static final Object  ERROR_SIZE  = new RelativeSizeSpan(0.92f);

    public TResultDialog(final BaseActivity context) {
        super(context);
        // The wide right padding leaves room for the status icon, which onDraw draws inside that
        // padding strip.
        final int l = UI.scale(64);
        final int r = UI.even(160);
        final int v = UI.scale(48);
        TID.TEST_RESULT.padding(l, v, r, v);
    }

    /**
     * Both fields are assigned in onCreate, so update needs onCreate to have run first.
     */
    private Adapter  adapter;
    private ListView view;

    @Override
    public void update() {
        // New entries land in the shared list directly, so a notify is enough to show them. The
        // selection then keeps the newest row in view.
        adapter.notifyDataSetChanged();
        if(adapter.getCount() > 0) {
            view.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    protected void onCreate(final Base base, final LinearLayout content) {
        setMainTitle(R.string.ui_test_dialog_title);

        final BaseLinearLayout vertical = base.vertical(UI.MATCH);
        // Weight 1 lets the list take the remaining height, which keeps the button below it.
        UI.weight(vertical, 1.f);
        content.addView(vertical);

        adapter = new Adapter(base);
        view = base.list(UI.MATCH_WRAP);
        view.setScrollbarFadingEnabled(false);
        view.setAdapter(adapter);
        // The built-in divider is removed because each ResultView draws its own bottom line.
        view.setDividerHeight(0);
        view.setDivider(null);
        vertical.addView(view);

        final TextView btn = base.text(RID.WINDOW_BUTTON, TID.ACCENT_BUTTON, DialogAction.OK.text);
        btn.setOnClickListener(v -> dismiss());
        UI.margin(btn, 0, VID.WINDOW_BUTTON_MARGIN_BOTTOM / 2, 0, VID.WINDOW_BUTTON_MARGIN_BOTTOM);
        UI.gravity(btn, Gravity.CENTER_HORIZONTAL);
        content.addView(btn);
    }

    @Override
    protected boolean applyMinimumHeight()  { return false; }

    @Override
    protected boolean hasSubHeader()        { return false; }

    private static class Adapter extends ArrayAdapter<TResult.Entry> {

        private final Base base;

        public Adapter(final Base base) {
            // The resource id is -1 because getView builds its rows itself and never inflates a
            // layout.
            super(base.activity(), -1, TResult.INSTANCE.entries());
            this.base = base;
        }

        @Override
        public boolean isEnabled(final int position) {
            // Rows only display results and do not react to taps.
            return false;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ResultView view;
            if(convertView != null) {
                // Every row comes from the branch below, so a recycled view is always a
                // ResultView.
                view = (ResultView)convertView;
            }
            else {
                view = new ResultView(base.activity());
                UI.setup(view, UI.MATCH_WRAP, TID.TEST_RESULT);
            }
            view.setup(getItem(position));
            return view;
        }

    }

    private static class ResultView extends TextView {

        private static final Painter PAINTER     = new Painter();

        public ResultView(final Context context) {
            super(context);
        }

        private boolean set;
        private boolean success;

        public void setup(final TResult.Entry entry) {
            // A null item leaves the recycled row showing its old content.
            if(entry == null) { return; }
            // The set flag is stored here because onDraw reads it to decide whether to draw an
            // icon.
            if((set = entry.set)) {
                UI.textColor(this, RES.TEXT_DARK);
                UI.font(this, FID.MEDIUM);
            }
            else {
                UI.textColor(this, RES.TEXT_MEDIUM);
                UI.font(this, FID.REGULAR);
            }
            if(Util.valid(entry.error)) {
                success = false;
                final SpannableString string = new SpannableString(entry.name + "\n\n" + entry.error);
                // Both spans start at the end of the name and cover the blank line and the error.
                // Example: for name "Abc" and error "x", the text has length 6 and the spans cover
                // 3 to 6.
                string.setSpan(ERROR_COLOR, entry.name.length(), string.length(), 0);
                string.setSpan(ERROR_SIZE, entry.name.length(), string.length(), 0);
                setText(string);
            }
            else {
                success = true;
                setText(entry.name);
            }
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            // pr is the right-padding strip in which the icon is centered over the full row
            // height.
            final int w = getWidth(), h = getHeight(), height = VID.LINE_HEIGHT, pr = getPaddingRight();
            final Painter p = PAINTER;
            p.setCanvas(canvas);
            if(!set){
                p.gravity(Gravity.CENTER);
                p.color(success ? RES.SUCCESS : RES.FAILED);
                p.icon().id(success ? BaseIcon.CHECK : BaseIcon.CROSS);
                p.icon().size(UI.even(48));
                p.icon().draw(w - pr, 0, pr, h);
            }
            p.color(RES.LIST_LINE);
            // The bottom line is drawn before super.onDraw, so the text is painted over it.
            p.shape().rect(0, h - height, w, height);
            super.onDraw(canvas);
        }

    }

}
