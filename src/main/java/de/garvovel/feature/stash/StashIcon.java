/*
 * Stash icons drawn as vector paths: a hexagonal box outline and a rounded case with a handle,
 * each with an add variant that overlays the shared plus icon. setup gives kit icons bounds of the
 * full size by params.even(0.8f) and squares the others through applySize. draw then dispatches to
 * drawBox or drawKit by constant.
 */
package de.garvovel.feature.stash;

import android.graphics.Paint;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;

public enum StashIcon implements IconID {

    BOX, KIT, ADD_BOX, ADD_KIT;

    /**
     * Stroke width as a fraction of the icon size, converted to pixels through params.even.
     */
    private static final float STROKE_SCALE = 0.045f;

    @Override
    public void setup(Params params) {
        if (this == KIT || this == ADD_KIT) {
            params.setBounds(params.size, params.even(0.8f));
        } else {
            params.applySize();
        }
    }

    @Override
    public void draw(Painter painter, Params params) {
        if (this == KIT || this == ADD_KIT) {
            drawKit(painter, params);
        } else {
            drawBox(painter, params);
        }
    }

    /*#########################
     ###### private draw ######
     #########################*/

    private void drawBox(Painter painter, Params params) {
        int stroke = params.even(STROKE_SCALE);

        int cx = params.cx();
        int cy = params.cy();
        // offY is a quarter of the size minus half the stroke, and offX is twice that; if
        // scale(0.25f) is 24 and the stroke is 4, offY is 22 and offX is 44.
        int offY = params.scale(0.25f) - stroke / 2;
        int offX = offY * 2;

        painter.stroke(stroke, Paint.Cap.BUTT);

        PathPainter path = painter.path();
        path.begin();
        // The vertices run top-left, top, top-right, bottom-right, bottom and bottom-left, with
        // the top and bottom points offX from the centre.
        path.move(cx - offX, cy - offY);
        path.line(cx, cy - offX);
        path.line(cx + offX, cy - offY);
        path.line(cx + offX, cy + offY);
        path.line(cx, cy + offX);
        path.line(cx - offX, cy + offY);
        path.close();
        // Only the plain box gets the lines from the centre to three corners and the line across
        // the top face.
        if (this == BOX) {
            path.line(cx, cy, cx - offX, cy - offY);
            path.line(cx, cy, cx + offX, cy - offY);
            path.line(cx, cy, cx, cy + offX);
            path.line(cx - offX / 2, cy - offY / 2, cx + offX / 2, cy - offX + offY / 2);
        }
        path.draw();

        if (this == ADD_BOX) {
            // The add variant's plus is centred on the whole icon bounds.
            drawPlus(painter, params, params.x, params.y, params.w, params.h);
        }
    }

    private void drawKit(Painter painter, Params params) {
        int stroke = params.even(STROKE_SCALE);

        // Corner arcs are placed diff in from each edge, with an arc size of two strokes; a stroke
        // of 4 gives diff 10 and size 8.
        int diff = stroke * 2 + stroke / 2;
        int size = stroke * 2;

        int w = params.w - 2;
        // The case body sits at the bottom and takes about 65% of the height, leaving the space
        // above it for the handle.
        int h = params.round(0.65f) - 1;
        int y = params.h - h;
        int x = 1;

        int hW = params.even(0.5f);
        // The handle is half the width and centred; for example, a width of 96 and an hW of 48
        // give an hX of 24.
        int hX = (params.w - hW) / 2;

        float rS = stroke;
        int rD = stroke / 2;

        painter.stroke(stroke, Paint.Cap.BUTT);

        PathPainter path = painter.path();
        path.begin();
        path.arc(x + diff, y + diff, size, 180, 90);
        path.arc(x - diff + w, y + diff, size, 270, 90);
        path.arc(x - diff + w, y - diff + h, size, 0, 90);
        path.arc(x + diff, y - diff + h, size, 90, 90);
        path.close();
        path.draw();

        if (this == KIT) {
            // The plain kit gets two round-capped vertical straps, inset o from the sides and s
            // from the top and bottom of the body.
            int o = params.round(0.18f);
            int s = params.scale(0.16f);

            path.begin();
            painter.stroke(rS, Paint.Cap.ROUND);
            path.line(x + o, y + s, x + o, y + h - s);
            path.line(x - o + w, y + s, x - o + w, y + h - s);
            path.draw();
        }

        // handle on top of the case
        path.begin();
        path.move(hX + rD, y);
        path.arc(hX + diff, x + diff, size, 180, 90);
        path.arc(hX - diff + hW, x + diff, size, 270, 90);
        path.line(hX - rD + hW, y);
        path.draw();

        if (this == ADD_KIT) {
            // Unlike ADD_BOX, the plus is centred on the case body rather than on the whole icon.
            drawPlus(painter, params, x, y, w, h);
        }
    }

    private void drawPlus(Painter painter, Params params, int x, int y, int w, int h) {
        // A fresh Params gives the plus its own size, 0.32 of this icon's size, before it is
        // centred in the given rectangle.
        Params local = new Params();
        local.size = params.round(0.32f);
        BaseIcon.PLUS.setup(local);
        local.x = x + (w - local.w) / 2;
        local.y = y + (h - local.h) / 2;

        // Switches the painter to fill before drawing the plus, since the outlines above were
        // drawn as strokes.
        painter.fill();
        BaseIcon.PLUS.draw(painter, local);
    }
}
