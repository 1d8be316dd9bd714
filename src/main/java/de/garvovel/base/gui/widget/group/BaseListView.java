package de.garvovel.base.gui.widget.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView whose measuring can be replaced by a MeasureFunction.
 */
public class BaseListView extends ListView implements BaseViewGroup {

	protected MeasureFunction measure;

	public BaseListView(Context context) {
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
		return BaseLayoutParams.generateAbsListViewParams(p);
	}

	/**
	 * A footer keeps the params it was made with until the list first lays it out; converted here,
	 * since the list casts the params of a footer it has not laid out yet.
	 */
	@Override
	public void addFooterView(View v, Object data, boolean isSelectable) {
		if (v.getLayoutParams() != null && !checkLayoutParams(v.getLayoutParams()))
			v.setLayoutParams(generateLayoutParams(v.getLayoutParams()));
		super.addFooterView(v, data, isSelectable);
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		if (measure != null) {
			// True uses the function's size; false means the normal measure runs with the specs it
			// rewrote.
			if (measure.onMeasure(wSpec, hSpec))
				setMeasuredDimension(measure.sizeW, measure.sizeH);
			else
				super.onMeasure(measure.wSpec, measure.hSpec);
		}
		else
			super.onMeasure(wSpec, hSpec);
	}

}
