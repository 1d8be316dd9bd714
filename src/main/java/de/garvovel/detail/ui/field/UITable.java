/*
 * Shows table data as a vertical stack of horizontal rows of weighted text cells, with an optional
 * header row built once at creation. Each context update recycles views rather than rebuilding
 * them. All children are hidden, then hidden rows and cells are made visible again in order and
 * refilled, and new ones are created only when none are left to reuse. A placeholder text view is
 * either shown instead of rows or added below them. Clicks on that view or on cells tagged with
 * `CellData` are passed to `UITableController`, and enabling is pushed down to every text view.
 */
package de.garvovel.detail.ui.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CTable;
import de.garvovel.detail.control.UITableController;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.work.data.data.MSMTableData;

import java.util.List;

/**
 * Table as a list of cells and values. Represents layout of table columns.
 */
public class UITable extends UIField implements View.OnClickListener {

    /**
     * The field's context cast to a table context, which every update reads from.
     */
    private final CTable context;

    // Layout

    private LinearLayout vertical;
    /**
     * Created on first use and kept. It is removed from and re-added to the vertical layout on
     * every update.
     */
    private TextView placeholder;
    /**
     * Whether onCreate added a header row as child 0.
     */
    private boolean hasHeader;

    //
    // Initialization

    public UITable(UISection section, CField field) {
        super(section, field);
        // The cast assumes the field passed in is a table context; any other type fails here with
        // a ClassCastException.
        context = (CTable) field;
    }

    //
    // Behavior

    public void applyContextAndUpdateStatus() {

        // The context is applied before the status update, and listeners are notified last, once
        // the views reflect the new data.
        applyContext();
        updateStatus();
        notifyContextChanged();
    }

    public String getSource() {
        return context.field.getSource();
    }

    @Override
    public void onClick(View view) {

        // When the field is disabled, no click reaches the controller, even if a cell view is
        // still clickable.
        if (!isEnabled()) {
            return;
        }

        if (view == placeholder) {
            UITableController.onTablePlaceholderClick(this);
        } else if (view.getTag() instanceof CellData) {
            UITableController.onTableCellClick(this, (CellData) view.getTag());
        }
    }

    ///
    // Events

    @Override
    public CTable getContext() {
        return context;
    }

    @Override
    protected void onCreate(Base base) {

        // Initialize layout.
        setContentView(vertical = base.vertical(RID.UI_ITEM_LAYOUT));

        // Check initial data.
        if (context.getData() == null) {
            // With no data at creation there is no header row, and `hasHeader` stays false for the
            // life of the view.
            return;
        }

        final MSMTableData.Column[] headers = context.getData().header;

        // The header row, when present, is always child 0, and the row-reuse and header-show code
        // rely on that position.
        if (headers != null && headers.length != 0) {

            final BaseLinearLayout row = base.horizontal(UI.MATCH_WRAP);
            vertical.addView(row);
            hasHeader = true;

            for (MSMTableData.Column column : headers) {
                final TextView cell = base.text(UI.MATCH, TID.DETAIL_TABLE_COLUMN);
                cell.setBackground(new UITableDrawable(true));
                cell.setText(column.value);
                UI.weight(cell, 1.0f);
                row.addView(cell);
            }
        }
    }

    @Override
    protected void onApplyContext() {

        // Initialize variables.
        hideAllVerticalViews();

        final MSMTableData data = context.getData();
        if (data == null) {
            return;
        }
        final List<MSMTableData.Value> values = data.values;

        // Rows are filled only when values exist; otherwise the placeholder text is shown, or,
        // when there is none, just the header.
        if (!values.isEmpty()) {

            // Show the table header
            showTableHeader();

            // Set the data
            for (MSMTableData.Value value : values) {

                // Values with no cells are skipped and consume no row.
                if (value.row == null || value.row.length <= 0) {
                    continue;
                }

                // Create a new table row
                final LinearLayout row = acquireRowLayout();

                // Add a table cell for each header
                for (int i = 0; i < value.row.length; i++) {

                    // Get header and cell data
                    final MSMTableData.Column column = data.getHeader(i);
                    // Cells are laid out by their index in the value's row. `getHeader` supplies
                    // the matching column, and a missing column leaves the cell non-clickable.
                    final MSMTableData.Cell cell = value.row[i];

                    // Create the table cell view
                    final TextView cellView = acquireTextView(row);
                    cellView.setText(cell.value);

                    // Check if the column supports click events
                    if (column != null && column.cellsClickable) {

                        // Add cell data to tag
                        cellView.setOnClickListener(this);
                        cellView.setClickable(true);
                        final CellData cellData;

                        // The existing `CellData` tag on a recycled cell view is reused and
                        // overwritten, so one instance per view carries the current cell.
                        if (cellView.getTag() instanceof CellData) {
                            cellData = (CellData) cellView.getTag();
                        } else {
                            cellData = new CellData();
                            cellView.setTag(cellData);
                        }

                        cellData.data = data;
                        cellData.column = column;
                        cellData.value = value;
                        cellData.cell = cell;
                    } else {
                        // Remove cell data
                        cellView.setOnClickListener(null);
                        // Listener and clickable flag are cleared because a recycled view may have
                        // belonged to a clickable column before.
                        cellView.setClickable(false);
                    }

                    // The cell's own color string takes precedence; when it cannot be parsed, the
                    // default cell text color is used.
                    cellView.setTextColor(Util.parseColor(cell.color, TID.DETAIL_TABLE_CELL.color()));
                }
            }

            // Set text
            final String text = data.getText();

            // Extra table text, when valid, appears as the placeholder view below the rows.
            if (Util.valid(text)) {
                setupPlaceholderView(text, data.isTextClickable());
            }
        } else {

            // Show the placeholder
            final String placeholder = data.getPlaceholder();

            if (Util.valid(placeholder)) {
                setupPlaceholderView(placeholder, data.isPlaceholderClickable());
            } else {
                showTableHeader();
            }
        }

        // Padding is applied last, after every row for this update has been made visible or
        // created.
        applyTablePadding();
    }

    @Override
    protected void onUpdateEnabled(boolean enabled) {

        if (placeholder != null) {
            placeholder.setEnabled(enabled);
        }

        if (vertical != null) {
            // Walks the whole row tree so each cell and header text view follows the field's
            // enabled state.
            enable(vertical, enabled);
        }
    }

    //
    // Updates

    private void showTableHeader() {

        // Child 0 is the header row when one was created.
        if (hasHeader && vertical.getChildCount() > 0) {
            // The child-count check keeps this safe when the header flag is set but no child
            // exists.
            vertical.getChildAt(0).setVisibility(View.VISIBLE);
        }
    }

    private void setupPlaceholderView(String value, boolean clickable) {

        // Create and save the view
        if (placeholder == null) {

            // The placeholder gets a top margin from the item spacing and a background that styles
            // it like a detail item.
            final UIRect rect = new UIRect(-1, -2);
            rect.t = VID.DETAIL_ITEM_Y;

            placeholder = base().text(rect, TID.DETAIL_BUTTON_TITLE);
            placeholder.setBackground(RES.DETAIL_ITEM.drawable());
        }

        // The listener is set or cleared on each call, because the same view serves both clickable
        // and plain text.
        placeholder.setOnClickListener(clickable ? this : null);
        placeholder.setClickable(clickable);

        // Show the view
        placeholder.setText(value);
        placeholder.setVisibility(View.VISIBLE);

        // Add the view
        vertical.addView(placeholder);
    }

    // Layout helpers

    private void hideAllVerticalViews() {

        // Rows are hidden rather than removed, so earlier rows stay available for reuse. The
        // placeholder is detached because it is added again each time it is shown, and adding a
        // view that already has a parent throws.
        hideAllViews(vertical);

        if (placeholder != null) {
            vertical.removeView(placeholder);
        }
    }

    private void applyTablePadding() {

        final int pad = UI.scale(6);

        // Rows get a neutral background and side padding. Top or bottom padding is dropped where
        // the neighbour is also a row, so stacked rows join. For header, row, row, the header has
        // top padding only, the middle row none, and the last row bottom padding only.
        for (int i = 0; i < vertical.getChildCount(); i++) {

            final View row = vertical.getChildAt(i);

            if (row instanceof LinearLayout) {
                row.setBackgroundColor(RES.NEUTRAL.color());

                final int top = isLinearLayout(vertical, i - 1) ? 0 : pad;
                final int bottom = isLinearLayout(vertical, i + 1) ? 0 : pad;
                row.setPadding(pad, top, pad, bottom);
            }
        }
    }

    private LinearLayout acquireRowLayout() {

        // Skips index 0 when it holds the header row.
        for (int i = hasHeader ? 1 : 0; i < vertical.getChildCount(); i++) {
            final View child = vertical.getChildAt(i);

            if (child.getVisibility() == View.GONE && child instanceof LinearLayout) {

                child.setVisibility(View.VISIBLE);
                final LinearLayout layout = (LinearLayout) child;
                // A reused row has its cells hidden, so `acquireTextView` refills them from the
                // first cell onward.
                hideAllViews(layout);

                return layout;
            }
        }

        // New rows are appended, so the number of rows grows to the largest count ever needed and
        // never shrinks.
        final BaseLinearLayout layout = base().horizontal(UI.MATCH_WRAP);
        vertical.addView(layout);

        return layout;
    }

    private void hideAllViews(LinearLayout layout) {

        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private TextView acquireTextView(LinearLayout layout) {

        for (int i = 0; i < layout.getChildCount(); i++) {
            final View view = layout.getChildAt(i);

            // The first hidden text view in the row is reused; since cells are taken in order, a
            // row's cells keep their column positions.
            if (view.getVisibility() == View.GONE && view instanceof TextView) {
                view.setVisibility(View.VISIBLE);
                return (TextView) view;
            }
        }

        final TextView view = base().text(UI.MATCH, TID.DETAIL_TABLE_CELL);
        // A new cell gets a pressable, non-header background and an equal weight, so all cells in
        // a row share the width evenly.
        view.setBackground(new UITableDrawable(false));
        layout.addView(view);

        UI.weight(view, 1.0f);

        return view;
    }

    //
    // Static Helpers

    private static void enable(View view, boolean enabled) {

        // Only text views are toggled; group views are just walked through and keep their own
        // enabled state.
        if (view instanceof TextView) {
            view.setEnabled(enabled);
        } else if (view instanceof ViewGroup) {

            final ViewGroup group = (ViewGroup) view;

            for (int i = 0; i < group.getChildCount(); i++) {
                enable(group.getChildAt(i), enabled);
            }
        }
    }

    private static boolean isLinearLayout(ViewGroup group, int i) {
        // Out-of-range indexes count as "not a row", so the first and last children get the outer
        // padding.
        return i >= 0 && i < group.getChildCount() && group.getChildAt(i) instanceof LinearLayout;
    }

    //
    // Type

    public static class CellData {

        public MSMTableData data;
        public MSMTableData.Column column;
        public MSMTableData.Value value;
        public MSMTableData.Cell cell;
    }
}
