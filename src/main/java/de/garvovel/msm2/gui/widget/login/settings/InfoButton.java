/*
 * Draws a round button entirely in code: a neutral circle that turns to the pressed colour while
 * held, with an accent "!" in its centre. create gives it a square of 140 scaled units, bottom
 * gravity, and left and bottom offsets of 48 scaled units.
 */
package de.garvovel.msm2.gui.widget.login.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;

public class InfoButton extends View {
    private InfoButton(Context context) {
        super(context);
    }

    public static InfoButton create(Context context) {
        UIRect layout = new UIRect(UI.scale(140));
        layout.gravity = Gravity.BOTTOM;
        layout.l = UI.scale(48);
        layout.b = UI.scale(48);
        return UI.setup(new InfoButton(context), layout);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The redraw is forced on every call, so the circle switches colour as soon as the press
        // state changes.
        super.setPressed(pressed);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The size comes from the smaller side times 0.46, so the circle fits a view that is not
        // square. Both the circle and the text share the centre point at half the width and half
        // the height.
        int size = UIMath.round(UIMath.min(width, height), .46f);
        int x = UIMath.round(width, .5f);
        int y = UIMath.round(height, .5f);

        Painter painter = Painter.getInstance(canvas);
        painter.color(isPressed() ? RES.NEUTRAL_PRESSED : RES.NEUTRAL);
        painter.shape().circle(x, y, size);

        painter.color(RES.ACCENT);
        painter.font(FID.MEDIUM);
        painter.textSize(UI.scale(76));
        painter.gravity(Gravity.CENTER);
        painter.text().centred("!", x, y);
    }
}
