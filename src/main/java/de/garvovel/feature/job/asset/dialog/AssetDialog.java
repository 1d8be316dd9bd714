/*
 * Hosts two layers in one frame: a list of asset files and an info layer for download progress or
 * messages. The public calls switch between the two layers and do nothing while the dialog is not
 * showing. onCreate builds the frame and both layers; layout() returns that frame for them.
 */
package de.garvovel.feature.job.asset.dialog;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.animation.VisibilityAnimator;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.FeatureDialog;
import de.garvovel.feature.job.asset.AssetPicker;

import java.util.List;

public class AssetDialog extends FeatureDialog implements Parent
{
	private ViewGroup content;

	private AssetListView listView;
	private AssetInfoView infoView;

	// ################################################################################
	// # construction                                                                 #
	// ################################################################################

	public AssetDialog(BaseActivity activity)
	{
		super(activity);
	}

	@Override
	public ViewGroup layout()
	{
		// Returns the frame built in onCreate as this Parent's layout for the list and info
		// layers, which are created with this dialog as their parent.
		return content;
	}

	// ################################################################################
	// # calls                                                                        #
	// ################################################################################

	public void showProgress()
	{
		if (isShowing())
		{
			// The list is hidden while progress shows, so only one layer is visible at a time.
			infoView.setupDownloadProgress();
			listView.hide();
		}
	}

	public void hideProgress()
	{
		// Called by the info layer's button to return from a message to the file list.
		if (isShowing())
		{
			infoView.hide();
			listView.show();
		}
	}

	public <T extends AssetPicker.Item> void showFiles(List<T> items)
	{
		if (isShowing())
		{
			// The info layer is detached rather than hidden before the list is filled and shown.
			infoView.detach();
			listView.setup(items);
		}
	}

	public void showMessage(int message, boolean button)
	{
		showMessage(Util.string(message), button);
	}

	public void showMessage(String message, boolean button)
	{
		if (isShowing())
		{
			listView.hide();
			infoView.setupMessage(message, button);
		}
	}

	// ################################################################################
	// # lifecycle                                                                    #
	// ################################################################################

	@Override
	protected void onCreate(Base base, LinearLayout layout)
	{
		int scale = UI.scale(864);

		content = base.frame(UI.MATCH);
		// Sets a scaled minimum height so the frame does not collapse while it holds only a short
		// message.
		content.setMinimumHeight(scale);

		UI.weight(content, 1.0F);

		layout.addView(content);

		listView = new AssetListView(this);
		// The two layers use different hide modes, named INVISIBLE for the list and GONE for the
		// info view.
		listView.setMode(VisibilityAnimator.Mode.INVISIBLE);

		infoView = new AssetInfoView(this);
		infoView.setMode(VisibilityAnimator.Mode.GONE);
	}

	@Override
	protected WindowManager.LayoutParams onSetupParams(WindowManager.LayoutParams params)
	{
		params = super.onSetupParams(params);

		// -2 is WindowManager.LayoutParams.WRAP_CONTENT, so the window height follows its content
		// above the minimum height.
		params.height = -2;

		return params;
	}

	@Override
	protected boolean hasSubHeader()
	{
		return false;
	}
}
