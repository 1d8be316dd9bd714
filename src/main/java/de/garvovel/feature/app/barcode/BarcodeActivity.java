/*
 * Scans barcodes with a CameraX back-camera preview and ML Kit, restricted to the formats passed
 * in the intent. Frames are analysed on a single-thread executor, and the first barcode found in
 * each frame becomes the candidate shown in a bottom popup. The result is posted once the same raw
 * value keeps coming back, or at once when the user taps the check button. The finished flag
 * limits posting to one result and stops further frame analysis.
 */
package de.garvovel.feature.app.barcode;

import android.graphics.Color;
import android.media.Image;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.group.BaseFrameLayout;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.widget.top.TopBar;
import de.garvovel.msm2.gui.widget.top.TopBarSetup;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BarcodeActivity extends MSMActivity
{
	/**
	 * Repeats needed after the first sighting: a new value sets the count to 0, and the next three
	 * identical detections raise it to 1, 2, 3. At 3 the result is posted, so a value is seen four
	 * times in all.
	 */
	private static final int MINIMUM_CONFIRMATIONS = 3;

	private PreviewView previewView;
	private TextView result;
	private View popup;
	private Camera camera;
	private ExecutorService analysisExecutor;
	private BarcodeScanner analysisScanner;

	/**
	 * The current candidate and how often it has been seen again since it became the candidate.
	 */
	private Barcode barcode;
	private int barcodeConfirmed;

	private boolean finished;

	@Override
	public MSMActivityType getType()
	{
		return MSMActivityType.BARCODE;
	}

	@Override
	public void onTopBarButtonClick(IconView iconView, TopBar.Action action)
	{
		if (action == TopBar.Action.SUN)
		{
			toggleTorch();
		}
		else
		{
			super.onTopBarButtonClick(iconView, action);
		}
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();

		// The preview is created before bindCameraUseCases, since the camera listener takes its
		// surface provider. The overlay and popup are added after the preview so they draw above
		// it.
		setupVerticalLayout(baseView ->
		{
			new TopBar(baseView, TopBarSetup.BARCODE, this, false);

			BaseFrameLayout frame = frame(UI.EXPAND_VERTICALLY);
			baseView.addView(frame);

			List<BarcodeFormatX> formats = BarcodeUtil.getFormats(getIntent());

			previewView = new PreviewView(BarcodeActivity.this);
			frame.addView(previewView);

			int margin = UI.scale(10);
			UI.margin(previewView, margin, margin, margin, margin);
			UI.weight(previewView, 1.0f);

			createFormatOverlay(frame, formats);
			createResultPopup(frame);

			bindCameraUseCases(formats);
		});
	}

	private void createFormatOverlay(ViewGroup container, List<BarcodeFormatX> formats)
	{
		String text = BarcodeUtil.formatList(formats);
		// The format overlay appears only when the format list produces non-empty text.
		if (Util.valid(text))
		{
			int padding = UI.scale(32);

			UIRect layer = new UIRect(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layer.background = RES.ACCENT_SEMI_ALPHA_POPUP;

			layer.l = padding;
			layer.t = padding;
			layer.r = padding;

			TextView tv = text(layer, TID.ACCENT_POPUP_INFO);
			tv.setPadding(padding, padding, padding, padding);
			tv.setText(text);

			container.addView(tv);
		}
	}

	private void createResultPopup(ViewGroup container)
	{
		int padding = UI.scale(32);

		UIRect layer = new UIRect(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layer.t = padding;
		result = text(layer, TID.ACCENT_POPUP_INFO);
		result.setMaxLines(8);

		layer = new UIRect(UI.even(140));
		layer.gravity = Gravity.CENTER_HORIZONTAL;
		layer.t = padding / 2;
		layer.b = layer.t;
		IconView button = IconView.create(this, layer);
		// The check button posts the current candidate without waiting for confirmations.
		button.setOnClickListener(v -> postScanResult());
		button.setIcon(BaseIcon.CHECK);
		button.setIconColor(Color.WHITE);
		button.setIconScale(0.42f);

		layer = new UIRect(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layer.gravity = Gravity.BOTTOM;
		layer.l = padding;
		layer.r = padding;
		layer.b = padding;

		BaseLinearLayout popup = vertical(layer);
		UI.background(popup, RES.ACCENT_SEMI_ALPHA_POPUP);
		popup.setMinimumHeight(UI.scale(160));
		// The popup stays hidden until setResultText receives the first valid value.
		popup.setVisibility(View.INVISIBLE);
		popup.addView(result);
		popup.addView(button);

		this.popup = popup;
		container.addView(popup);
	}

	/**
	 * A different raw value replaces the candidate and restarts counting, and an identical one
	 * counts as a confirmation. Null or invalid values are ignored. Task success listeners added
	 * without an executor run on the main thread, so the popup can be updated here.
	 */
	private void setResult(Barcode barcode)
	{
		if (barcode != null)
		{
			String value = barcode.getRawValue();
			if (Util.valid(value))
			{
				if (this.barcode == null || Util.changed(this.barcode.getRawValue(), value))
				{
					this.barcode = barcode;
					this.barcodeConfirmed = 0;

					setResultText(value);
				}
				else if (++barcodeConfirmed >= MINIMUM_CONFIRMATIONS)
				{
					 postScanResult();
				}
			}
		}
	}

	private void postScanResult()
	{
		if (!finished)
		{
			finished = true;
			BarcodeUtil.postResult(this, barcode);
		}
	}

	private void setResultText(String value)
	{
		if (Util.valid(value))
		{
			popup.setVisibility(View.VISIBLE);
			result.setText(value);
		}
		else
		{
			popup.setVisibility(View.INVISIBLE);
		}
	}

	private void toggleTorch()
	{
		// Torch state 0 is TorchState.OFF, so the torch is switched on from off and off from any
		// other state. Cameras without a flash unit are ignored.
		if (camera != null && camera.getCameraInfo().hasFlashUnit())
		{
			Integer currentState = camera.getCameraInfo().getTorchState().getValue();

			boolean toggleState = (currentState == 0);
			camera.getCameraControl().enableTorch(toggleState);
		}
	}

	/**
	 * Each ImageProxy must be closed, or CameraX sends no further frames. On the scanning path the
	 * complete listener closes it after ML Kit finishes, and every other path closes it at the
	 * end.
	 */
	private void processImageProxy(BarcodeScanner barcodeScanner, ImageProxy imageProxy)
	{
		if (!finished)
		{
			Image image = imageProxy.getImage();
			ImageInfo imageInfo = imageProxy.getImageInfo();

			if (image != null && imageInfo != null)
			{
				InputImage inputImage = InputImage.fromMediaImage(image, imageInfo.getRotationDegrees());

				if (inputImage != null)
				{
					barcodeScanner.process(inputImage)
							.addOnSuccessListener(barcodes ->
							{
								if (barcodes != null && !barcodes.isEmpty())
								{
									// Only the first barcode of a frame is considered; others in
									// the same frame are ignored.
									setResult(barcodes.get(0));
								}
							})
							.addOnCompleteListener(task -> imageProxy.close());
					return;
				}
			}
		}
		imageProxy.close();
	}

	@Override
	protected void onDestroy()
	{
		// Both are null if camera binding never reached their creation, hence the checks.
		if (analysisExecutor != null)
		{
			analysisExecutor.shutdown();
		}
		if (analysisScanner != null)
		{
			analysisScanner.close();
		}
		super.onDestroy();
	}

	private void bindCameraUseCases(List<BarcodeFormatX> formats)
	{
		ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
		// The listener runs on the main executor once the provider is ready, so get() returns
		// without blocking. KEEP_ONLY_LATEST drops frames while the scanner is busy. Any failure
		// is logged and leaves camera null, which makes toggleTorch do nothing.
		cameraProviderFuture.addListener(() ->
		{
			try
			{
				Preview preview = new Preview.Builder().build();
				preview.setSurfaceProvider(previewView.getSurfaceProvider());

				// All requested formats are merged into one format value for the scanner options.
				int format = BarcodeFormatX.buildCombinedFormat(formats);

				BarcodeScannerOptions barcodeScannerOptions =
						new BarcodeScannerOptions.Builder()
								.setBarcodeFormats(format)
								.build();

				BarcodeScanner barcodeScanner = BarcodeScanning.getClient(barcodeScannerOptions);
				analysisScanner = barcodeScanner;
				analysisExecutor = Executors.newSingleThreadExecutor();

				ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
						.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
						.build();

				imageAnalysis.setAnalyzer(analysisExecutor, imageProxy ->
				{
					processImageProxy(barcodeScanner, imageProxy);
				});

				ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

				// Binding to this activity's lifecycle lets CameraX start and stop the camera with
				// the activity.
				camera = cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA,
						preview, imageAnalysis);
			}
			catch (Exception e)
			{
				String message = e.getMessage();
				Logger.error(BarcodeActivity.class, "error: " + message);
			}
		}, ContextCompat.getMainExecutor(this));
	}
}
