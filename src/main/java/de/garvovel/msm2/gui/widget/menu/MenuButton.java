/*
 * A TextView that shows a MenuAction label and is tagged with that action, so MainMenu can find it
 * and dispatch its clicks. onDraw adds a selection mark at the left edge, the action's icon inside
 * the left padding, and an optional numeric badge at the right. Selection is kept in its own
 * field, not in TextView's state, and each setter redraws only when its value changes.
 */
package de.garvovel.msm2.gui.widget.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

public class MenuButton extends TextView {

	private final MenuAction id;
	/**
	 * Negative means no badge; -1 is the start state.
	 */
	private int value = -1;
	private boolean selected;

	private MenuButton(final Context context, final MenuAction id, final OnClickListener listener) {
		super(context);
		this.id = id;
		setTag(id);
		setText(id.text);
		setOnClickListener(listener);
	}

	public static MenuButton create(final Context context, final MenuAction id, final OnClickListener listener) {
		// The constructor is private so that every button goes through the shared setup for layout
		// and text ids.
		return UI.setup(new MenuButton(context, id, listener), RID.MENU_BUTTON, TID.MENU_TEXT);
	}

	public void setValue(final int value) {
		if(this.value != value) {
			this.value = value;
			invalidate();
		}
	}

	@Override
	public void setPressed(final boolean pressed) {
		if(isPressed() != pressed)
			invalidate();
		super.setPressed(pressed);
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * Does not call super, so TextView's own selected state stays untouched; onDraw reads this
	 * field through isSelected().
	 */
	@Override
	public void setSelected(final boolean selected) {
		if(this.selected != selected) {
			this.selected = selected;
			invalidate();
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final int x = getPaddingLeft();
		final int h = getHeight();
		final Painter painter = Painter.getInstance(canvas);
		if(isSelected()) {
			final int mark = UI.scale(12);
			painter.color(Color.rgb(122, 138, 153));
			// A bar of width mark, inset by mark from top and bottom; with height 100 and mark 12
			// it spans y 12 to 88.
			painter.shape().rect(0, mark, mark, h - mark * 2);
		}
		// Paint icon
		painter.color(Color.rgb(200, 200, 200));
		painter.gravity(Gravity.CENTER);
		painter.icon().id(this.id.icon);
		painter.icon().scale(this.id.scale * 0.48f);
		// The icon is centred in the strip from x 0 to the left padding, over the full height.
		painter.icon().draw(0, 0, x, h);
		// Paint value badge (if there is any)
		if(this.value >= 0) {
			// With height 100 this gives a 32 high, 60 wide pill, 16 from the right edge and 34
			// from the top, with its number centred at (left + 30, 50).
			final int size = UIMath.round(getHeight(), 0.32f);
			final int width = UIMath.round(getHeight(), 0.60f);
			final int left = getWidth() - width - size / 2;
			final int top = (getHeight() - size) / 2;
			final int corner = UIMath.scale(size, 0.5f);
			final int text = UIMath.round(size, 0.6f);
			painter.path().frame(left, top, width, size, corner);
			painter.color(RES.MENU_BACKGROUND);
			painter.textSize(text);
			painter.font(FID.MEDIUM);
			painter.gravity(Gravity.CENTER);
			painter.text().draw(String.valueOf(this.value), left + width / 2, top + size / 2);
		}
	}
}
