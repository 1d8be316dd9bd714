/*
 * Stash screen: hosts a StashOverview list and a project-selection button added to the top bar.
 * onCreate builds both, and onShow runs Stash.setup before it refreshes the button and the list
 * and starts the overview's refresh. update is the redraw entry point that StashController calls
 * after data changes. The button text is rewritten only when the selected project's id differs
 * from the one last shown.
 */
package de.garvovel.feature.stash;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.layout.type.UIText;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.stash.data.StashProject;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.activity.fragment.MSMFragment;
import de.garvovel.msm2.gui.controller.MenuController;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.SID;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.gui.widget.top.TopBar;
import de.garvovel.msm2.gui.widget.top.TopBarSetup;

public class StashFragment extends MSMFragment {

    private StashOverview overview;
    private TextView projectButton;
    /**
     * Id last written to the project button, compared against the selected project to skip
     * redundant text updates.
     */
    private long selected;

    /*#########################
     ###### constructor #######
     #########################*/

    public StashFragment(Parent parent, ID id) {
        super(parent, id);
    }

    /*#########################
     ######## overview  #######
     #########################*/

    public void stopRefreshing() {
        if (overview != null) {
            overview.stopRefresh();
        }
    }

    @Deprecated
    public void updateOverview() {
        if (overview != null) {
            overview.update();
        }
    }

    @Override
    public void update() {
        // StashController reaches this only through a fragment found by MSMUtil.getFragment, after
        // stash data has changed.
        updateProjectButton();
        overview.update();
    }

    /*#########################
      ##### overrides #######
      #########################*/

    @Override
    public void onTopBarButtonClick(IconView icon, TopBar.Action action) {
        MenuController.INSTANCE.onTopBarButtonClick(action);
    }

    @Override
    protected TopBarSetup getTopBarSetup() {
        return TopBarSetup.STASH;
    }

    @Override
    protected void onShow(boolean resume) {
        super.onShow(resume);
        // Prepares the stash data before the project button and the list read from it.
        Stash.INSTANCE.setup();
        updateProjectButton();
        overview.update();
        overview.startRefresh();
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        overview = new StashOverview(this);
        overview.show(false);

        UIRect button = new UIRect(-2);
        button.background = SID.NAV_BUTTON.drawable(RES.ACCENT_DARK_BUTTON);
        button.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        button.r = UI.scale(24);
        UIText text = new UIText(FID.MEDIUM, VID.TEXT_42, RES.NEUTRAL, Gravity.CENTER);
        text.padding(UI.scale(48), UI.scale(24));
        projectButton = text(button, text);
        // Tapping opens the project popup; choosing a different project redraws this fragment
        // through the controller.
        projectButton.setOnClickListener(StashController::onSelectProject);
        topBar.addView(projectButton);
    }

    /*#########################
      ####### project #######
      #########################*/

    private void updateProjectButton() {
        StashProject project = Stash.INSTANCE.selectedProject();
        // A null project leaves the button unchanged; the button's visibility is set only here,
        // once a project is selected.
        if (project != null && project.id() != selected) {
            selected = project.id();
            projectButton.setText(Util.string(R.string.project_prefix, project.id()));
            projectButton.setVisibility(View.VISIBLE);
        }
    }

}
