/*
 * A screen layer that lists the selected stash project's boxes and kits in a pull-to-refresh list,
 * with a fixed add-box action underneath. update() rebuilds the shared items list from
 * Stash.INSTANCE's selected project and then notifies the adapter, which holds that same list
 * instance. Taps and long presses forward the item at the tapped position to StashController.
 * Swipe gestures and startRefresh() both trigger StashController.onListRefresh(), and
 * stopRefresh() hides the spinner. update() dereferences the adapter, so it depends on onCreate()
 * having run first.
 */
package de.garvovel.feature.stash;

import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.group.BaseFrameLayout;
import de.garvovel.base.gui.widget.group.BaseListView;
import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.feature.stash.data.StashBox;
import de.garvovel.feature.stash.data.StashProject;
import de.garvovel.feature.stash.list.StashAction;
import de.garvovel.feature.stash.list.StashActionView;
import de.garvovel.feature.stash.list.StashAdapter;
import de.garvovel.feature.stash.list.StashItem;
import de.garvovel.msm2.app.MSMApplication;
import de.garvovel.msm2.gui.layout.type.RES;

import java.util.ArrayList;
import java.util.List;

public class StashOverview extends Layer {

    /**
     * Shared by reference with the adapter and changed in place, so the adapter sees every rebuild
     * without being replaced.
     */
    private final List<StashItem> items = new ArrayList<>();

    private StashAdapter adapter;

    private SwipeRefreshLayout refresh;

    public StashOverview(Parent p) {
        super(p);
    }

    public void startRefresh() {
        // A refresh starts only when the view exists, the network is available and the REST worker
        // is idle. Posting defers both the spinner and the request to the view's message queue.
        if (refresh != null && NetworkUtil.isNetworkAvailable()) {
            if (!MSMApplication.instance().getWorker(WorkType.REST).isBusy()) {
                refresh.post(() -> {
                    refresh.setRefreshing(true);
                    StashController.onListRefresh();
                });
            }
        }
    }

    public void stopRefresh() {
        if (refresh != null) {
            refresh.setRefreshing(false);
        }
    }

    @Override
    public void update() {
        // The list is cleared first, so with no selected project the list ends up empty.
        items.clear();
        StashProject project = Stash.INSTANCE.selectedProject();
        if (project != null) {
            for (StashBox box : project.boxes()) {
                // Each box appends itself and, when expanded, also its kits and its add-kit
                // action, so the list order follows the box order.
                box.populate(items);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate() {
        setLayout(Layer.Type.VERTICAL, UI.EXPAND_VERTICALLY);

        adapter = new StashAdapter(this, items);

        BaseListView listView = list(UI.MATCH);
        listView.setOnItemClickListener(this::onItemClick);
        listView.setOnItemLongClickListener(this::onItemLongClick);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);

        refresh = refresh(UI.MATCH);
        // A pull gesture calls the same controller refresh as startRefresh(), but skips the
        // network and worker checks.
        refresh.setOnRefreshListener(StashController::onListRefresh);
        refresh.addView(listView);
        UI.weight(refresh, 1f);
        addView(refresh);

        // A single add-box action is created here and captured by the click listener, so every tap
        // reports that same object.
        StashAction add = new StashAction(StashAction.Event.ADD_BOX);

        StashActionView action = StashActionView.create(this);
        action.setup(add);
        action.setOnClickListener(v -> StashController.onItemClick(add));

        BaseFrameLayout actions = frame(UI.MATCH_WRAP);
        actions.addView(action);

        // A separator strip sits between the list and the action row.
        addView(view(new UIRect(-1, UI.scale(4), RES.LIST_LINE)));
        addView(actions);
        addView(UI.navigationBarSpacer(activity));

    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the items list are ignored rather than forwarded.
        if (position >= 0 && position < items.size()) {
            StashController.onItemClick(items.get(position));
        }
    }

    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < items.size()) {
            StashController.onItemLongClick(items.get(position));
        }
        // Returns true even for ignored positions, so the long press always counts as handled.
        return true;
    }

}
