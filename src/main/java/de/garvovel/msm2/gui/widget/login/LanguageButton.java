/*
 * Draws a round button with a language's icon. The icon is rendered once into a bitmap of 70% of
 * the view height. Each draw then paints a white circle behind the icon, half transparent unless
 * the button is pressed or selected. The press and selection overrides invalidate only on a real
 * state change, and that redraw is what switches the circle's opacity.
 */
package de.garvovel.msm2.gui.widget.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.msm2.app.MSMLanguage;

public class LanguageButton extends View {
	public final MSMLanguage language;
	private Bitmap bitmap;

	private LanguageButton(Context context, MSMLanguage language) {
		super(context);

		this.language = language;
	}

	public static LanguageButton create(Context context, MSMLanguage language,
			UIRect rect) {
		return UI.setup(new LanguageButton(context, language), rect);
	}

	@Override
	public void setPressed(boolean pressed) {
		if (isPressed() != pressed) {
			super.setPressed(pressed);
			invalidate();
		}
	}

	@Override
	public void setSelected(boolean selected) {
		if (isSelected() != selected) {
			super.setSelected(selected);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Built lazily because the height is known only after layout; it is not rebuilt if the
		// view later changes size.
		if (bitmap == null) {
			bitmap = createBitmap(language, UIMath.even(getHeight(), 0.7f));
		}

		int w = getWidth();
		int h = getHeight();
		// The circle reaches 6 scaled units beyond the icon bitmap on each side.
		int r = bitmap.getHeight() / 2 + UI.scale(6);

		Painter p = Painter.getInstance(canvas);

		// draw circle as background
		p.color(0xFFFFFFFF);
		if (!isPressed() && !isSelected()) {
			p.alpha(0.5f);
		}
		p.shape().circle(w / 2, h / 2, r);

		// draw icon in circle
		int x = (w - bitmap.getWidth()) / 2;
		int y = (h - bitmap.getHeight()) / 2;

		p.draw(bitmap, x, y);
	}

	private static Bitmap createBitmap(MSMLanguage language, int size) {
		Painter p = new Painter();
		p.createCanvas(size);

		// draw icon
		IconID.Params params = new IconID.Params();
		params.size = size;

		language.icon.setup(params);

		p.color(0xFFFFFFFF);
		p.gravity(Gravity.CENTER);
		p.icon().id(language.icon);
		p.icon().size(size);
		p.icon().draw(0, 0, size, size);

		// stroked circle around the icon, drawn in background mode
		int w = UIMath.even(size, 0.22f);

		p.stroke(w);
		p.background();
		p.shape().circle(size / 2, size / 2, size / 2 + w / 2);

		return p.bitmap();
	}
}
