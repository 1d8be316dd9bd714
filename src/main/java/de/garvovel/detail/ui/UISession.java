/*
 * Gives static access to the current detail session through UIController.INSTANCE. Getters return
 * the fragment, context stack, mode, scenario, group, item and ids. Actions change the stack and
 * then refresh the UI. Each method tolerates a missing fragment, stack or scenario by returning
 * null or zero, or by doing nothing.
 */
package de.garvovel.detail.ui;

import de.garvovel.detail.context.CMode;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;

public class UISession {
	
	/*
		Access to current session background properties
	 */
	
	public static UIFragment fragment() {
		return UIController.INSTANCE.getFragment();
	}
	
	public static CStack stack() {
		return UIController.INSTANCE.getStack();
	}
	
	public static CMode mode() {
		final CStack stack = UIController.INSTANCE.getStack();
		return (stack != null) ? stack.getMode() : null;
	}
	
	public static UIScenario scenario() {
		return UIController.INSTANCE.getScenario();
	}
	
	public static UIGroup currentGroup() {
		return UIController.INSTANCE.getCurrentGroup();
	}
	
	public static CStack.Item item() {
		return UIController.INSTANCE.getItem();
	}
	
	public static long jobID() {
		final CStack stack = stack();
		// Without a stack the job id is 0, and projectID follows the same rule.
		return (stack != null) ? stack.getJobID() : 0;
	}
	
	public static long projectID() {
		final CStack stack = stack();
		return (stack != null) ? stack.getProjectID() : 0;
	}
	
	public static UIListener listener() {
		final UIFragment ui = fragment();
		return (ui != null) ? ui.getListener() : null;
	}
	
	/*
		Access to session actions
	 */
	
	public static void saveInvalidated() {
		CStack stack = stack();
		if(stack != null) {
			stack.saveInvalidated();
		}
	}
	
	public static boolean hasScenario() {
		return UIController.INSTANCE.getScenario() != null;
	}
	
	public static void updateUIStack() {
		UIFragment ui = fragment();
		if(ui != null) {
			ui.updateStack();
		}
	}
	
	public static void updateUINavigation() {
		UIFragment ui = fragment();
		if(ui != null) {
			ui.updateNavigation();
		}
	}
	
	public static void updateStatus() {
		UIScenario scenario = scenario();
		if(scenario != null) {
			scenario.updateStatus();
		}
	}
	
	public static void popScenario() {
		CStack stack = stack();
		if(stack != null) {
			// The UI stack is refreshed only when the stack reports a change; pushSummary and
			// popSummary follow the same pattern.
			if(stack.pop()) {
				updateUIStack();
			}
		}
	}
	
	public static void pushSummary() {
		CStack stack = stack();
		if(stack != null) {
			if(stack.pushSummary()) {
				updateUIStack();
			}
		}
	}
	
	public static void popSummary() {
		CStack stack = stack();
		if(stack != null) {
			if(stack.popSummary()) {
				updateUIStack();
			}
		}
	}
	
	/**
	 * Pushes onto the fragment's own context stack and refreshes that fragment directly, so
	 * nothing happens when there is no fragment.
	 */
	public static void push(final CScenario scenario) {
		final UIFragment fragment = fragment();
		if(fragment != null) {
			if(fragment.contextStack.push(scenario)) {
				fragment.updateStack();
			}
		}
	}
	
}
