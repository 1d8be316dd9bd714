/*
 * Drives page and scenario navigation for the session: moving between groups, finishing or
 * summarising scenarios, and handling the back press. Before a move, the current group or scenario
 * is validated: a CHANGED status runs validateChanges, then the session status is refreshed. The
 * resulting status decides whether to move at once, show an obligatory hint, or ask the user to
 * confirm leaving incomplete content. The singleton keeps state across the asynchronous dialogs:
 * next is the target of a pending request, changed says whether the last validation changed
 * anything, and allowBackPress lets one back press skip the abort dialog.
 */
package de.garvovel.detail.control;

import android.view.View;
import android.widget.EditText;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CGroup;
import de.garvovel.detail.context.CHintBuilder;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;
import de.garvovel.detail.context.field.CButton;
import de.garvovel.detail.ui.UIFeature;
import de.garvovel.detail.ui.UIFragment;
import de.garvovel.detail.ui.UIListener;
import de.garvovel.detail.ui.UINavigation;
import de.garvovel.detail.ui.UIScenario;
import de.garvovel.detail.ui.UISession;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.work.rest.job.JobJournal;

public final class UINavigationController {

	public static final String REQUEST_BACK_PRESS = "back_press_request";

	public static final UINavigationController INSTANCE = new UINavigationController();

	/**
	 * Target page of the last requestPageChange, read again by onValidationRequestConfirmed when
	 * the user confirms leaving an incomplete page.
	 */
	private int       next;
	/**
	 * Set by requestPageChange from updateStatus. When true, changePage passes the previous group
	 * along with the journal entry.
	 */
	private boolean   changed;
	/**
	 * One-shot flag set when the user confirms the abort dialog; allowBackPress consumes it so
	 * only the next back press skips the dialog.
	 */
	private boolean   allowBackPress;



	public void testValidation(boolean showHint) {

		UIScenario scenario = UISession.scenario();

		if (scenario == null) {

			return;
		}

		CGroup context = scenario.getCurrentGroup().context;

		if (context == null) {

			return;
		}

		if (context.getStatus() != CGroup.Status.VALID) {

			if (context.getStatus() == CGroup.Status.CHANGED) {

				context.validateChanges();
			}

			UISession.updateStatus();
		}

		if (showHint && context.getStatus() != CGroup.Status.VALID) {

			showHintDialog(context, CHintBuilder.Mode.TEST_VALIDATION);
		}

		context.getStatus();
	}



	public boolean changePageWithoutDialog(int next) {

		UIScenario scenario = UISession.scenario();

		// Returns false without acting when no scenario or group is open or next is out of range.
		// Otherwise the page changes even if the group is invalid, and only the journal entry
		// differs.
		if (scenario == null || scenario.getCurrentGroup() == null || !scenario.isValidIndex(next)) {

			return false;
		}

		// try to validate current group
		CGroup context = scenario.getCurrentGroup().context;

		updateStatus(context);

		changePage(

			next,

			context.getStatus() == CGroup.Status.VALID
		);

		return true;
	}



	public boolean allowBackPress() {

		CStack stack = UISession.stack();

		if (stack == null) {

			return true;
		}

		// The flag is read and cleared before any branch, so it covers this one back press
		// whatever the outcome.
		boolean allowBackPress = this.allowBackPress;

		this.allowBackPress = false;

		CStack.Item item = stack.last();

		if (item == null) {

			return true;

		} else if (!allowBackPress && item.context.isJob() && item.isEditable()) {

			showAbortRequestDialog(item.context);

			return false;
		}

		// If the stack can pop an item, the UI stack is refreshed and false is returned. Only when
		// nothing can be popped is the listener told of a cancelled job (in job mode), the stack
		// cleared, and true returned.
		if (stack.pop()) {

			UISession.updateUIStack();

			return false;

		} else {

			if (stack.getMode().isJob()) {

				UIListener listener = UISession.listener();

				if (listener != null) {

					listener.onJobCancelled();
				}
			}

			stack.clear();

			return true;
		}
	}



	public void onFeatureClick(UIFeature feature) {

		if (feature == null) {

			return;
		}

		Controller.hideKeyboard();

		switch (feature) {

			case FINISH_MAIN:

				showJobFinishRequest();

				break;

			// Finishing a sub scenario and both summary actions share one path: validateScenario
			// closes an open summary or validates the scenario.
			case FINISH_SUB:
			case SUMMARY_MAIN:
			case SUMMARY_SUB:

				validateScenario();

				break;

			case CLOSE_INNER_SUMMARY:

				UISession.popScenario();

				break;
		}
	}



	public void onScenarioButtonClick(CButton context) {

		UISession.push(context.getSubScenario());
	}



	public void onNavigationAction(UINavigation.Action action) {

		UIScenario scenario = UISession.scenario();

		if (scenario == null) {

			return;
		}

		switch (action) {

			case CLOSE:
				Controller.invokeBackButtonClick();
				break;

			case PREV:
				requestPageChange(UINavigation.getPrevVisibleGroup(scenario));
				break;

			case NEXT:
				requestPageChange(UINavigation.getNextVisibleGroup(scenario));
				break;
		}
	}



	public void requestPageChange(int next) {

		UIScenario scenario = UISession.scenario();

		// A request is dropped if it targets the current index or an invalid index, or if a dialog
		// is showing after focus leaves an edit field.
		if (scenario == null

		    || scenario.getCurrentGroup() == null

		    || scenario.getGroupIndex() == next

		    || !scenario.isValidIndex(next)

		    || !canChangePage()) {

			return;
		}

		// try to validate current group
		CGroup context = scenario.getCurrentGroup().context;

		this.next = next;

		// Captured before updateStatus, since validation can change the incomplete state that the
		// later branch checks.
		boolean toValidate = context.isStatusIncomplete();
		changed = updateStatus(context);

		// A group that ends VALID moves at once. One with incomplete obligatory fields only shows
		// a hint and stays. One that was incomplete before validation asks for confirmation. Any
		// other invalid state moves without a dialog and is journaled as an invalid page change.
		if (context.getStatus() == CGroup.Status.VALID) {

			// change to next page
			changePage(next, true);

		} else if (context.hasIncompleteObligatoryFields()) {

			// show hint
			showHintDialog(context, CHintBuilder.Mode.OBLIGATORY_PAGE);

		} else if (toValidate) {

			showHintDialog(context, CHintBuilder.Mode.INCOMPLETE_PAGE);

		} else {

			changePage(next, false);
		}
	}



	private void validateScenario() {

		CStack.Item item = UISession.item();

		if (item == null || !canChangePage()) {

			return;
		}

		// close summary
		if (item.summary) {

			UISession.popSummary();

			return;
		}

		CScenario context = item.context;

		CScenario.Status status = context.getStatus();

		if (status != CScenario.Status.VALID) {

			if (status == CScenario.Status.CHANGED) {

				context.validateChanges();
			}

			UISession.updateStatus();
		}

		if (context.getStatus() == CScenario.Status.VALID) {

			// A valid sub scenario that needs no summary is closed directly. Otherwise the summary
			// is pushed, and the UI stack is refreshed only when pushSummary reports success.
			if (context.isSub() && !context.requiresSummary()) {

				UISession.popScenario();

			} else if (UISession.stack().pushSummary()) {

				UISession.updateUIStack();
			}

		} else if (context.hasIncompleteObligatoryFields()) {

			showHintDialog(

				context,

				context.isMain()

				? CHintBuilder.Mode.OBLIGATORY_MAIN

				: CHintBuilder.Mode.OBLIGATORY_SUB
			);

		} else {

			showHintDialog(

				context,

				context.isMain()

				? CHintBuilder.Mode.INCOMPLETE_MAIN

				: CHintBuilder.Mode.INCOMPLETE_SUB
			);
		}
	}



	private void changePage(int next, boolean valid) {

		UIScenario scenario = UISession.scenario();

		if (scenario != null) {

			int previous = scenario.getGroupIndex();

			// The save and the journal entry happen only when update reports that the scenario
			// switched to the new group.
			if (scenario.update(next)) {

				scenario.context.stack.saveInvalidated();

				// record events
				if (valid) {

					JobJournal.changeValidPage(

						UISession.jobID(),

						previous,

						next,

						changed

						? scenario.getMSMGroup(previous)

						: null
					);

				} else {

					JobJournal.changeInvalidPage(

						UISession.jobID(),

						previous,

						next,

						changed

						? scenario.getMSMGroup(previous)

						: null
					);
				}

				UISession.updateUINavigation();
			}
		}
	}



	private boolean canChangePage() {

		View v = Controller.getCurrentFocus();

		// Focus is cleared from an edit field first; if a dialog is showing afterwards, the page
		// change is refused.
		if (v instanceof EditText) {

			v.clearFocus();

			return !Controller.hasDialog();
		}

		return true;
	}



	/**
	 * Returns true only when the status was CHANGED and validateChanges ran; any status other than
	 * VALID still refreshes the session status.
	 */
	private boolean updateStatus(CGroup context) {

		boolean didChanged = false;

		if (context.getStatus() != CGroup.Status.VALID) {

			if (context.getStatus() == CGroup.Status.CHANGED) {

				context.validateChanges();

				didChanged = true;
			}

			UISession.updateStatus();
		}

		return didChanged;
	}



	private void showHintDialog(CScenario context, CHintBuilder.Mode mode) {

		CHintBuilder hints = CHintBuilder.INSTANCE;

		hints.start(mode);

		// scenario level hints
		context.appendHints(hints);

		showHintDialog(hints, mode);
	}



	private void showHintDialog(CGroup context, CHintBuilder.Mode mode) {

		CHintBuilder hints = CHintBuilder.INSTANCE;

		hints.start(mode);

		// group level hints
		context.appendHints(hints);

		showHintDialog(hints, mode);
	}



	private void showHintDialog(CHintBuilder hints, CHintBuilder.Mode mode) {

		// Incomplete modes ask for confirmation and continue in onValidationRequestConfirmed.
		// Obligatory modes only show an attention message, so the user stays and must fill the
		// fields.
		if (CHintBuilder.isIncomplete(mode)) {

			MSMAlert.showRequest(

				Util.string(R.string.page_validation_title),

				hints.build(),

				(dialog, action) -> {

					// The scenario is checked again at confirm time, because the dialog outlives
					// this call.
					if (action.confirm && UISession.hasScenario()) {

						onValidationRequestConfirmed(mode);
					}
				}
			);

		} else {

			MSMAlert.showAttention(hints.build());
		}
	}



	private void onValidationRequestConfirmed(CHintBuilder.Mode mode) {

		if (mode == CHintBuilder.Mode.INCOMPLETE_MAIN) {

			// open summary page
			if (UISession.stack().pushSummary()) {

				UISession.updateUIStack();
			}

		} else if (mode == CHintBuilder.Mode.INCOMPLETE_SUB) {

			// return to main scenario
			CStack.Item item = UISession.item();

			if (item.summary) {

				UISession.popSummary();

			} else if (!item.context.requiresSummary()) {

				UISession.popScenario();

			} else {

				UISession.pushSummary();
			}

		} else if (mode == CHintBuilder.Mode.INCOMPLETE_PAGE) {

			// Uses the next field stored by requestPageChange, because the dialog callback carries
			// no target of its own.
			changePage(next, false);
		}
	}



	private void showJobFinishRequest() {

		MSMAlert.showRequest(

			R.string.job_finish_title,

			R.string.job_finish_text,

			(dialog, action) -> {

				if (action.confirm) {

					UIFragment fragment = UISession.fragment();

					if (fragment != null

					    && fragment.getListener() != null

					    && fragment.getScenario() != null) {

						fragment.getListener().onJobFinished();
					}
				}
			}
		);
	}



	private void showAbortRequestDialog(CScenario scenario) {

		Alert alert = Alert.request().setup(R.string.option_close_scenario, 0);

		alert.setName(REQUEST_BACK_PRESS);

		if (scenario.isMain()) {

			alert.setText(R.string.job_close_main_scenario_text);

		} else {

			String text = scenario.getAbortText();

			if (Util.valid(text)) {

				alert.setText(text);

			} else {

				alert.setText(R.string.job_close_sub_scenario_text);
			}
		}

		// Confirming sets the one-shot flag and replays the back button, so allowBackPress lets
		// that press through to pop the item.
		alert.showForAction((dialog, action) -> {

			if (action.confirm && UISession.hasScenario()) {

				// allow next back press
				allowBackPress = true;

				// run like user pressed back button
				Controller.invokeBackButtonClick();
			}
		});
	}



}
