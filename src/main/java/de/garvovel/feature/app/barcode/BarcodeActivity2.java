/*
 * Alternative barcode scanner built on ZXingScannerView. The camera is started in onStart and
 * stopped in onStop, and the null checks cover calls made before the view exists. The first
 * decoded result is posted directly, with no repeat confirmation.
 */
package de.garvovel.feature.app.barcode;

import android.view.ViewGroup;

import com.google.zxing.Result;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.widget.top.TopBar;
import de.garvovel.msm2.gui.widget.top.TopBarSetup;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeActivity2 extends MSMActivity implements ZXingScannerView.ResultHandler
{
	private ZXingScannerView view;

	@Override
	public MSMActivityType getType()
	{
		return MSMActivityType.BARCODE_2;
	}

	@Override
	public void onTopBarButtonClick(IconView iconView, TopBar.Action action)
	{
		if (action == TopBar.Action.SUN)
		{
			if (view != null)
			{
				// The SUN top-bar action toggles the scanner's flash, which onCreate sets off
				// initially.
				view.toggleFlash();
			}
		}
		else
		{
			super.onTopBarButtonClick(iconView, action);
		}
	}


	@Override
	public void handleResult(Result result)
	{
		// Posts the first decoded result straight away, unlike the ML Kit activity, which waits
		// for repeated reads.
		BarcodeUtil.postResult(this, result);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if (view != null)
		{
			view.startCamera();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (view != null)
		{
			view.stopCamera();
		}
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();
		setupVerticalLayout(baseView ->
		{
			new TopBar(baseView, TopBarSetup.BARCODE, this, false);

			List<BarcodeFormatX> formats = BarcodeUtil.getFormats(getIntent());

			UIRect layer = new UIRect(ViewGroup.LayoutParams.MATCH_PARENT, 0);
			layer.setMargin(UI.scale(10));
			layer.weight = 1.0f;

			view = new ZXingScannerView(BarcodeActivity2.this);
			UI.setup(view, layer);
			// The intent's formats are converted to ZXing's own format list.
			view.setFormats(BarcodeUtil.getZXingFormats(formats));
			view.setResultHandler(this);
			view.setFlash(false);

			baseView.addView(view);
		});
	}
}
