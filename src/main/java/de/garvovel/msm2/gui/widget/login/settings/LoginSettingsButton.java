/*
 * Draws a settings button for the bottom end corner: a filled shape bounded by an elliptical arc
 * in the pressed or neutral colour, with an accent gear icon near that corner. The gear's shape is
 * set once in a shared static Gear. Each button keeps its own Painter and points it at the current
 * canvas on every draw.
 */
package de.garvovel.msm2.gui.widget.login.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.icon.prefab.Gear;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;
import de.garvovel.msm2.gui.layout.type.RES;

public class LoginSettingsButton extends View {
    /**
     * The parameters fix the gear's shape once for every instance.
     */
    private static final Gear ICON = new Gear(8, 22.5f, 10f, .18f, .1f, .5f, .8f, .13f);
    private final Painter painter = new Painter();

    private LoginSettingsButton(Context context) {
        super(context);
    }

    public static LoginSettingsButton create(BaseActivity activity) {
        UIRect rect = new UIRect(UI.scale(.42f), UI.scale(.26f));
        rect.gravity = Gravity.END | Gravity.BOTTOM;
        LoginSettingsButton button = new LoginSettingsButton(activity);
        UI.setup(button, rect);
        return button;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Skips the redraw when the state has not changed.
        if (isPressed() == pressed) return;
        super.setPressed(pressed);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        painter.setCanvas(canvas);
        painter.color(isPressed() ? RES.NEUTRAL_PRESSED : RES.NEUTRAL);
        int w = getWidth();
        int h = getHeight();
        PathPainter path = painter.path();
        // The path starts at the bottom-left corner, follows an arc of the oval spanning -w,-h
        // with size 2w by 2h, sweeping -90 degrees from the 90-degree point, then closes with a
        // line to the bottom-right corner.
        path.begin();
        path.move(0, h);
        path.oval(-w, -h, w * 2, h * 2, 90, -90);
        path.line(w, h);
        path.draw();

        // s is 0.43 of the height. The icon is drawn in an s-by-s square whose far edges meet the
        // bottom-right corner, and it is scaled to 0.6 of that square.
        int s = UIMath.scale(h, .43f);
        painter.icon().id(ICON);
        painter.color(RES.ACCENT);
        painter.gravity(Gravity.CENTER);
        painter.icon().scale(.6f);
        painter.icon().draw(w - s, h - s, s, s);
    }
}
