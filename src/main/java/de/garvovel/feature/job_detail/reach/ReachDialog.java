/*
 * Shows a form where the user picks a reason, an optional classification, a comment and photos,
 * and writes each choice straight into the shared ReachContext. onCreateContent builds every view,
 * so update, updateHints and the listener callbacks need it to have run first. Hints are hidden at
 * first. Selections and typing hide them, and updateHints shows or colours them from the context's
 * validity checks. update() swaps the add-photo button for the gallery once the context holds
 * images.
 */
package de.garvovel.feature.job_detail.reach;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SpinnerView;
import de.garvovel.detail.ui.field.UIGalleryView;
import de.garvovel.detail.ui.field.UIImageView;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.gui.widget.LabelButton;

public class ReachDialog extends BaseDialog implements TextWatcher, UIGalleryView.Listener, SpinnerView.Listener {

	/**
	 * Reason and comment hints always use this colour; the photo hint gets it only from
	 * updateHints.
	 */
	private static final int ERROR = Color.rgb(205, 75, 75);

	/**
	 * Shared state for the reason list, the chosen reason and category, the comment text and the
	 * images; the constructor's cast throws ClassCastException if given another DialogContext.
	 */
	private final ReachContext context;

	/**
	 * Hidden until a reason that has categories is selected.
	 */
	private SpinnerView category;
	private LabelButton addComment;
	private LabelButton addPhoto;

	private TextView reasonHint;
	private TextView commentHint;
	private TextView galleryHint;

	private EditText  comment;
	private UIGalleryView gallery;

	public ReachDialog( BaseActivity activity, DialogContext context, DialogListener listener ) {
		super( activity, context, listener );

		this.context = (ReachContext) context;
	}

	@Override
	public boolean dismissOnPause() {
		return false;
	}

	@Override
	public void update() {
		super.update();

		// Only ever reveals the gallery; with no images the current visibilities are left as they
		// are.
		if ( !this.context.images.isEmpty() ) {
			this.gallery.update( this.context.images, true );
			this.gallery.setVisibility( View.VISIBLE );
			this.galleryHint.setVisibility( View.GONE );
			this.addPhoto.setVisibility( View.GONE );
		}
	}

	/**
	 * Reason and comment hints follow validity both ways, but the photo hint is only recoloured
	 * here; its visibility comes from onEntrySelected and update.
	 */
	public void updateHints() {
		this.reasonHint.setVisibility( this.context.validReason() ? View.GONE : View.VISIBLE );
		this.commentHint.setVisibility( this.context.validComment() ? View.GONE : View.VISIBLE );

		if ( this.galleryHint.getVisibility() == View.VISIBLE && !this.context.validImages() ) {
			this.galleryHint.setTextColor( ERROR );
		}
	}

	// ----------------------------------------------------------------------------------------
	// Listeners
	// ----------------------------------------------------------------------------------------

	@Override
	public void onGalleryButtonClick() {
		ReachController.captureImage( this.context );
	}

	@Override
	public void onGalleryAction( UIImageView view, PopupOption option ) {
	}

	@Override
	public void afterTextChanged( Editable s ) {
		// Typing hides the comment hint at once; clearing the text does not bring it back until
		// updateHints runs.
		if ( s.length() > 0 && this.commentHint.getVisibility() == View.VISIBLE ) {
			this.commentHint.setVisibility( View.GONE );
		}

		// Keeps the whole text in context.input, which createComment reads back as the field's
		// starting text.
		if ( this.context != null ) {
			this.context.input = s.toString();
		}
	}

	@Override
	public void onEntrySelected( SpinnerView spinner, SelectEntry entry, int selected ) {
		// Both spinners report here, and the entry's type tells a reason from a category.
		if ( entry instanceof ReachReason ) {
			this.context.reason = (ReachReason) entry;

			if ( this.reasonHint.getVisibility() == View.VISIBLE ) {
				this.reasonHint.setVisibility( View.GONE );
			}

			// A new reason always resets the category to its first entry, so a non-null categories
			// array must have at least one element. For example, with categories [A, B], choosing
			// B, then another reason and this one again, gives A.
			if ( this.context.reason.categories != null ) {
				this.context.category = this.context.reason.categories[ 0 ];
				this.category.setOptions( this.context.reason.categories );
				this.category.setSelected( this.context.category );
				this.category.setVisibility( View.VISIBLE );
			} else {
				this.context.category = null;
				this.category.setVisibility(  View.GONE );
			}

			// The photo hint is needed only while the reason demands a photo and none has been
			// taken yet.
			if ( this.context.reason.requiresPhoto && this.context.images.isEmpty() ) {
				this.galleryHint.setVisibility( View.VISIBLE );
			} else if ( this.galleryHint.getVisibility() == View.VISIBLE ) {
				this.galleryHint.setVisibility( View.GONE );
			}
		} else if ( entry instanceof ReachCategory ) {
			this.context.category = (ReachCategory) entry;
		}
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {
	}

	// ----------------------------------------------------------------------------------------
	// Member
	// ----------------------------------------------------------------------------------------

	@Override
	protected void onCreateContent( Base base, LinearLayout parent ) {
		// The order of the addView calls below sets the top-to-bottom layout, with each hint
		// placed under the control it refers to.
		final TextView text = base.text( UI.MATCH_WRAP, TID.DIALOG_TEXT );
		text.setText( this.context.text() );

		final SpinnerView reasonSpinner = this.createSpinner( base, R.string.reason );
		reasonSpinner.setOptions( this.context.reasons );

		this.category = this.createSpinner( base, R.string.classification );
		this.category.setVisibility( View.GONE );

		this.addComment  = this.createButton( base, R.string.reach_add_comment , LabelButton.Symbol.PLUS   );
		this.addPhoto    = this.createButton( base, R.string.reach_add_photo   , LabelButton.Symbol.CAMERA );

		this.reasonHint  = this.createHint( base, R.string.reach_hint_reason );
		this.commentHint = this.createHint( base, R.string.reach_hint_comment );
		this.galleryHint = this.createHint( base, R.string.reach_hint_photo );

		// The photo hint keeps the default info colour until updateHints finds the images invalid.
		this.reasonHint.setTextColor( ERROR );
		this.commentHint.setTextColor( ERROR );

		// The listener is attached after the initial setText, so restoring context.input does not
		// trigger afterTextChanged.
		this.comment     = this.createComment( base );

		// Filled from the context right away but kept hidden until update() sees images.
		this.gallery     = UIGalleryView.create( base );
		this.gallery     .update( this.context.images, true );
		this.gallery     .setVisibility( View.GONE );
		this.gallery     .setListener( this );

		parent.addView( text           );
		parent.addView( reasonSpinner  );
		parent.addView( this.reasonHint   );
		parent.addView( this.category     );
		parent.addView( this.addComment   );
		parent.addView( this.comment      );
		parent.addView( this.commentHint  );
		parent.addView( this.addPhoto     );
		parent.addView( this.gallery      );
		parent.addView( this.galleryHint  );
	}

	/**
	 * Add-comment swaps the button for the text field and opens the keyboard; add-photo behaves
	 * like the gallery's own button.
	 */
	private void onLabelButtonClick( View v ) {
		if ( v == this.addComment ) {
			this.commentHint.setVisibility( View.GONE );
			this.addComment .setVisibility( View.GONE );
			this.comment    .setVisibility( View.VISIBLE );

			Controller.showKeyboard( this.comment );
		} else if ( v == this.addPhoto ) {
			this.onGalleryButtonClick();
		}
	}

	// ----------------------------------------------------------------------------------------
	// Helper
	// ----------------------------------------------------------------------------------------

	private TextView createHint( Base base, int stringID ) {
		// 12, scaled, is applied to both top and bottom.
		int padding = UI.scale( 12 );

		TextView hint = base.text( UI.WRAP, TID.LABEL_INFO, stringID );
		hint   .setPadding( 0, padding, 0, padding );
		hint   .setVisibility( View.GONE );

		return hint;
	}

	private LabelButton createButton( Base base, int stringID, LabelButton.Symbol symbol ) {
		LabelButton button = LabelButton.create( base, stringID, symbol );
		// Both buttons share one handler, which tells them apart by identity.
		button.setOnClickListener( this::onLabelButtonClick );
		UI.margin( button, 0, VID.DIALOG_MARGIN_B );

		return button;
	}

	private SpinnerView createSpinner( Base base, int hintStringID ) {
		SpinnerView spinner = SpinnerView.create( base );
		// The dialog listens to both spinners, so onEntrySelected handles reasons and categories
		// alike.
		spinner.setListener( this );
		spinner.setCentered( true );
		spinner.setHint( hintStringID );
		UI.margin( spinner, 0, VID.DIALOG_MARGIN_B );

		return spinner;
	}

	private EditText createComment( Base base )  {
		EditText edit = base.edit( UI.MATCH_WRAP, TID.LABEL );
		edit.setBackground( RES.LABEL_BORDER.drawable() );

		edit.setText( this.context.input );
		edit.addTextChangedListener( this );

		edit.setHint( R.string.comment );
		edit.setVisibility( View.GONE );
		edit.setSingleLine( false );
		// Multi-line and height-capped, so long comments scroll inside the field instead of
		// growing the dialog.
		edit.setMaxHeight( VID.DIALOG_MAX_INPUT_HEIGHT );
		edit.setVerticalScrollBarEnabled( true );

		UI.margin( edit, 0, VID.DIALOG_MARGIN_B );

		return edit;
	}
}
