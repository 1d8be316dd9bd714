/*
 * A LinearLayout that can take its measured size or adjusted measure specs from a MeasureFunction,
 * and that converts other layout params into linear ones via BaseLayoutParams.
 */
package de.garvovel.base.gui.widget.group;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BaseLinearLayout extends LinearLayout implements BaseViewGroup {

	protected MeasureFunction measure;

	public BaseLinearLayout(Context context) {
		super(context);
	}

	@Override
	public void setMeasureFunction(MeasureFunction f) {
		measure = f;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return BaseLayoutParams.checkLayoutParams(this, p);
	}

	@Override
	protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return BaseLayoutParams.generateLinearLayoutParams(p);
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		if (measure != null) {
			// With no function set, measuring is the plain LinearLayout one; with a function, it
			// either fixes the size or rewrites the specs first.
			if (measure.onMeasure(wSpec, hSpec))
				setMeasuredDimension(measure.sizeW, measure.sizeH);
			else
				super.onMeasure(measure.wSpec, measure.hSpec);
		}
		else
			super.onMeasure(wSpec, hSpec);
	}

}
