/*
 * Base for test groups. Each group takes a UUID derived from its class name plus an optional
 * suffix, builds its page description once as JSON through onCreate, and either runs its own
 * checks or steps through sub groups. A group with sub groups becomes a page of buttons, one per
 * sub group, and each button opens a scenario whose id and button CID are derived from the sub
 * group's UUID. run presses those buttons in order, runs each sub group and returns to the parent
 * before the next. The protected helpers wrap MSMFactory for subclasses.
 */
package de.garvovel.msm2.gui.detail.test.groups;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.MSMKeys;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.ui.UIFeature;
import de.garvovel.msm2.gui.detail.test.TController;
import de.garvovel.msm2.gui.detail.test.TException;
import de.garvovel.msm2.gui.detail.test.context.TContext;
import de.garvovel.msm2.gui.detail.test.dialog.TResult;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TGroup extends TContext implements MSMKeys {

	private final String groupUUID;
	private CID buttonCID;
	private String scenarioUUID;
	private JSONObject group;

	public TGroup(String name) {
		this.groupUUID = uuid(getClass(), name);
	}

	public TGroup() {
		this.groupUUID = uuid(getClass());
	}

	public static String uuid(Class<?> identifier) {
		return uuid(identifier.getSimpleName());
	}

	public static String uuid(Class<?> identifier, String append) {
		return uuid(identifier.getSimpleName() + append);
	}

	public static String uuid(String identifier) {
		// nameUUIDFromBytes returns a name-based UUID, so the same identifier yields the same
		// string on every run; getBytes uses the platform default charset.
		return UUID.nameUUIDFromBytes(identifier.getBytes()).toString();
	}

	/**
	 * Depth-first search in which each group is compared before its sub groups are searched, and
	 * the first match wins; a null array or null uuid returns null.
	 */
	public static TGroup find(TGroup[] scenarios, String uuid) {
		if((scenarios == null) || (uuid == null)) return null;
		TGroup result;
		for(TGroup scenario : scenarios) {
			if(scenario.groupUUID.equals(uuid)) return scenario;
			result = find(scenario.getSubGroups(), uuid);
			if(result != null) return result;
		}
		return null;
	}

	public boolean excludeFromTest() {
		return false;
	}

	public final JSONObject getGroup() {
		// The result is cached. If onCreate throws, the error is only logged, group stays null,
		// null is returned, and the next call tries again.
		if(group == null) {
			try {group = onCreate();} catch (JSONException e) {
				Logger.error(this, "unable to create groups: " + e.getMessage());
			}
		}
		return group;
	}

	protected TGroup[] getSubGroups() {
		return null;
	}

	public String getTitle() {
		// Groups with sub groups return a fixed title without touching getGroup, which keeps the
		// getTitle call in the default onCreate from re-entering getGroup while the group is still
		// being built.
		if(getSubGroups() != null) return "[UNNAMED]";
		return getGroup().optString("title");
	}

	public final String getUUID() {
		return groupUUID;
	}

	/**
	 * By default this only hands the injection to every sub group; leaf groups override it to add
	 * their own data.
	 */
	public void applyExtras(JSONObject injection) throws JSONException {
		TGroup[] scenarios = getSubGroups();
		if(scenarios != null) {
			for(TGroup scenario : scenarios) scenario.applyExtras(injection);
		}
	}

	public final void run() throws TException {
		// An excluded group returns before TController or TResult are notified.
		if(excludeFromTest()) return;
		TController.INSTANCE.onStartTest(this);
		TGroup[] subGroups = getSubGroups();
		if(subGroups != null) {
			TResult.INSTANCE.onGroupSetStarted(this);
			// The parent's scenario id is read once, so each sub group run can end by waiting
			// until the parent page is back.
			String featureID = getScenario().id();
			for(TGroup scenario : subGroups) {
				// For each sub group the loop calls checkTesting, opens the sub group by its
				// button, waits for its scenario, runs it recursively, leaves through FINISH_SUB
				// and waits for the parent scenario; that order makes every sub group start from
				// the parent page.
				TContext.checkTesting();
				pressButton(scenario.buttonCID());
				awaitScenario(scenario.scenarioUUID());
				scenario.run();
				pressButton(UIFeature.FINISH_SUB.buttonCID());
				awaitScenario(featureID);
			}
			TResult.INSTANCE.onGroupSetFinished();
		} else {
			TResult.INSTANCE.onTestStarted(this);
			onRun();
		}
	}

	/**
	 * Leaf groups that do not override this are reported to TResult as not implemented.
	 */
	protected void onRun() throws TException {
		TResult.INSTANCE.onNotImplemented(this);
	}

	protected JSONObject onCreate() throws JSONException {
		TGroup[] scenarios = getSubGroups();
		if(scenarios != null) {
			JSONObject[] buttons = new JSONObject[scenarios.length];
			int index = 0;
			for(TGroup s : scenarios) {
				// Each button pairs the sub group's derived button CID with a scenario wrapping
				// that sub group's page, so every sub group's getGroup is built here.
				buttons[index] = MSMFactory.button(s.buttonCID(), s.buttonScenario());
				index++;
			}
			return group(getTitle(), section(buttons));
		}
		return null;
	}

	/********************************************************************/
	protected JSONObject group(String title, JSONObject... objects) throws JSONException {
		return MSMFactory.group(title, groupUUID, objects);
	}

	protected JSONObject section(JSONObject... objects) throws JSONException {
		return MSMFactory.section(null, objects);
	}

	protected JSONObject section(String title, JSONObject... objects) throws JSONException {
		return MSMFactory.section(title, objects);
	}

	protected JSONObject section(String title, JSONArray fields) throws JSONException {
		return MSMFactory.section(title, fields);
	}

	protected JSONObject button(String title, JSONObject scenario) throws JSONException {
		return MSMFactory.button(new CID(title), MSMFactory.scenario(title, scenario));
	}

	/**
	 * For an id abc, calRef returns #{abc} while ref returns #abc.
	 */
	protected String calRef(JSONObject field) {
		return "#" + '{' + field.optString("id") + '}';
	}

	protected String ref(JSONObject field) {
		return "#" + field.optString("id");
	}

	protected String ref(CID field) {
		return "#" + field.uuid;
	}

	protected String id(JSONObject field) {
		return field.optString("id");
	}

	protected JSONObject[] array(JSONObject... fields) {
		return fields;
	}

	/********************************************************************/

	private CID buttonCID() {
		// Derived from groupUUID plus .button and cached, so the button built in onCreate and the
		// one pressed in run share one id.
		if(buttonCID == null) buttonCID = new CID(uuid(groupUUID + ".button"), getTitle());
		return buttonCID;
	}

	private String scenarioUUID() {
		// Derived the same way with .scenario; buttonScenario builds the scenario under this id,
		// and run waits for it after pressing the button.
		if(scenarioUUID == null) scenarioUUID = uuid(groupUUID + ".scenario");
		return scenarioUUID;
	}

	private JSONObject buttonScenario() throws JSONException {
		return MSMFactory.scenario(getTitle(), scenarioUUID(), getGroup());
	}
}
