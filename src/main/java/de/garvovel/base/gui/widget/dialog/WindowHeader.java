/*
 * Builds a window's title bar: a frame holding a single-line, end-ellipsized title, added to the
 * given vertical layout with a separator line under it. Icons created later go into the same
 * frame, placed by gravity in the side margins the title leaves free. Title text can be changed
 * afterwards but not cleared.
 */
package de.garvovel.base.gui.widget.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class WindowHeader {
	private final Base base;
	private final FrameLayout layout;
	private final TextView title;

	public WindowHeader(LinearLayout layout, Base base) {
		this.base = base;

		this.layout = base.frame(RID.WINDOW_HEADER);

		UIRect uir = new UIRect(LayoutParams.MATCH_PARENT);
		// Both side margins equal VID.WINDOW_TITLE_HEIGHT, keeping room at each end for icons, so
		// a long title is ellipsized instead of running under them.
		uir.l = VID.WINDOW_TITLE_HEIGHT;
		uir.r = uir.l;

		this.title = this.base.text(uir, TID.WINDOW_TITLE);
		this.title.setEllipsize(TextUtils.TruncateAt.END);
		this.title.setSingleLine();
		this.layout.addView(this.title);

		layout.addView(this.layout);
		layout.addView(base.view(RID.WINDOW_LINE));
	}

	public static LinearLayout createContentView(Base base) {
		return base.vertical(UI.MATCH);
	}

	public IconView createCloseIcon(View.OnClickListener onClickListener) {
		return createIcon(onClickListener, BaseIcon.CROSS, Gravity.END);
	}

	public IconView createIcon(View.OnClickListener onClickListener, IconID icon, int gravity) {
		IconView iconView = IconView.create(base, RID.WINDOW_ICON);
		// The cross is scaled slightly smaller (0.28) than other icons (0.30).
		float scale = icon == BaseIcon.CROSS ? 0.28f : 0.30f;
		iconView.setIconColor(RES.DIALOG_BUTTON);
		iconView.setOnClickListener(onClickListener);
		iconView.setIconScale(scale);
		iconView.setIcon(icon);
		UI.gravity(iconView, gravity);
		layout.addView(iconView);
		return iconView;
	}

	public void setTitle(int res) {
		setTitle(Util.string(res));
	}

	public void setTitle(String title) {
		// Text that Util.valid rejects leaves the previous title shown rather than clearing it.
		if (Util.valid(title))
			this.title.setText(title);
	}
}
