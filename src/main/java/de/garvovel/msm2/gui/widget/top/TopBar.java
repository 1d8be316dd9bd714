/*
 * Builds an app bar layer that holds a title text view, the icon buttons listed by a TopBarSetup,
 * and an optional search layer. Each button carries its Action as its view tag, so one shared
 * click handler can tell the Listener which action was pressed. The title stays hidden until valid
 * text is set. The search layer is created along with the bar, but it only appears when
 * startSearch is called, and closeSearch removes it again.
 */
package de.garvovel.msm2.gui.widget.top;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.controller.TestController;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class TopBar extends Layer implements View.OnClickListener {

    /**
     * Receives button clicks, and is also handed to the search layer for its search events.
     */
    private final Listener listener;
    private final TextView title;
    private final TopBarSearch search;

    // --------------------------------------------------------------------------------

    public TopBar(final Parent parent, final TopBarSetup setup, final Listener listener, final boolean search) {
        super(parent, Type.FRAME, RID.APP_BAR);
        this.listener = listener;

        this.title = text(RID.BAR_TITLE, TID.BAR_TITLE, 0);
        this.title.setEllipsize(TextUtils.TruncateAt.END);
        // Starts hidden so that no empty text shows before setTitle gets valid text.
        this.title.setVisibility(View.INVISIBLE);
        this.title.setOnClickListener(TopBar::onTitleClick);
        addView(title);

        // With a null setup the title stays hidden and is centered.
        if (setup != null) setTitle(setup.title);
        // The title is centered when the setup has no actions or is one of the two setups listed
        // in centerTitle. Otherwise it aligns to the start.
        if (setup == null || setup.centerTitle()) {
            this.title.setGravity(Gravity.CENTER);
        } else {
            this.title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        if (setup != null && setup.actions != null) {
            // The loop index, not a count of non-null entries, picks each slot. A null entry
            // leaves its slot empty, and later buttons keep their positions.
            for (int i = 0; i < setup.actions.length; i++) {
                if (setup.actions[i] == null) continue;
                final IconView button = IconView.create(this, makeIconRect(i));
                addView(button);
                button.setIconColor(RES.BAR_BUTTON);
                button.setIconScale(setup.actions[i].scale);
                button.setIcon(setup.actions[i].id);
                button.setOnClickListener(this);
                // onClick reads this tag back to find which Action was pressed.
                button.setTag(setup.actions[i]);
            }
        }

        // The search layer is built here but not attached; TopBarSearch.start attaches it on
        // demand.
        if (search) this.search = new TopBarSearch(this, this.listener); else this.search = null;
        attach();
    }

    private static void onTitleClick(View view) {
        TestController.onTopBarTitleClick();
    }

    // --------------------------------------------------------------------------------

    public static int barHeight() {
        return VID.BAR_HEIGHT;
    }

    /**
     * The icon slot width is the bar height scaled by 0.85 and rounded by UIMath.
     */
    public static int iconWidth() {
        return UIMath.round(barHeight(), 0.85f);
    }

    /**
     * Slot 0 keeps the rect's default gravity, and slot 1 is pinned to the end edge. A slot n
     * above 1 is also at the end but is offset by (n - 1) icon widths on the right. For example,
     * slot 3 gets r = 2 * width, which places it left of slots 1 and 2.
     */
    public static UIRect makeIconRect(final int index) {
        final int width = iconWidth();
        final int height = barHeight();
        final UIRect rect = new UIRect(width, height);
        if (index > 0) {
            rect.gravity = Gravity.END;
            if (index > 1) {
                rect.r = width * (index - 1);
            }
        }
        return rect;
    }

    // --------------------------------------------------------------------------------

    public void setTitle(int id) {
        setTitle(Util.string(id));
    }

    /**
     * Util.valid decides whether the text counts. A rejected text clears the title and hides it
     * again.
     */
    public void setTitle(String text) {
        if (Util.valid(text)) {
            title.setText(text);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setText(null);
            title.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when the bar was built without search.
     */
    public void startSearch(String text) {
        if (this.search != null) this.search.start(text);
    }

    public void closeSearch() {
        if (this.search != null) this.search.close();
    }

    // --------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Only views tagged with an Action, which are the setup buttons, get reported; any other
        // view sent here is ignored.
        if (v.getTag() instanceof Action) {
            this.listener.onTopBarButtonClick(
                    (IconView) v,
                    (Action) v.getTag()
            );
        }
    }

    // --------------------------------------------------------------------------------

    public interface Listener {
        void onTopBarButtonClick(final IconView view, final Action action);

        void onSearchStarted();

        void onSearchClosed();

        void onSearchTyped(final String text);
    }

    public enum Action {
        /**
         * Each action pairs an icon with the scale that setIconScale applies when its button is
         * built.
         */
        MENU(BaseIcon.MENU, 0.36f), SEARCH(BaseIcon.SEARCH, 0.36f), EDIT(BaseIcon.ELLIPSES, 0.38f), BACK(BaseIcon.CHEVRON_L, 0.34f), APPLY(BaseIcon.CHECK, 0.34f), PLUS(BaseIcon.PLUS, 0.34f), SUN(BaseIcon.SUN, 0.42f);
        public final IconID id;
        public final float scale;

        Action(IconID id, float scale) {
            this.id = id;
            this.scale = scale;
        }
    }

    // --------------------------------------------------------------------------------
}
