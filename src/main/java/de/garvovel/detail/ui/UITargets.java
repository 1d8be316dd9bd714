/*
 * Resolves a CTargets description into the group and field targets of one scenario.
 * onContextChanged and onVisibilityChanged then refresh those targets when their sources change.
 */
package de.garvovel.detail.ui;

import de.garvovel.detail.context.CTarget;
import de.garvovel.detail.context.CTargets;

import java.util.List;

public class UITargets {

	public final List<UIGroup> groups;
	public final List<UITarget> fields;
	
	private UITargets(final UIScenario scenario, final CTargets context) {
		// Either list is null when nothing in it resolves.
		groups = scenario.getGroupTargets(context.groups);
		fields = scenario.getFieldTargets(context.fields);
	}
	
	protected static UITargets create(final UIScenario scenario, final CTargets context) {
		if(scenario != null && context != null) {
			// allow creation even if both target lists are null
			return new UITargets(scenario,context);
		}
		return null;
	}
	
	/**
	 * @return true if any group visibility has changed
	 */
	public boolean onContextChanged() {
		
		boolean groupVisChange = false;
		
		if(groups != null) {
			for(final UIGroup group : groups) {
				// Only groups whose visibility actually changed push their new state into their
				// switch targets.
				if(group.context.updateVisibility()) {
					groupVisChange = true;
					if(group.getVisibilityTargets() != null) {
						final boolean isVisible = group.isVisible();
						for(final UITarget target : group.getVisibilityTargets()) {
							target.applySwitchValue(isVisible);
						}
					}
				}
			}
		}
		
		if(fields != null) {
			for(final UITarget target : fields) {
				// Each flag is checked on its own, so a target flagged for both value and
				// visibility gets both updates, in this order.
				if(target.is(CTarget.Type.VALUE)) {
					target.field.onSourceUpdated();
				}
				if(target.is(CTarget.Type.VISIBILITY)) {
					target.field.updateVisibility(true);
				}
				if(target.is(CTarget.Type.ACTIVATION)) {
					target.field.updateActivation();
				}
			}
		}
		
		return groupVisChange;
		
	}
	
	public void onVisibilityChanged() {
		if(fields != null) {
			for(final UITarget target : fields) {
				// Only value-visibility targets react to a visibility change.
				if(target.is(CTarget.Type.VALUE_VISIBILITY)) {
					target.field.onSourceUpdated();
				}
			}
		}
	}
	
}
