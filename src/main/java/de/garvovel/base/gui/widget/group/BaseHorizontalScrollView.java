/*
 * A HorizontalScrollView with the same pluggable MeasureFunction and BaseLayoutParams handling as
 * the other base groups; its children get frame layout params.
 */
package de.garvovel.base.gui.widget.group;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class BaseHorizontalScrollView extends HorizontalScrollView implements BaseViewGroup {

	protected MeasureFunction measure;

	public BaseHorizontalScrollView(Context context) {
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
			// When the function returns true, its sizeW and sizeH become the measured size
			// directly; when false, the scroll view measures normally but with the function's
			// wSpec and hSpec.
			if (measure.onMeasure(wSpec, hSpec))
				setMeasuredDimension(measure.sizeW, measure.sizeH);
			else
				super.onMeasure(measure.wSpec, measure.hSpec);
		}
		else
			super.onMeasure(wSpec, hSpec);
	}

}
