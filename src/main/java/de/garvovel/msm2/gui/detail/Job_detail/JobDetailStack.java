/*
 * Holds the state of the one job detail screen: the job, its JobDetailType and whether it is
 * aggregated. onInitialize pushes a scenario built from JSON sections. Each field in it is
 * addressed by a CID from IDS, and the same CID objects are used to build the scenario and to look
 * fields up later. setup must run before the screen shows. onShow then copies the job's info, four
 * address blocks and the type-dependent buttons into the fields, and onClear resets the state when
 * the activity is destroyed.
 */
package de.garvovel.msm2.gui.detail.Job_detail;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;
import de.garvovel.detail.context.field.CInfoText;
import de.garvovel.detail.context.field.CText;
import de.garvovel.feature.job.aggregation.AggregationUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.work.data.MSMAddressHandler;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.settings.MSMSettings;
import de.garvovel.msm2.work.data.settings.MSMSettingsProject;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobDetailStack extends CStack {
	
	/**
	 * The single shared instance, used by the activity, the controller and the fragment.
	 */
	public static final JobDetailStack INSTANCE = new JobDetailStack();
	
	private Job job;
	/**
	 * Only set for non-finished jobs; it decides whether the aggregation info line appears above
	 * the start button.
	 */
	private boolean aggregated;
	/**
	 * Null until setup runs and again after onClear; onShow does nothing while it is null.
	 */
	private JobDetailType type;
	
	// =========================================================
	//  public methods
	// =========================================================
	
	public void setup(Job job, JobDetailType type) {
		this.aggregated = false;
		if (type != JobDetailType.FINISHED) {
			this.aggregated = AggregationUtil.hasAggregations(job);
		}
		this.job = job;
		this.type = type;
	}
	
	public Job getJob() {
		return this.job;
	}
	
	public JobDetailType getType() {
		return this.type;
	}
	
	/**
	 * The PIN is shown only when settings exist, the job's project is found in them and that
	 * project has pinActive set; every other case gives false.
	 */
	public boolean isPinActive() {
		if (this.job != null) {
			MSMSettings settings = SessionManager.INSTANCE.getSettings();
			if (settings != null) {
				MSMSettingsProject project = settings.getProject(this.job.projectID());
				return project != null ? project.pinActive : false;
			}
		}
		return false;
	}
	
	@Override
	public CMode getMode() {
		return CMode.JOB_DETAIL;
	}
	
	@Override
	public MSMJobInfo getInfo() {
		// Null before setup and after clear, which makes setupInfo skip the info fields.
		return this.job != null ? job.info() : null;
	}
	
	// =========================================================
	//  protected / private methods
	// =========================================================
	
	@Override
	protected void onInitialize() {
		// The stack holds a single scenario. createScenario returns null if building the JSON
		// fails.
		push(create(null, null, createScenario(), null));
	}
	
	@Override
	protected void onClear() {
		super.onClear();
		this.aggregated = false;
		this.type = null;
		this.job = null;
	}
	
	/**
	 * Package-private, because only the fragment's onShow calls it. It does nothing until setup
	 * has given a job and type and a scenario exists.
	 */
	void onShow() {
		CScenario scenario = getScenario();
		if (this.job == null || this.type == null || scenario == null) return;
		setupStart(scenario);
		setupInfo(scenario);
		// address kinds as used by the address handler
		setupAddress(scenario, IDS.ADDRESS_OBJECT, 1);
		setupAddress(scenario, IDS.ADDRESS_MESSAGE, 2);
		setupAddress(scenario, IDS.ADDRESS_CONTACT, 6);
		setupAddress(scenario, IDS.ADDRESS_PARTNER, 7);
		setupFeatures(scenario);
	}
	
	private void setupStart(CScenario scenario) {
		CInfoText info = scenario.getField(CInfoText.class, IDS.INFO);
		// For an aggregated job the info line names the job's vbsID and the count AggregationUtil
		// gives for it. The text color is reset to null, and the line is hidden otherwise.
		if (this.aggregated) {
			long vbsID = scenario.stack.getInfo().vbsID();
			info.setText(Util.string(R.string.job_detail_aggregation_info, vbsID, AggregationUtil.countAll(vbsID)));
			info.setVisibility(true);
			info.setTextColor(null);
		} else {
			info.setVisibility(false);
		}
		// Finished jobs cannot be started from here, so their start button is hidden.
		scenario.getField(IDS.BUTTON_START).setVisibility(type != JobDetailType.FINISHED);
	}
	
	private void setupInfo(CScenario scenario) {
		MSMJobInfo info = getInfo();
		if (info == null) return;
		setupText(scenario, IDS.JOB_NAME, info.getNameMitTyp());
		// Passing null for the PIN hides its field through setupText when the project's PIN
		// display is off.
		setupText(scenario, IDS.PIN_NUMBER, isPinActive() ? info.getPin() : null);
		setupText(scenario, IDS.INFO_1, info.getInfo1());
		setupText(scenario, IDS.INFO_2, info.getInfo2());
		setupText(scenario, IDS.NOTE, info.getTerminBemerkung());
		CInfoText critical = scenario.getField(CInfoText.class, IDS.CRITICAL);
		// The critical line is centered, colored with the error color and shown only when the gas
		// device is critical.
		if (critical != null) {
			critical.setTextCentered(true);
			critical.setTextColor(RES.UI_ERROR);
			critical.setVisibility(info.isGasDeviceCritical());
		}
	}
	
	/**
	 * The ids must follow the order of createAddressIDS: address, extra 1, extra 2, name, phone 1,
	 * phone 2. what selects which address of the handler is read, and each empty value hides its
	 * field.
	 */
	private void setupAddress(CScenario scenario, CID[] ids, int what) {
		MSMAddressHandler hand = this.job.info().getAddressHandler();
		setupText(scenario, ids[0], hand.getAddress(what));
		setupText(scenario, ids[1], hand.getExtra1(what));
		setupText(scenario, ids[2], hand.getExtra2(what));
		setupText(scenario, ids[3], hand.getName(what));
		setupText(scenario, ids[4], hand.getPhoneNr1(what));
		setupText(scenario, ids[5], hand.getPhoneNr2(what));
	}
	
	private void setupFeatures(CScenario scenario) {
		// Change date is offered only in OVERVIEW, restart only for FINISHED jobs.
		setVisibility(scenario, IDS.BUTTON_CHANGE_DATE, this.type == JobDetailType.OVERVIEW);
		setVisibility(scenario, IDS.BUTTON_RESCHEDULE, false && this.type == JobDetailType.OVERVIEW);
		setVisibility(scenario, IDS.BUTTON_RESTART, this.type == JobDetailType.FINISHED);
		// All reach fields are hidden for finished jobs, and updateFutileReach returns early for
		// that type too.
		for (CID id: IDS.REACH_IDS) {
			setVisibility(scenario, id, this.type != JobDetailType.FINISHED);
		}
	}
	
	// =========================================================
	//  create scenario
	// =========================================================
	
	private MSMScenarioData createScenario() {
		// Builds one untitled group with eight sections in display order: start, job info, the
		// object, message, contact and partner addresses, reach and the other buttons. A
		// JSONException is logged and null is returned.
		try {
			JSONObject startSection = MSMFactory.section(
				null,
				MSMFactory.info(IDS.INFO),
				MSMFactory.button(IDS.BUTTON_START)
			);
			JSONObject infoSection = MSMFactory.section(
				Util.string(R.string.job_detail_group_info),
				MSMFactory.info(IDS.CRITICAL, Util.string(R.string.job_list_critical)),
				MSMFactory.textArea(IDS.JOB_NAME.disable()),
				MSMFactory.textArea(IDS.PIN_NUMBER.disable()),
				MSMFactory.info(IDS.INFO_1),
				MSMFactory.info(IDS.INFO_2),
				MSMFactory.info(IDS.NOTE)
			);
			JSONObject objectAddress = createAddressSection(
				R.string.job_detail_group_object_address,
				IDS.ADDRESS_OBJECT
			);
			JSONObject messageAddress = createAddressSection(
				R.string.job_detail_group_message_address,
				IDS.ADDRESS_MESSAGE
			);
			JSONObject contactAddress = createAddressSection(
				R.string.job_detail_group_customer_contact,
				IDS.ADDRESS_CONTACT
			);
			JSONObject partnerAddress = createAddressSection(
				R.string.job_detail_group_customer_partner,
				IDS.ADDRESS_PARTNER
			);
			JSONObject reachSection = MSMFactory.section(
				Util.string(R.string.job_detail_reach_list),
				MSMFactory.info(IDS.REACH_INFO_A, Util.string(R.string.job_detail_reach_info_a)),
				MSMFactory.keyValues(IDS.REACH_LIST_A),
				MSMFactory.info(IDS.REACH_INFO_B, Util.string(R.string.job_detail_reach_info_b)),
				MSMFactory.keyValues(IDS.REACH_LIST_B),
				MSMFactory.button(IDS.REACH_BUTTON)
			);
			JSONObject buttonSection = MSMFactory.section(
				null,
				MSMFactory.button(IDS.BUTTON_CHANGE_DATE),
				MSMFactory.button(IDS.BUTTON_RESTART),
				MSMFactory.button(IDS.BUTTON_RESCHEDULE)
			);
			JSONObject scenario = MSMFactory.scenario(
				Util.string(R.string.title_job_detail),
				MSMFactory.group(
					null,
					startSection,
					infoSection,
					objectAddress,
					messageAddress,
					contactAddress,
					partnerAddress,
					reachSection,
					buttonSection
				)
			);
			return new MSMScenarioData(scenario);
		} catch (JSONException ex) {
			Logger.error(this, "unable to create scenario: " + ex.getMessage());
		}
		return null;
	}
	
	// =========================================================
	//  setup fields
	// =========================================================
	
	private static void setupText(CScenario scenario, CID id, String value) {
		// Values are trimmed, so text that is only whitespace counts as empty when Util.valid
		// decides visibility.
		if (value != null) {
			value = value.trim();
		}
		CField field = scenario.getField(id);
		// Info fields take the value as text, text fields as value; any other field type only has
		// its visibility changed.
		if (field instanceof CInfoText) {
			((CInfoText) field).setText(value);
		} else if (field instanceof CText) {
			((CText) field).setValue(value);
		}
		field.setVisibility(Util.valid(value));
	}
	
	/**
	 * Unlike setupText, a missing field is skipped here.
	 */
	private static void setVisibility(CScenario scenario, CID id, boolean visible) {
		CField field = scenario.getField(id);
		if (field != null) {
			field.setVisibility(visible);
		}
	}
	
	/**
	 * ids needs at least six entries. The first four become text areas and the two phone numbers
	 * single text lines.
	 */
	private static JSONObject createAddressSection(int name, CID[] ids) throws JSONException {
		return MSMFactory.section(Util.string(name),
			MSMFactory.textArea(ids[0]),
			MSMFactory.textArea(ids[1]),
			MSMFactory.textArea(ids[2]),
			MSMFactory.textArea(ids[3]),
			MSMFactory.textLine(ids[4]),
			MSMFactory.textLine(ids[5])
		);
	}
	
	/**
	 * Each call makes new CIDs, so the four address sections never share field ids. The first four
	 * fields are disabled, and both phone fields get the "dial_phone" source.
	 */
	private static CID[] createAddressIDS() {
		return new CID[] {
			new CID(Names.ADDRESS).disable(),
			new CID(Names.EXTRA_1).disable(),
			new CID(Names.EXTRA_2).disable(),
			new CID(Names.NAME).disable(),
			new CID(Names.PHONE_1).source("dial_phone"),
			new CID(Names.PHONE_2).source("dial_phone")
		};
	}
	
	// =========================================================
	//  nested interfaces
	// =========================================================
	
	public interface Names {
		String ADDRESS = "Anschrift";
		String EXTRA_1 = "Zusatz 1";
		String EXTRA_2 = "Zusatz 2";
		String NAME = "Name";
		String PHONE_1 = "Telefon 1";
		String PHONE_2 = "Telefon 2";
	}
	
	/**
	 * Field ids of the scenario. createScenario uses these objects to build the fields, and the
	 * setup methods and the fragment use the same objects to find them again.
	 */
	protected interface IDS {
		CID
			INFO = new CID(),
			BUTTON_START = new CID(R.string.option_start_job),
			JOB_NAME = new CID(R.string.job_detail_description),
			PIN_NUMBER = new CID(R.string.job_detail_info_pin),
			INFO_1 = new CID(),
			INFO_2 = new CID(),
			NOTE = new CID(),
			CRITICAL = new CID();
		CID[]
			ADDRESS_OBJECT = createAddressIDS(),
			ADDRESS_MESSAGE = createAddressIDS(),
			ADDRESS_CONTACT = createAddressIDS(),
			ADDRESS_PARTNER = createAddressIDS();
		CID
			REACH_LIST_A = new CID(),
			REACH_LIST_B = new CID(),
			REACH_INFO_A = new CID(),
			REACH_INFO_B = new CID(),
			REACH_BUTTON = new CID(R.string.job_detail_reach_button);
		/**
		 * The five reach fields, switched on or off together by setupFeatures.
		 */
		CID[] REACH_IDS = new CID[] {
			REACH_LIST_A,
			REACH_LIST_B,
			REACH_INFO_A,
			REACH_INFO_B,
			REACH_BUTTON
		};
		CID
			BUTTON_CHANGE_DATE = new CID(R.string.job_detail_change_date),
			BUTTON_RESTART = new CID(R.string.option_restart_job),
			BUTTON_RESCHEDULE = new CID(R.string.job_detail_reschedule);
	}
	
}
