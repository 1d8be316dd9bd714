/*
 * Horizontal bar of three icon buttons, previous, menu and next, for moving between the groups of
 * a UIScenario. update decides each button's Action from the visible groups and the mode and
 * stores it as the view's tag; onClick and performAction read that tag back, forwarding close,
 * previous and next to the parent UIFragment and opening a page-selection popup for MENU. The
 * popup's choice returns through onEntrySelected as a group index. The scenario field is set only
 * by update, so until a scenario is passed, menu clicks and popup selections do nothing.
 */
package de.garvovel.detail.ui;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.detail.context.CMode;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;

import java.util.ArrayList;
import java.util.List;

public class UINavigation extends Layer implements OnClickListener, SelectPopup.Listener {

    public static int             getPrevVisibleGroup(final UIScenario scenario) {
      if (scenario != null) {
        // Scans backwards from the entry before the current one; with visibility [yes, no,
        // current] at index 2 it checks 1, skips it, and returns 0, or -1 when nothing earlier is
        // visible.
        for (int i = scenario.getGroupIndex()-1; i >= 0; i--) {
          if (scenario.groups.get(i).isVisible()) {
            return i;
          }
        }
      }
      return -1;
    }

    public static int             getNextVisibleGroup(final UIScenario scenario) {
      // no scenario, no navigation
      if (scenario != null) {
        final int active = scenario.getGroupIndex();
        // can't show next
        for (int i = active+1; i < scenario.groups.size(); i++) {
          if (scenario.groups.get(i).isVisible()) {
            return i;
          }
        }
      }
      return -1;
    }

    public enum                   Action {
      CLOSE, PREV, MENU, NEXT, APPLY,
    }

    private final IconView        prev;
    private final IconView        menu;
    private final IconView        next;

    private UIScenario            scenario;
    private final List<UIGroup>   visible = new ArrayList<>();
    private final CMode           mode;


    public UINavigation(final Parent parent, final CMode mode) {
      super(parent, Layer.Type.HORIZONTAL, RID.UI_NAVIGATION);
      // store mode
      this.mode = mode;
      // initialize
      this.prev = this.icon(this, Gravity.START);
      this.menu = this.icon(this, Gravity.CENTER_HORIZONTAL);
      this.next = this.icon(this, Gravity.END);
      this.attach();
      // Starting with no scenario disables all three buttons, and with hideEmptyNavigation the
      // layer is detached again right after attach.
      this.update(null);
    }


    public void                   performAction(final Action action) {
      final ViewGroup region = this.layout();
      if (region != null) {
        for (int i = 0; i < region.getChildCount(); i++) {
          final View child = region.getChildAt(i);
          // Only enabled, visible children whose tag matches are clicked, so a programmatic action
          // goes through onClick just like a tap; the loop does not stop at the first match.
          if (child.getTag() == action && child.isEnabled() && child.getVisibility() == View.VISIBLE) {
            child.performClick();
          }
        }
      }
    }

    @Override
    public void                   onClick(final View v) {
      // ignore
      if (!(v.getTag() instanceof Action)) return;
      // ok process
      final Action action = (Action)v.getTag();
      // on close/prev/next
      if (action != Action.MENU) {
        ((UIFragment)this.parent).onNavigationAction(action);
      }
      // on menu
      else if (this.scenario != null) {
        // The list is rebuilt from current visibility rather than reused from the last update.
        getVisibleGroups(this.scenario, this.visible);
        if (!this.visible.isEmpty()) {
          final SelectPopup popup = this.activity().windows.getPopup();
          popup.setListener(this);
          popup.setOptions(this.visible);
          // Entries are UIGroups, whose getText supplies the group title shown in the popup.
          popup.setHighlight(this.scenario.getCurrentGroup());
          popup.setTitle(R.string.ui_navigation_select_page);
          popup.useDim(true);
          popup.show();
        }
      }
    }

    @Override
    public void                   onEntrySelected(SelectEntry selected, int index) {
      if (selected instanceof UIGroup && this.scenario != null) {
        ((UIFragment)this.parent).onPageSelected(this.scenario.getGroupIndex((UIGroup)selected));
      }
    }


    protected void                update(final UIScenario scenario) {
      this.scenario = scenario;
      // update both
      if (scenario != null) {
        if (scenario.isSummary()) {
          // A summary page offers only the close button, if allowed, and disables next and menu.
          this.setAction(this.prev, this.getCloseAction(scenario));
          this.setAction(this.next, null);
          this.setAction(this.menu, null);
        }
        else {
          // Example: groups A visible, B current, C hidden gives hasPrev true and hasNext false,
          // so prev shows PREV and next is disabled.
          final boolean hasPrev = getPrevVisibleGroup(this.scenario) != -1;
          final boolean hasNext = getNextVisibleGroup(this.scenario) != -1;
          // set buttons if we have a previous/next
          this.setAction(this.prev, hasPrev ? Action.PREV : this.getCloseAction(scenario));
          this.setAction(this.next, hasNext ? Action.NEXT : null);
          // show menu button if more than one group is visible
          getVisibleGroups(this.scenario, this.visible);
          // The current group counts here when it is itself visible, so one visible group other
          // than the current one is not enough unless the current group is visible too.
          if (this.visible.size() > 1) {
            this.setAction(this.menu, Action.MENU);
          } else {
            this.setAction(this.menu, null);
          }
        }
      }

      // no/inactive
      else {
        this.setAction(this.prev, null);
        this.setAction(this.next, null);
        this.setAction(this.menu, null);
      }

      // if configured, hide empty layer
      if (this.mode.hideEmptyNavigation()) {
        // all actions hidden?
        if (!isVisible(this.prev) && !isVisible(this.menu) && !isVisible(this.next)) {
          this.detach();
        }
        // at least one visible
        else {
          this.attach();
        }
      }
    }


    private Action                getCloseAction(final UIScenario scenario) {
      // Close is offered only when the mode allows it or the scenario is a sub-scenario; a null
      // result disables the button.
      return (this.mode.allowCloseNavigation() || scenario.context.isSub()) ? Action.CLOSE : null;
    }

    private IconView              icon(final Base parent, final int gravity) {
      // create base structure
      final IconView icon  = IconView.create(parent, UI.MATCH);
      final int padding    = UI.scale(108);
      icon.setIconGravity  (gravity | Gravity.CENTER_VERTICAL);
      icon.setIconColor    (RES.UI_NAVIGATION_TEXT);
      icon.setPadding      (padding, 0, padding, 0);
      icon.setOnClickListener(this);
      icon.setIconScale    (0.4f);
      // and attach
      this.addView(icon);
      UI.background (icon, RES.UI_NAVIGATION_BUTTON);
      UI.weight     (icon, 1f);
      // done
      return icon;
    }

    private static boolean        isVisible(View view) {
      // setAction only toggles enabled, so here the enabled state normally decides.
      return view.getVisibility() == View.VISIBLE && view.isEnabled();
    }

    private static void           getVisibleGroups(final UIScenario scenario, final List<UIGroup> results) {
      // cleanup target
      results.clear();
      // scan for groups that are currently visible
      if (scenario != null) {
        for (final UIGroup group : scenario.groups) {
          if (group.isVisible()) {
            results.add(group);
          }
        }
      }
    }

    private static void           setAction(final IconView view, final Action action) {
      final IconID  iconID  = getIconID(action);
      // apply values to icon
      view.setTag (action);
      view.setIcon(iconID);
      view.setEnabled(iconID != null);
    }

    private static IconID         getIconID(final Action action) {
      if (action != null) {
        switch (action) {
          case CLOSE: return BaseIcon.CHEVRON_LL;
          case PREV : return BaseIcon.CHEVRON_L;
          case MENU : return BaseIcon.MENU;
          case NEXT : return BaseIcon.CHEVRON_R;
          case APPLY: return BaseIcon.CHECK;
        }
      }
      return null;
    }

  }
