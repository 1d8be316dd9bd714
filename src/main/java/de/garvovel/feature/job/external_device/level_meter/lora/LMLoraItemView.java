/*
 * Draws one LoRa report as a fixed-height list cell: frequency and bandwidth on the left, status
 * and modulation on the right, and below them a color scale with a marker and a dBm label placed
 * by signal level. setup copies the display values out of an item, so it must run before drawing.
 * The scale bitmap is static, rendered on the first draw and shared by every instance.
 */
package de.garvovel.feature.job.external_device.level_meter.lora;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.external_device.level_meter.LMUtil;
import de.garvovel.feature.job.external_device.level_meter.wmb.WMBusItemView;
import de.garvovel.msm2.gui.layout.type.FID;

public class LMLoraItemView extends View {
    public static final int CELL_HEIGHT = UI.scale(320);

    /**
     * These are the bounds of the absolute dBm value mapped onto the scale, and values outside
     * them are clamped to the nearest end.
     */
    private static final int MIN_DBM = 30;
    private static final int MAX_DBM = 132;

    /**
     * A shared scratch rectangle that text measurement fills in onDraw.
     */
    private static final Rect RECT = new Rect();

    private String frequency;
    private String bandwidth;
    private String status;
    private String modulation;
    private int dbm;

    public LMLoraItemView(Context context){
        super(context);
    }

    public void setup(LMLoraItem item){
        this.frequency = item.getFrequency();
        this.bandwidth = item.getBandwidth();
        this.modulation = item.getModulation();
        this.status = item.getStatus();
        this.dbm = item.getDBM();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int area_w = getWidth();
        final int area_h = getHeight();
        final int info_y = area_h - WMBusItemView.SPACING;

        final Painter p = Painter.getInstance(canvas);
        p.color(Color.rgb(235, 235, 235));
        p.shape().rect(0, area_h - UI.scale(3), area_w, UI.scale(3));
        p.gravity(Gravity.START | Gravity.CENTER_VERTICAL);
        p.textSize(WMBusItemView.TEXT_SIZE_A);
        p.color(WMBusItemView.COLOR_TEXT_B);
        p.font(FID.REGULAR);
        p.text().draw(this.frequency, WMBusItemView.MARGIN, UIMath.scale(info_y, 0.2f));
        p.text().draw(this.bandwidth, WMBusItemView.MARGIN, UIMath.scale(info_y, 0.44f));
        // The right-hand texts are drawn only when both are valid, so one never appears without
        // the other.
        if(Util.valid(this.status) && Util.valid(this.modulation)){
            p.gravity(Gravity.END | Gravity.CENTER_VERTICAL);
            p.text().draw(this.status, area_w - WMBusItemView.MARGIN, UIMath.scale(info_y, 0.2f));
            p.text().draw(this.modulation, area_w - WMBusItemView.MARGIN, UIMath.scale(info_y, 0.44f));
        }

        // The bitmap is sized from this view's width once and then reused, so views of other
        // widths get the same bitmap.
        if(gradient == null){
            gradient = renderGradient(area_w - UI.scale(48), UI.scale(32));
        }

        final int grad_w = gradient.getWidth();
        final int grad_h = gradient.getHeight();
        final int grad_x = (area_w - grad_w) / 2;
        final int grad_y = info_y - grad_h - UI.scale(16);

        p.draw(gradient, grad_x, grad_y);

        // Maps the level to 0..1: for -44 dBm, abs is 44, so (44 - 30) / 102 ≈ 0.137. A stronger
        // signal gives a smaller value.
        final float percent = ((UIMath.clamp(Math.abs(this.dbm), MIN_DBM, MAX_DBM) - MIN_DBM) / (float) (MAX_DBM - MIN_DBM));
        final int grad_percent = UIMath.round(grad_w, percent);
        final int grad_max_x = grad_x + grad_w;
        // The position is measured from the right end, so 0 puts the marker at the green right end
        // and 1 at the red left end.
        final int bar_center = grad_max_x - grad_percent;

        final int bar_w = UI.even(6);
        final int bar_h = grad_h + UI.scale(12);
        int bar_x = bar_center - bar_w / 2;
        final int bar_y = grad_y - (bar_h - grad_h);

        // Keeps the marker inside the scale's horizontal span when centering it would pass either
        // end.
        if(bar_x < grad_x){
            bar_x = grad_x;
        }
        else if(bar_x + bar_w > grad_max_x){
            bar_x = grad_max_x - bar_w;
        }

        p.color(WMBusItemView.COLOR_TEXT_A);
        p.shape().rect(bar_x, bar_y, bar_w, bar_h);

        p.gravity(Gravity.START | Gravity.TOP);
        p.textSize(WMBusItemView.TEXT_SIZE_B);
        p.color(WMBusItemView.COLOR_TEXT_A);
        p.font(FID.MEDIUM);
        final String dbm = LMUtil.formatDBM(this.dbm);
        p.text().measure(dbm, RECT);
        int draw_x = bar_center - RECT.width() / 2;
        // The label is centered over the marker and placed above the scale's top edge, then
        // lowered by 8 scaled units.
        int draw_y = grad_y - RECT.height() + UI.scale(8);

        // The label is clamped like the marker so it never spills past either end of the scale.
        if(draw_x < grad_x){
            draw_x = grad_x;
        }
        else if(draw_x + RECT.width() > grad_max_x){
            draw_x = grad_max_x - RECT.width();
        }
        p.text().draw(dbm, draw_x, draw_y);
    }

    private static Bitmap gradient;

    /**
     * Paints a left-to-right red, yellow and green gradient, with stops at 0, 0.5 and 1, into a
     * new ARGB bitmap of the given size.
     */
    private static Bitmap renderGradient(int width, int height){
        final int color_high = Color.rgb(200, 30, 30);
        final int color_mid = Color.rgb(240, 240, 80);
        final int color_low = Color.rgb(	25,145, 35);

        final Shader shader = new LinearGradient(0, 0, width, 0, new int[]{color_high, color_mid, color_low}, new float[]{0f, .5f, 1f}, Shader.TileMode.CLAMP);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Paint paint = new Paint();
        paint.setShader(shader);

        final Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, width, height, paint);
        return bitmap;
    }
}
