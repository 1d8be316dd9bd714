/*
 * Wraps one MSMField of a section and lazily caches its validation status, visibility and
 * activation until they are invalidated. Visibility and activation come from the field's verifier,
 * evaluated against the scenario, when one exists, and otherwise from its hidden and disabled
 * flags. Subclasses supply the value check through onValidate, and notifyContextChanged drops
 * cached statuses so they are recomputed.
 */
package de.garvovel.detail.context;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.ref.CReferenceHandler;
import de.garvovel.detail.context.verify.CVerifier;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.util.MSMData;

public abstract class CField {
	
	/**
	 * VALID has no resource, and both highlight variants share one.
	 */
	public enum Status {
		
		VALID( null ),
		MISSING( RES.ITEM_STATUS_CONTENT_MISSING ),
		INVALID( RES.ITEM_STATUS_CONTENT_INVALID ),
		
		MISSING_HIGHLIGHT( RES.ITEM_STATUS_CONTENT_HIGHLIGHT ),
		INVALID_HIGHLIGHT( RES.ITEM_STATUS_CONTENT_HIGHLIGHT );
		
		/**
		 * Only MISSING and INVALID change; other values, including null, pass through, and
		 * removeHighlight below is the inverse mapping.
		 */
		public static final Status applyHighlight( Status status ) {
			if( status == MISSING ) {
				status = MISSING_HIGHLIGHT;
			}
			else if( status == INVALID ) {
				status = INVALID_HIGHLIGHT;
			}
			
			return status;
		}
		public static final Status removeHighlight( Status status ) {
			if( status == MISSING_HIGHLIGHT ) {
				status = MISSING;
			}
			else if( status == INVALID_HIGHLIGHT ) {
				status = INVALID;
			}
			
			return status;
		}
		
		public static final boolean highlighted( Status status ) {
			return status == MISSING_HIGHLIGHT || status == INVALID_HIGHLIGHT;
		}
		public static final boolean visible( Status status ) {
			return status != null && status.resID != null;
		}
		
		
		public final RES  resID;
		
		Status( RES resID ) {
			this.resID = resID;
		}
	}
	

	public final CSection   section;
	public final MSMField   field;
	public final UIType     uiType;
	
	public final CReferenceHandler sources;
	
	private CTargets targets;
	private Status  status;
	private boolean statusValidated;
	private Boolean  visibility;
	private Boolean  activation;
	
	private boolean displayOnce;
	private boolean enabledSummary;

	
	public CField( CSection section, MSMField field, UIType uiType ) {
		this.section = section;
		this.field   = field;
		this.uiType  = uiType;
		// Parsed last, so the parser sees section, field and uiType already assigned.
		this.sources = CReferenceHandler.parse( this );
	}
	

	public CType cType() {
		return this.uiType.cType;
	}
	
	public CGroup group() {
		return this.section.group;
	}
	public CScenario scenario() {
		return this.section.scenario();
	}
	
	public abstract boolean hasValue();
	
	public String id() {
		return this.field.getID();
	}
	
	public String name() {
		return this.field.getName();
	}
	
	public void setName( String name ) {
		this.field.setName( name );
	}
	
	public boolean isObligatory() {
		return this.field.isObligatory();
	}
	public void apply( MSMData data ) {
		if( this.field.getData() != data ) {
			this.field.setData( data );
		}
	}
	
	/**
	 * True while no status is cached or while the cached one is a highlight variant.
	 */
	public final boolean isStatusIncomplete() {
		return this.status == null || Status.highlighted( this.status );
	}

	/**
	 * Hidden fields report VALID without validating. For a visible field the onValidate result is
	 * cached. On the first validation a MISSING or INVALID result is stored as its highlight
	 * variant, later revalidations keep the plain value, and a later null is stored as VALID.
	 */
	public final Status getStatus() {
		if( isVisible() ) {
			if( this.status == null ) {
				this.status = onValidate( isRequired() );
				if( this.status == Status.VALID || this.statusValidated ) {
					if( this.status == null ) {
						this.status = Status.VALID;
					}
				}
				else {
					this.status = Status.applyHighlight( this.status );
				}

				this.statusValidated = true;
			}
			
			return this.status;
		}
		
		return Status.VALID;
	}
	public final void removeStatusHighlight() {
		this.status = Status.removeHighlight( this.status );
	}
	public final boolean isRequired() {
		return this.field.isRequired();
	}
	
	/**
	 * A display-once field stays pinned; otherwise the next isVisible recomputes the value.
	 */
	public final void invalidateVisibility() {
		if( !this.displayOnce ) {
			this.visibility = null;
		}
	}
	public final void invalidateActivation() {
		if( !this.displayOnce ) {
			this.activation = null;
		}
	}
	public Boolean getCurrentVisibility() {
		return this.visibility;
	}
	public final boolean isVisible() {
		if( this.visibility == null ) {
			CVerifier verifier = this.field.getVisibilityVerifier();
			if( verifier != null ) {
				updateVisibility( verifier.verify( scenario() ) );
			}
			else {
				updateVisibility( !this.field.isHidden() );
			}
		}
		
		// The identity compare works because stored values come from Boolean.valueOf, which yields
		// the cached TRUE and FALSE instances.
		return this.visibility == Boolean.TRUE;
	}
	public final void setVisibility( boolean visible ) {
		this.visibility = Boolean.valueOf( visible );
	}
	/**
	 * Pins the field disabled and hidden; once displayOnce is set, the invalidate methods no
	 * longer reset these values.
	 */
	public final void setDisplayOnce() {
		this.field.setDisplayOnce();
		this.activation = Boolean.FALSE;
		this.displayOnce = true;
		
		updateVisibility( false );
	}

	/**
	 * The summary answer uses a flag that only setEnabledSummary turns on; otherwise activation is
	 * computed once and cached.
	 */
	public final boolean isEnabled( boolean summary ) {
		if( summary ) {
			return this.enabledSummary;
		}
		
		if( this.activation == null ) {
			CVerifier verifier = this.field.getActivationVerifier();
			if( verifier != null ) {
				this.activation = Boolean.valueOf( verifier.verify( scenario() ) ); 
			}
			else {
				this.activation = Boolean.valueOf( !this.field.isDisabled() ); 
			}
		}
		
		return this.activation == Boolean.TRUE;
	}
	public final void setEnabledSummary() {
		this.enabledSummary = true;
	}
	
	public final CTargets getTargets() {
		return this.targets;
	}

	/**
	 * False when there is no reference handler.
	 */
	public final boolean onSourceUpdated() {
		return this.sources != null ? this.sources.update() : false;
	}

	protected void release() {}
	
	/**
	 * Acts only when the group reports a real scenario change. It then drops the cached status of
	 * this field and of each VALIDATE target, so they revalidate on their next access.
	 */
	public final void notifyContextChanged() {
		if( this.section.group.onContextChanged() ) {
			this.status = null;
			
			if( this.targets != null ) {
				if( this.targets.fields != null ) {
					for( CTarget field : this.targets.fields ) {
						if( field.is( CTarget.Type.VALIDATE ) ) {
							field.field.status = null;
						}
					}
				}
			}
		}
	}
	
	protected void addGroupTarget( CGroup group ) {
		if( this.targets == null ) {
			this.targets = new CTargets();
		}
		this.targets.add( group );
	}
	protected void addFieldTarget( CField field, CTarget.Type type ) {
		if( this.targets == null ) {
			this.targets = new CTargets();
		}
		this.targets.add( field, type );
	}
	
	protected boolean validateSubScenarios() {
		return true;
	}
	
	protected Status onValidate( boolean required ) {
		return Status.VALID;
	}
	/**
	 * Falls back to the generic missing-input warning when the field has no hint.
	 */
	protected String getValidateHint() {
		final String hint = this.field.getValidateHint();
		return Util.isEmpty( hint ) ? CHintBuilder.WARN_INPUT_MISSING : hint; 
	}
	
	/**
	 * Writes status code 2 or 1 to the field and notifies the scenario only when the code changes,
	 * so recomputing the same result raises no change.
	 */
	private void updateVisibility( boolean visible ) {
		this.visibility = visible;
		
		// field status: 2 = visible, 1 = hidden
		final int status = visible ? 2 : 1; 
		if( this.field.getStatus() != status ) {
			this.field.setStatus( status );
			this.section.scenario().onChanged( false );
		}
	}
}
