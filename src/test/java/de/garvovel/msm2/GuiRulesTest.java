/*
 * Exercises the base GUI widgets under Robolectric with native graphics, so bitmaps, JPEG
 * encoding, image matrices and measuring act as on a device. One test opens a generated photo full
 * screen and drives it with synthetic two-finger gestures built by pinch and touch, reading the
 * result back through shown. The others check colour state lists, the positions views get in the
 * base layout groups via layout, and the paint that spans produce via paint.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.group.BaseFrameLayout;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.group.BaseListView;
import de.garvovel.base.gui.widget.group.BaseScrollView;
import de.garvovel.base.gui.widget.text.TextSpan;
import de.garvovel.base.gui.widget.view.TouchImageView;
import de.garvovel.feature.stash.data.StashBox;
import de.garvovel.msm2.app.MSMUtil;
import de.garvovel.msm2.gui.activity.ImageActivity;
import de.garvovel.msm2.gui.layout.type.RES;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import msm.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The GUI classes the screens rest on: the full-screen photo, colour states, layout params, text spans. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuiRulesTest {

    @Test
    public void photoOpensFittedAndZoomsWithTwoFingersNeverBelowFit() throws Exception {
        // Started here rather than per test because only this test needs it; the finally block
        // stops it even when an assertion fails.
        StubServer server = StubServer.start(0, Path.of("stubs/server/data.json"));
        try {
            Activity menu = App.firstLogin(server.url());
            File file = new File(menu.getFilesDir(), "jobs/1001/images/image-Zaehlerstand.jpg");
            file.getParentFile().mkdirs();
            // A 2:1 picture, so when fitted to the view's width it is half as tall as the view is
            // wide.
            Bitmap photo = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(200, 60, 40));
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }

            // What UIGalleryController.onViewImage does for a gallery photo.
            ImageActivity.start(file);
            Activity screen = App.next();
            assertEquals(ImageActivity.class, screen.getClass());
            TouchImageView image = App.find(screen.getWindow().getDecorView(), TouchImageView.class, null);
            int w = image.getWidth();
            int h = image.getHeight();
            // With the view taller than half its width, fitting is limited by width and space
            // remains above and below the picture.
            assertTrue(w + "x" + h, w > 0 && h > w / 2);

            // Fitted and centred: for a 480x800 view the picture shows as 480x240 from y 280 to
            // 520, with its centre at 400.
            RectF fitted = shown(image);
            assertEquals(w, fitted.width(), 1f);
            assertEquals(w / 2f, fitted.height(), 1f);
            assertEquals(h / 2f, fitted.centerY(), 1f);

            // Finger spacing grows from about 184 px to 453 px (2·d·√2), a factor of about 2.5,
            // though only more than 1.5 is required; the gesture is centred on the view, so the
            // vertical centre stays.
            pinch(image, 65, 160);
            RectF zoomed = shown(image);
            assertTrue("zoomed " + zoomed, zoomed.width() > w * 1.5f);
            assertEquals(h / 2f, zoomed.centerY(), 1f);
            assertTrue("gap at an edge " + zoomed, zoomed.left <= 0 && zoomed.right >= w);

            // Unclamped, two shrinking pinches would take the picture to about 0.4 of its fitted
            // size, so getting width w back shows the zoom stops at fit.
            pinch(image, 160, 65);
            pinch(image, 160, 65);
            RectF back = shown(image);
            assertEquals(w, back.width(), 1f);
            assertEquals(h / 2f, back.centerY(), 1f);
        } finally {
            server.stop();
        }
    }

    @Test
    public void colourListsFollowPressedSelectedAndDisabledStates() {
        Activity login = App.start();
        TextView button = App.find(login.getWindow().getDecorView(), TextView.class, App.string(R.string.login_button_text));
        assertEquals(RES.NEUTRAL.color(), button.getCurrentTextColor());
        button.setPressed(true);
        assertEquals(RES.NEUTRAL_PRESSED.color(), button.getCurrentTextColor());
        // Pressed is cleared first, so the disabled check sees the disabled state alone.
        button.setPressed(false);
        button.setEnabled(false);
        assertEquals(RES.NEUTRAL_DISABLED.color(), button.getCurrentTextColor());
        assertEquals(RES.NEUTRAL.color(), RES.NEUTRAL_BUTTON.color());

        // Two colours: the second one for pressed, selected (a checked switch) and focused (an input).
        ColorStateList label = RES.LABEL_BUTTON.colors();
        int enabled = android.R.attr.state_enabled;
        assertEquals(RES.LABEL_TEXT.color(), label.getColorForState(new int[]{enabled}, 0));
        // An empty state set also resolves to the label colour, so the first colour is the
        // fallback and not only the enabled entry.
        assertEquals(RES.LABEL_TEXT.color(), label.getColorForState(new int[]{}, 0));
        assertEquals(RES.ACCENT.color(), label.getColorForState(new int[]{enabled, android.R.attr.state_pressed}, 0));
        assertEquals(RES.ACCENT.color(), label.getColorForState(new int[]{enabled, android.R.attr.state_selected}, 0));
        assertEquals(RES.ACCENT.color(), label.getColorForState(new int[]{enabled, android.R.attr.state_focused}, 0));
        // color() gives the same colour as the list's plain state.
        assertEquals(RES.LABEL_TEXT.color(), RES.LABEL_BUTTON.color());
    }

    @Test
    public void baseGroupsLayOutChildrenByTheirBaseLayoutParams() {
        Context context = App.start();

        // Linear: the weight takes the rest, margins and gravity place the child.
        BaseLinearLayout linear = new BaseLinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        // As the asserts below trace, the first two values act as left and top margins and 100 as
        // the width; with weight 1 the height is whatever remains.
        UIRect weighted = new UIRect(10, 5, 100, 0, 0, 0);
        weighted.weight = 1;
        weighted.gravity = Gravity.CENTER_HORIZONTAL;
        View a = UI.setup(new View(context), weighted);
        View b = UI.setup(new View(context), new UIRect(-1, 100));
        linear.addView(a);
        linear.addView(b);
        layout(linear, 300, 300);
        // 300 minus b's 100 minus a's top margin 5 leaves 195.
        assertEquals(195, a.getHeight());
        assertEquals(5, a.getTop());
        // Centring 100 in 300 gives 100, and the left margin 10 moves it to 110.
        assertEquals(110, a.getLeft());
        assertEquals(300, b.getWidth());

        // Frame: gravity and margins of BaseLayoutParams; a child with LinearLayout params keeps its gravity.
        BaseFrameLayout frame = new BaseFrameLayout(context);
        // Here the last two values act as right and bottom margins: bottom-end gravity gives right
        // 300-20=280 and bottom 300-10=290.
        UIRect corner = new UIRect(0, 0, 50, 50, 20, 10);
        corner.gravity = Gravity.BOTTOM | Gravity.END;
        View c = UI.setup(new View(context), corner);
        View d = new View(context);
        // LinearLayout params are not frame params, yet their CENTER gravity is honoured:
        // (300-50)/2 = 125 on both axes.
        LinearLayout.LayoutParams moved = new LinearLayout.LayoutParams(50, 50);
        moved.gravity = Gravity.CENTER;
        d.setLayoutParams(moved);
        frame.addView(c);
        frame.addView(d);
        layout(frame, 300, 300);
        assertEquals(280, c.getRight());
        assertEquals(290, c.getBottom());
        assertEquals(125, d.getLeft());
        assertEquals(125, d.getTop());

        // Scroll: the child's top margin stays.
        BaseScrollView scroll = new BaseScrollView(context);
        // At 1000 px tall the child overflows the 300 px scroll view, yet it keeps its 20 px top
        // margin and fills the width.
        View e = UI.setup(new View(context), new UIRect(0, 20, -1, 1000));
        scroll.addView(e);
        layout(scroll, 300, 300);
        assertEquals(20, e.getTop());
        assertEquals(300, e.getWidth());

        // List: rows made with BaseLayoutParams become list params with their height; more rows than fit,
        // and a footer spacer as the job list adds one (ListView casts a footer's params to its own).
        BaseListView list = new BaseListView(context);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // 20 rows of 60 px in 300 px, so five fit on screen, as the child count confirms.
                return 20;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row each time, ignoring convertView; the asserts check that its base
                // params come back as list params.
                return UI.setup(new View(context), new UIRect(-1, 60));
            }
        });
        View footer = UI.setup(new View(context), new UIRect(-1, 40));
        list.addFooterView(footer);
        layout(list, 300, 300);
        assertEquals(5, list.getChildCount());
        View row = list.getChildAt(1);
        assertTrue(row.getLayoutParams() instanceof AbsListView.LayoutParams);
        assertEquals(60, row.getHeight());
        assertEquals(300, row.getWidth());
        // Position 20 is the footer, after rows 0 to 19; the second layout scrolls it into view so
        // that its height can be read.
        list.setSelection(20);
        layout(list, 300, 300);
        assertEquals(40, footer.getHeight());
    }

    @Test
    public void textSpansOfSelectOptionsAndStashBoxes() {
        App.start();
        Spanned option = (Spanned) MSMUtil.buildSelectOption("Zähler", "G4 Balgengaszähler");
        String text = option.toString();
        // The value part is drawn in TEXT_LITE at 36 px against the 40 px base.
        TextPaint value = paint(option, text.indexOf("G4"));
        assertEquals(RES.TEXT_LITE.color(), value.getColor());
        assertEquals(36f, value.getTextSize(), 0.01f);
        // A 4 px span keeps the first line break small.
        TextPaint gap = paint(option, text.indexOf('\n'));
        assertEquals(Color.BLACK, gap.getColor());
        assertEquals(4f, gap.getTextSize(), 0.01f);
        TextPaint key = paint(option, 0);
        assertEquals(40f, key.getTextSize(), 0.01f);

        // A box title is bold at the size and colour of the list text (scale 0 and colour 0 keep them).
        Spanned box = (Spanned) StashBox.createFromUser(1, 7).getText();
        // The title is read at the box text's first character.
        TextPaint title = paint(box, 0);
        assertEquals(40f, title.getTextSize(), 0.01f);
        assertEquals(Color.BLACK, title.getColor());
        assertTrue(title.isFakeBoldText() || title.getTypeface().isBold());
    }

    /** The paint of the text at the index, starting from 40 px black, as a TextView draws it. */
    private static TextPaint paint(Spanned text, int index) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(40f);
        paint.setColor(Color.BLACK);
        // Only TextSpan instances covering the index are applied, in the order getSpans returns
        // them; with none, the base 40 px black comes back unchanged.
        for (TextSpan span : text.getSpans(index, index + 1, TextSpan.class)) {
            span.updateDrawState(paint);
        }
        return paint;
    }

    private static void layout(ViewGroup group, int w, int h) {
        // EXACTLY specs force the group to w by h whatever its children ask for; placing it at the
        // origin makes child positions read as offsets in the group.
        group.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, w, h);
    }

    /** Where the image view shows its picture, in view coordinates. */
    private static RectF shown(TouchImageView view) {
        // Mapping the drawable's intrinsic bounds through the image matrix gives the on-screen
        // rectangle the asserts compare.
        RectF rect = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Two fingers on a diagonal through the view's centre move from one distance to the centre to another
     * (the gesture detector starts scaling only above its minimum span).
     */
    private static void pinch(View view, float from, float to) {
        // The fingers sit at (cx−d, cy−d) and (cx+d, cy+d), so their midpoint is always the centre
        // and their distance is 2·d·√2.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long t = 0;
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, cx - from, cy - from));
        // Pointer index 1 is shifted into the action, so the second finger is the one going down;
        // the event carries both pointers.
        view.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - from, cy - from, cx + from, cy + from));
        // Ten equal steps, 10 ms apart; going from 65 to 160, step 5 puts d at 112.5.
        for (int i = 1; i <= 10; i++) {
            float d = from + (to - from) * i / 10;
            view.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_MOVE, cx - d, cy - d, cx + d, cy + d));
        }
        // The second finger lifts first at the final distance, then the first finger ends the
        // gesture alone.
        view.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - to, cy - to, cx + to, cy + to));
        view.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_UP, cx - to, cy - to));
    }

    private static MotionEvent touch(long time, int action, float... xy) {
        // xy holds x,y pairs, one per pointer; the integer division drops an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time 0, no meta or button state, precision 1 and the touchscreen source make the
        // event read as fingers on a touch screen.
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
