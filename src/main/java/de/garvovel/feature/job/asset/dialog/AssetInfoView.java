/*
 * A layer that shows either a download progress bar with fixed text, or a message with an optional
 * button. Each setup call first shows the layer, then picks which children are visible. onCreate
 * builds every child in the GONE state, so nothing appears until a setup call runs. Clicking the
 * button asks the parent AssetDialog to hide this layer and show the file list again.
 */
package de.garvovel.feature.job.asset.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class AssetInfoView extends Layer implements View.OnClickListener
{
	private ProgressBar progress;
	private TextView message;
	private TextView button;

	// ################################################################################
	// # construction                                                                 #
	// ################################################################################

	public AssetInfoView(Parent parent)
	{
		super(parent);
	}

	// ################################################################################
	// # calls                                                                        #
	// ################################################################################

	public void setupDownloadProgress()
	{
		show();

		// The progress text is fixed, and the button is hidden because there is nothing to return
		// to during a download.
		progress.setVisibility(View.VISIBLE);
		message.setVisibility(View.VISIBLE);
		message.setText(R.string.asset_dialog_progress);

		button.setVisibility(View.GONE);
	}

	public void setupMessage(String message, boolean button)
	{
		show();

		progress.setVisibility(View.GONE);
		this.message.setVisibility(View.VISIBLE);
		this.message.setText(message);

		// AssetPicker passes true only for the no-app message, where a file list already exists to
		// return to; error messages after a failed download or unzip have no button.
		this.button.setVisibility(button ? View.VISIBLE : View.GONE);
	}

	// ################################################################################
	// # interface                                                                    #
	// ################################################################################

	@Override
	public void onClick(View v)
	{
		// The cast assumes this layer is always created with an AssetDialog as its parent, as
		// AssetDialog.onCreate does.
		if (v == button)
		{
			((AssetDialog) parent).hideProgress();
		}
	}

	// ################################################################################
	// # lifecycle                                                                    #
	// ################################################################################

	@Override
	protected void onCreate()
	{
		setLayout(Layer.Type.VERTICAL, UI.MATCH);

		progress = progress(RID.WINDOW_PROGRESS_BAR);
		// Starts hidden along with the message and the button; only setup calls reveal them.
		progress.setVisibility(View.GONE);

		int padding = UI.scale(64);

		message = text(UI.WRAP, TID.WINDOW_INFO);
		message.setPadding(padding, 0, padding, 0);
		message.setGravity(Gravity.START);
		message.setVisibility(View.GONE);

		UI.margin(progress, 0, 0, 0, UI.scale(32));
		UI.gravity(message, Gravity.CENTER_HORIZONTAL);

		button = text(RID.WINDOW_BUTTON, TID.ACCENT_BUTTON);
		button.setText(R.string.asset_dialog_button);
		button.setVisibility(View.GONE);
		button.setOnClickListener(this);

		UI.margin(button, -1, -1, -1, VID.WINDOW_BUTTON_MARGIN_BOTTOM);

		// The frame takes all remaining height through its weight, which keeps the button at the
		// bottom while progress and message are centred vertically above it.
		FrameLayout frame = frame(UI.MATCH);

		LinearLayout central = vertical(UI.MATCH_WRAP);

		UI.weight(frame, 1.0F);
		UI.gravity(central, Gravity.CENTER_VERTICAL);
		UI.gravity(layout(), Gravity.CENTER_VERTICAL);

		central.addView(progress);
		central.addView(message);

		frame.addView(central);

		addView(frame);
		addView(button);
	}
}
