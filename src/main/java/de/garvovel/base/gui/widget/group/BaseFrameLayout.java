/*
 * A FrameLayout whose measuring can be replaced by a MeasureFunction, and whose foreign layout
 * params are checked and converted through BaseLayoutParams.
 */
package de.garvovel.base.gui.widget.group;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BaseFrameLayout extends FrameLayout implements BaseViewGroup {

	protected MeasureFunction measure;

	public BaseFrameLayout(Context context) {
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
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return BaseLayoutParams.generateFrameLayoutParams(p);
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		if (measure != null) {
			// A true result takes the function's sizes as final without measuring the children;
			// otherwise the frame measures normally with the specs the function may have narrowed.
			if (measure.onMeasure(wSpec, hSpec))
				setMeasuredDimension(measure.sizeW, measure.sizeH);
			else
				super.onMeasure(measure.wSpec, measure.hSpec);
		}
		else
			super.onMeasure(wSpec, hSpec);
	}

}
