package de.garvovel.base.gui.widget.menu;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.layout.type.UIRect;

/**
 * The parameters for the slide menu with different attributes and
 * backgrounds.
 */
public class SlideMenuParams {
    /**
     * The getters mutate and return these same instances, so each call overwrites what an earlier
     * caller got.
     */
    private final UIRect layout = new UIRect();
    private final UIRect content = new UIRect();
    private final UIRect shadow = new UIRect();

    /** The width of the menu. */
    private int contentWidth;
    /** The width of the shadow. */
    private int shadowWidth;
    /** The width of the opener. */
    private int openerWidth;

    /** Returns the default content width, which is even and based on 0.73. */
    public static int getDefaultContentWidth() {
        return UI.even(0.73f);
    }

    /**
     * Creates parameters for the slide menu with the given background and a
     * gradient shaded border on the right side.
     *
     * @param background
     *            The background of the menu.
     * @return parameters for the slide menu.
     */
    public static SlideMenuParams basic(UIR background) {
        SlideMenuParams params = new SlideMenuParams();
        params.contentWidth = getDefaultContentWidth();
        params.shadowWidth = UI.scale(10);
        params.openerWidth = UI.scale(35);
        params.content.background = background;
        return params;
    }

    /**
     * The hidden root is moved left by this much. Since the layout is openerWidth wider, a strip
     * of openerWidth stays on screen to drag the menu open.
     */
    protected int getAnimationWidth() {
        return contentWidth + shadowWidth;
    }

    protected UIRect getLayout() {
        layout.w = contentWidth + shadowWidth + openerWidth;
        layout.h = -1;
        return layout;
    }

    protected UIRect getContent() {
        content.w = contentWidth;
        content.h = -1;
        return content;
    }

    protected boolean hasShadow() {
        // A shadow view is created only for a positive width, so 0 disables it.
        return shadowWidth > 0;
    }

    protected UIRect getShadow() {
        // The shadow starts where the content ends, on its right side.
        shadow.l = contentWidth;
        shadow.w = shadowWidth;
        shadow.h = -1;
        return shadow;
    }
}
