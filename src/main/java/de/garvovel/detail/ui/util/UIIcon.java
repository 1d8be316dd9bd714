/*
 * Draws each icon constant with the Painter API in two steps: setup turns params.size into the
 * icon's bounds, and draw paints inside them using the position, size and center in params.
 * VOICE_CIRCLE shows the order the code needs: it runs VOICE.setup on a fresh Params before
 * VOICE.draw. PHONE_PLUS likewise reuses PHONE and the PLUS icon from BaseIcon. Colors are either
 * fixed constants or the painter's foreground and background.
 */
package de.garvovel.detail.ui.util;

import android.graphics.Color;
import android.graphics.Paint;

import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.VectorIcon;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;
import de.garvovel.base.gui.widget.paint.ShapePainter;

public enum UIIcon implements IconID
{
    BARCODE,
    BELVOFEN,
    TARGET,
    VOICE,
    VOICE_CIRCLE,
    TRASH_CAN,
    PHONE,
    PHONE_PLUS,
    BLUETOOTH;

    /**
     * Also set before drawing the VOICE body and the plus sign of PHONE_PLUS.
     */
    private static final int BARCODE_COLOR = Color.rgb(0, 120, 190);
    private static final int BELVOFEN_COLOR_1 = Color.rgb(71, 64, 60);
    private static final int BELVOFEN_COLOR_2 = Color.rgb(193, 221, 78);

    /**
     * Loaded once with the enum; PHONE checks it for null and draws a plain rectangle instead.
     */
    private static final VectorIcon PHONE_SVG = VectorIcon.fromAssets("svg/phone.svg");

    @Override
    public void setup(Params params) {
        // The bounds equal the width that draw computes, five gaps plus two sizes: a gap of 2 and
        // a size of 6 give 22 in both places.
        if (this == BARCODE) {
            int scale = params.scale(0.09090909f);

            params.setBounds(
              scale * 5
                + (params.scale(0.27272728f)) * 2);
        }
        else if (this == VOICE) {
            int size = params.even();

            params.setBounds(
              params.even(0.58f), size);
        }
        else if (this == TRASH_CAN) {
            // The width is six sevenths of the even size: a size of 70 gives round(70 / 7 * 6) =
            // 60 wide and 70 high.
            int size = UIMath.even(params.size);

            params.setBounds(Math.round(size / 7f * 6f), size);
        }
        else if (this == BLUETOOTH) {
            params.setBounds(params.even(1.2f), params.size);
        }
        else {
            params.applySize();
        }
    }

    @Override
    public void draw(Painter painter, Params params) {
        switch (this) {
        // Three corner squares of side corner sit at the top-left, top-right and bottom-left. With
        // gap 2 and size 6, corner is 10 and total is 22, so the squares start at 0 and 12.
        case BARCODE: {
            int gap = params.scale(0.09090909f);
            int size = params.scale(0.27272728f);
            int corner = gap + size + gap;
            int total = corner * 2 + gap;

            painter.color(BARCODE_COLOR);

            ShapePainter shape = painter.shape();

            shape.rect(0, 0, corner, corner, gap);
            shape.rect(total - corner, 0, corner, corner, gap);
            shape.rect(0, total - corner, corner, corner, gap);

            // inset centers a smaller dot in each corner square. When UIMath.isUneven flags inset,
            // it drops by one, which makes middleSize two larger. With gap 2 and size 6, inset is
            // 2 and middleSize is 2.
            int inset = (size - gap) / 2;
            if (UIMath.isUneven(inset)) inset--;

            int middleSize = size - inset * 2;
            // near and far keep the dots equally far from the outer edges: with total 22, near is
            // 4 and far is 16, so the top-right dot ends 4 short of the right edge.
            int far = total - gap - inset - middleSize;
            int near = gap + inset;
            shape.rect(near, near, middleSize, middleSize);

            // The dot at (far, far) has no corner square around it. The four dots at before and
            // after (14 and 18 in the example) sit on its diagonals and form a checker pattern.
            shape.rect(far, near, middleSize, middleSize);
            shape.rect(near, far, middleSize, middleSize);
            shape.rect(far, far, middleSize, middleSize);

            int before = far - middleSize;
            int after = far + middleSize;

            shape.rect(before, before, middleSize, middleSize);
            shape.rect(before, after, middleSize, middleSize);
            shape.rect(after, after, middleSize, middleSize);
            shape.rect(after, before, middleSize, middleSize);

            break;
        }
        // Draws one path in the first color, a smaller path in the second color, and then a center
        // dot of radius s3 in the first color.
        case BELVOFEN: {
            int s = params.scale(0.5f);
            int s1 = params.round(0.08f);
            int s2 = params.round(0.34f);
            int s3 = params.round(0.1f);
            int cx = params.cx();
            int cy = params.cy();

            painter.color(BELVOFEN_COLOR_1);

            PathPainter path = painter.path();
            path.begin();
            path.arc(cx - s + s1, cy + s - s1, s1, 90f, 90f);
            path.arc(cx, cy, s, 180f, 270f);
            path.draw();

            painter.color(BELVOFEN_COLOR_2);

            path.begin();
            path.line(cx - s2, cy + s2);
            path.arc(cx, cy, s2, 180f, 270f);
            path.draw();

            painter.color(BELVOFEN_COLOR_1);
            painter.shape().circle(cx, cy, s3);
            break;
        }
        // Each color call applies to the shapes drawn after it. The three circles therefore
        // alternate foreground, background and foreground, leaving a ring around a center dot.
        case TARGET: {
            painter.shape().circle(params.cx(), params.cy(), params.scale(0.5f));
            painter.background();

            painter.shape().circle(params.cx(), params.cy(), params.scale(0.38f));
            painter.foreground();

            painter.shape().circle(params.cx(), params.cy(), params.scale(0.15f));
            break;
        }
        case VOICE: {
            int w = params.w;
            int h = params.h;

            int bodyH = UIMath.even(h, 0.68f);
            int r = UIMath.round(w, 0.34f);
            int cx = params.cx();
            int y = params.y;

            painter.color(BARCODE_COLOR);

            PathPainter path = painter.path();

            // The upper and lower half-circles of radius r are joined in one path into a capsule
            // that runs from y to y + bodyH.
            path.begin();
            path.arc(cx, y + r, r, 180f, 180f);
            path.arc(cx, bodyH + y - r, r, 0f, 180f);
            path.draw();

            int standW = UIMath.even(w, 0.75f);
            int standH = UIMath.even(h, 0.05f);
            int bottom = y + h;

            // A bar with rounded ends lies along the bottom edge, and a stem of height stemH rises
            // from it; both are centered on cx.
            painter.color(Color.rgb(70, 100, 130));
            path.frame(cx - standW / 2, bottom - standH, standW, standH, standH / 2);

            int stemH = UIMath.round(h, 0.26f);
            int stemW = UIMath.even(h, 0.05f);
            painter.shape().rect(cx - stemW / 2, bottom - stemH, stemW, stemH);

            break;
        }
        case VOICE_CIRCLE: {
            painter.shape().circle(params.w / 2, params.h / 2, params.size / 2 - 1);

            // A separate Params leaves the caller's params untouched. The centering below reads
            // the w and h that VOICE.setup produced.
            IconID.Params p = new Params();
            p.size = params.even(0.55f);

            VOICE.setup(p);

            p.x = (params.w - p.w) / 2;
            p.y = (params.h - p.h) / 2;

            VOICE.draw(painter, p);
            break;
        }
        case TRASH_CAN: {
            int w = params.w;
            int h = params.h;

            // The width spans six units of s, and the body is five units tall, so the lid sits
            // above top. With w 60 and h 70, s is 10, r is 50 and top is 20.
            int s = w / 6;
            int r = s * 5;
            int top = h - r;
            int lidW = UIMath.even(s, 3.2f);
            int lidH = UIMath.scale(s, 1.5f);
            int lidX = (w - lidW) / 2;
            int outerR = UIMath.round(s, 0.85f);
            int innerR = UIMath.round(s, 0.15f);
            int rim = outerR - innerR;

            PathPainter path = painter.path();

            path.begin();
            path.line(lidX, top);
            path.arc(lidX + outerR, top - lidH + outerR, outerR, 180f, 90f);
            path.arc(lidX + lidW - outerR, top - lidH + outerR, outerR, 270f, 90f);
            path.line(lidX + lidW, top);
            path.draw();

            // Redrawing the lid in the background color, with innerR and inset by rim, hollows it
            // out and leaves an outline rim thick.
            painter.background();

            path.begin();
            path.line(lidX + rim, top);
            path.arc(lidX + outerR, top - lidH + outerR, innerR, 180f, 90f);
            path.arc(lidX + lidW - outerR, top - lidH + outerR, innerR, 270f, 90f);
            path.line(lidX + lidW - rim, top);
            path.draw();

            int r2 = UIMath.round(s, 0.32f);

            painter.foreground();

            // The body is a band s high with corners of radius r2. Two arcs of radius s, centered
            // at (2s, top + 4s) and (4s, top + 4s), continue it down to top + 5s, which is h.
            path.begin();
            path.line(r, top + s);
            path.arc(s * 6 - r2, top + s - r2, r2, 90f, -90f);
            path.arc(s * 6 - r2, top + r2, r2, 0f, -90f);
            path.arc(r2, top + r2, r2, 270f, -90f);
            path.arc(r2, top + s - r2, r2, 180f, -90f);
            path.line(s, top + s);
            path.arc(s * 2, top + s * 4, s, 180f, -90f);
            path.arc(s * 4, top + s * 4, s, 90f, -90f);
            path.draw();

            int slotTop = UIMath.round(s, 0.38f);
            int slotR = UIMath.round(s, 0.15f);
            int slotW = UIMath.even(s, 0.42f);
            int slotH = UIMath.scale(s, 3.34f);
            slotH -= slotTop;

            painter.background();
            // Three slots are cut in the background color, centered at 2s, 3s and 4s, which is 20,
            // 30 and 40 for s = 10.
            for (int i = 0; i < 3; i++) {
                int x = s * 2 + s * i;
                x -= slotW / 2;

                path.frame(x, top + s + slotTop, slotW, slotH, slotR);
            }

            break;
        }
        case PHONE: {
            if (PHONE_SVG != null) {
                PHONE_SVG.draw(painter, params);
            }
            else {
                painter.color(0xffFF00FF);
                painter.shape().rect(params);
            }
            break;
        }
        case PHONE_PLUS: {
            PHONE.draw(painter, params);

            painter.color(BARCODE_COLOR);

            // r keeps the phone's width and is read before PLUS.setup overwrites params. params is
            // changed in place, so the caller sees the plus icon's size and position afterwards.
            // The plus sits in the top-right corner, m from both edges.
            int r = params.w;
            int m = params.round(0.04f);

            params.size = UIMath.round(params.size, 0.32f);
            BaseIcon.PLUS.setup(params);

            params.x = r - params.w - m;
            params.y = m;

            BaseIcon.PLUS.draw(painter, params);
            break;
        }
        case BLUETOOTH: {
            int border = params.round(0.18f);
            int size1 = params.round(0.15f);
            int size2 = params.round(0.28f);
            int cx = params.cx();
            int cy = params.cy();

            painter.color(Color.rgb(0, 105, 175));
            PathPainter path = painter.path();
            // A rounded frame fills the whole bounds. The white stroke then traces the rune: a
            // diagonal up to the right, the top of the spine, down the spine, the lower-right
            // point, and a diagonal to the upper left.
            path.frame(0, 0, params.w, params.h, border);

            painter.color(Color.WHITE);
            painter.stroke(params.round(0.07f), Paint.Cap.BUTT);
            path.begin();

            path.move(cx - size1, cy + size1);
            path.line(cx + size1, cy - size1);

            path.line(cx, cy - size2);
            path.line(cx, cy + size2);

            path.line(cx + size1, cy + size1);
            path.line(cx - size1, cy - size1);
            path.draw();
            break;
        }
        }
    }
}
