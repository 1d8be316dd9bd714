/*
 * Collects the fields of one MSMGroup across the sections built from it and derives a group status
 * and visibility from them. getStatus caches VALID or INCOMPLETE from the visible fields.
 * onContextChanged marks the status CHANGED when the scenario reports a change, and
 * validateChanges then recomputes it. Visibility comes from the group's verifier, evaluated lazily
 * and re-checked by updateVisibility.
 */
package de.garvovel.detail.context;

import de.garvovel.detail.ui.UIFeature;
import de.garvovel.msm2.work.data.MSMGroup;
import de.garvovel.msm2.work.data.MSMSection;
import de.garvovel.msm2.work.data.util.MapperData;

import java.util.ArrayList;
import java.util.List;

public class CGroup {
	
	/**
	 * CHANGED means the cached result is stale; a null status means it has not been computed yet.
	 */
	public enum Status {
		CHANGED,
		VALID,
		
		INCOMPLETE
	}
	
	
	
	public final CScenario         scenario;
	public final MSMGroup          group;
	public final List<CSection>    sections = new ArrayList<>();
	public final List<CField>      fields   = new ArrayList<>();
	
	private Status        status;
	private boolean       visible                  = true;
	private boolean       visibilityVerified;
	private List<CTarget> visibilityTargets;

	
	public CGroup( CScenario scenario, MSMGroup group, UIFeature viewer ) {
		this.scenario  = scenario;
		this.group     = group;

		if( group.sections != null ) {
			for( MSMSection section : group.sections ) {
				sections.add( new CSection( this, section, viewer ) );
			}
		}
	}
	
	
	public String id() {
		return this.group.id;
	}
	public String title() {
		return this.group.title;
	}
	
	/**
	 * Each field is recorded both in the scenario and in this group's own list.
	 */
	protected void register( CField field ) {
		this.scenario.register( field );
		this.fields.add( field );
	}
	
	public MapperData getMapperData() {
		return this.group.getMapperData( this.scenario.data ); 
	}
	
	
	/**
	 * Also true while the status is unset or stale, before any field is checked.
	 */
	public boolean isStatusIncomplete() {
		if( this.status == null || this.status == Status.CHANGED ) {
			return true;
		}
		
		for( CField field : this.fields ) {
			if( field.isVisible() && field.isStatusIncomplete() ) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The loop does not stop at the first failure, so every visible field gets validated and
	 * cached.
	 */
	public Status getStatus() {
		if( this.status == null ) {
			this.status = Status.VALID;
			for( CField field : this.fields ) {
				if( field.isVisible() && field.getStatus() != CField.Status.VALID ) {
					this.status = Status.INCOMPLETE;
				}
			}
		}
		
		return this.status;
	}
	
	public void validateChanges() {
		if( this.status == Status.CHANGED ) {
			this.status = null;
			getStatus();
		}
	}
	
	public boolean hasIncompleteObligatoryFields() {
		for( CField field : this.fields ) {
			if( field.isVisible() && CHintBuilder.isIncompleteObligatory( field ) ) {
				return true;
			}
		}
		
		return false;
	}
	public void appendHints( CHintBuilder hintBuilder ) {
		for( CField field : this.fields ) {
			if( field.isVisible() ) {
				hintBuilder.append( field );
			}
		}
	}
	
	/**
	 * Stops at the first visible field that reports false.
	 */
	public boolean validateSubScenarios() {
		for( CField field : this.fields ) {
			if( field.isVisible() ) {
				if( !field.validateSubScenarios() ) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	public boolean hasVisibilityConstraint() {
		return this.group.visibilityVerifier != null;
	}
	protected void addVisibilityTarget( CField field ) {
		if( this.visibilityTargets == null ) {
			this.visibilityTargets = new ArrayList<>( 1 );
		}
		this.visibilityTargets.add( new CTarget( field ) );
	}
	public List<CTarget> getVisibilityTargets() {
		return this.visibilityTargets;
	}
	
	/**
	 * The left operand reads the old value before isVisible re-evaluates it, so a flip is
	 * detected: true before and false after triggers onContextChanged.
	 */
	public boolean updateVisibility() {
		this.visibilityVerified = false;
		
		return this.visible != isVisible() ? onContextChanged() : false;
	}
	/**
	 * Without a verifier the group keeps its initial visible state of true.
	 */
	public boolean isVisible() {
		if( !this.visibilityVerified ) {
			if( this.group.visibilityVerifier != null ) {
				this.visible = this.group.visibilityVerifier.verify( this.scenario );
			}
			this.visibilityVerified = true;
		}
		
		return this.visible;
	}
	
	
	protected boolean onContextChanged() {
		if( this.scenario.onChanged( true ) ) {
			this.status = Status.CHANGED;
			
			return true;
		}
		
		return false;
	}
	
}
