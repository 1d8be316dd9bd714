/*
 * Signature field with a sign button, a preview of the signature bitmap with a trash icon laid
 * over it, and an optional status strip for required fields. Taps on trash or sign go to
 * UIController, which edits or deletes through the SignatureListener methods here. Those methods
 * change the CSignature context, save it, notify listeners when saving reports changes, and redraw
 * the preview. Button states come from the field's enabled flag together with whether the context
 * holds a bitmap or can be edited. A ready flag makes the first context apply redraw only once a
 * bitmap exists, and a background update posts that same apply through SyncHandler.
 */
package de.garvovel.detail.ui.field;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseFrameLayout;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CSignature;
import de.garvovel.detail.ui.UIController;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UILayout;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.UIIcon;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.widget.dialog.signature.SignatureListener;

public class UISignature extends UIField implements View.OnClickListener, SignatureListener {

	private final CSignature context;

	private UISignatureView view;
	private TextView sign;
	private IconView trash;
	private View status;
	/**
	 * False until onApplyContext has run with a bitmap present; requiresUpdate uses it so that
	 * redraw runs only once.
	 */
	private boolean ready;

	public UISignature(UISection parent, CField context) {
		super(parent, context);
		this.context = (CSignature) context;
	}

	@Override
	public void onClick(View v) {
		// Each action also checks context state, so tapping trash without a bitmap or sign when
		// editing is not allowed does nothing.
		if (v == trash && context.hasBitmap()) {
			UIController.INSTANCE.onDeleteSignature(this);
		} else if (v == sign && context.canEdit()) {
			UIController.INSTANCE.onEditSignature(this);
		}
	}

	@Override
	public void clearSignature() {
		// use context
		context.clearSignature();
		// Listeners hear of the change only when saveChanges returns true; the preview is redrawn
		// either way.
		if (context.saveChanges()) notifyContextChanged();
		// use view
		if (view != null) {
			view.invalidate();
		}
	}

	@Override
	public void updateSignature() {
		// use context
		context.updateSubscriber();
		if (context.saveChanges()) notifyContextChanged();
		// use view
		if (view != null) {
			view.invalidate();
		}
	}

	@Override
	public String getSubscriber() {
		return context.getSubscriber();
	}

	@Override
	public Bitmap getResult(int width, int height) {
		return context.getResult(width, height);
	}

	@Override
	public void onSignatureUpdated() {
		context.onSignatureUpdated();
		updateButtons();
	}

	@Override
	public CSignature getContext() {
		return context;
	}

	@Override
	public void onSourceUpdated() {
		context.onSignatureUpdated();
		// Unlike onSignatureUpdated, this also refreshes the subscriber, saves, and redraws the
		// preview by going through updateSignature.
		updateSignature();
	}

	@Override
	public void updateStatus() {
		// status is null for fields that are not required; it is passed on as is.
		UILayout.updateHorizontalStatus(this, status);
	}

	@Override
	protected void onCreate(Base base) {
		// create base parents
		BaseLinearLayout v_base = base.vertical(RID.UI_ITEM_LAYOUT);

		// create sign button
		sign = base.text(UI.MATCH_WRAP, TID.DETAIL_BUTTON_TITLE, R.string.option_sign);
		sign.setBackground(UIUtil.statefulBackground());
		// On a field that cannot be edited the sign button gets no listener, so it stays inert
		// even if enabled later.
		if (isEditable()) sign.setOnClickListener(this);
		// add status bar
		if (context.isRequired()) {
			status = UILayout.createHorizontalStatus(base);
		}
		// create base signature
		BaseFrameLayout v_container = base.frame(UI.MATCH_WRAP);

		// create signature view
		view = UISignatureView.create(base);
		view.setBackgroundColor(Color.WHITE);
		// The context serves as the view's Provider, so the preview always draws whatever bitmap
		// the context returns.
		view.setProvider(context);

		// create signature clear button
		trash = IconView.create(base, RID.UI_SIGNATURE_ICON);
		trash.setIconColor(RES.ACCENT_BUTTON);
		trash.setIcon(UIIcon.TRASH_CAN);
		trash.setOnClickListener(this);
		trash.setIconScale(0.5f);
		// The trash icon is added after the signature view in the same frame, so it is drawn on
		// top, aligned to the end edge.
		UI.gravity(trash, Gravity.END);

		v_container.addView(view);
		v_container.addView(trash);

		v_base.addView(sign);
		v_base.addView(v_container);
		if (status != null) v_base.addView(status);

		setContentView(v_base);
		// Must come after trash and sign are created, since updateButtons uses both without null
		// checks.
		updateButtons();
	}

	@Override
	protected void onApplyContext() {
		if (requiresUpdate()) {
			view.invalidate();
			updateButtons();
			ready = true;
		}
	}

	@Override
	protected void onUpdateEnabled(boolean enabled) {
		boolean enableClear = enabled && context.hasBitmap();
		trash.setEnabled(enableClear);
		// INVISIBLE rather than GONE keeps the icon's space, so the frame does not change size
		// when a bitmap appears or is cleared.
		trash.setVisibility(enableClear ? View.VISIBLE : View.INVISIBLE);
		sign.setEnabled(enabled && context.canEdit());
	}

	@Override
	protected void onUpdateBackground() {
		if (requiresUpdate()) {
			// Hands the apply step to SyncHandler.ui instead of running it here, and only while an
			// update is still pending.
			SyncHandler.ui(this::onApplyContext);
		}
	}

	private boolean requiresUpdate() {
		return !ready && context.hasBitmap();
	}

	private void updateButtons() {
		// check if clear button should be enabled
		boolean enableClear = isEnabled() && context.hasBitmap();
		boolean enableSign = isEnabled() && context.canEdit();
		// enable clear button
		trash.setEnabled(enableClear);
		trash.setVisibility(enableClear ? View.VISIBLE : View.INVISIBLE);
		sign.setEnabled(enableSign);
	}
}
