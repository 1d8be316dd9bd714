/*
 * A MeasureFunction is asked on each measure pass and leaves its answer in public fields: true
 * means sizeW and sizeH are final, and false means measure with wSpec and hSpec. MaxFunction caps
 * AT_MOST specs at maxW and maxH and always returns false.
 */
package de.garvovel.base.gui.widget.group;

import android.view.View;

public abstract class MeasureFunction {

	public int wSpec, hSpec;
	public int sizeW, sizeH;

	public abstract boolean onMeasure(int wSpec, int hSpec);

	public static class MaxFunction extends MeasureFunction {

		public int maxW, maxH;

		public MaxFunction(int w, int h) {
			maxW = w;
			maxH = h;
		}

		/* (non-Javadoc)
		 * @see de.garvovel.base.gui.widget.group.MeasureFunction#onMeasure(int, int)
		 */
		@Override
		public boolean onMeasure(int wSpec, int hSpec) {
			if (maxW > 0 && View.MeasureSpec.getMode(wSpec) == View.MeasureSpec.AT_MOST) {
				int size = View.MeasureSpec.getSize(wSpec);
				// Only an AT_MOST bound above the maximum is lowered; for example, AT_MOST 800
				// with maxW 600 becomes AT_MOST 600, while EXACTLY and UNSPECIFIED specs pass
				// through unchanged.
				if (size > maxW)
					this.wSpec = View.MeasureSpec.makeMeasureSpec(maxW, View.MeasureSpec.AT_MOST);
				else
					this.wSpec = wSpec;
			}
			else
				this.wSpec = wSpec;
			if (maxH > 0 && View.MeasureSpec.getMode(hSpec) == View.MeasureSpec.AT_MOST) {
				int size = View.MeasureSpec.getSize(hSpec);
				if (size > maxH) {
					this.hSpec = View.MeasureSpec.makeMeasureSpec(maxH, View.MeasureSpec.AT_MOST);
					return false;
				}
			}
			this.hSpec = hSpec;
			return false;
		}

	}
}
