/*
 * Builds demo jobs as JSON and writes them through JobDao. Each job pairs a job-info object from
 * buildInfo with a scenario whose three groups are built by the buildGroup methods. create inserts
 * one job for each entry of the ScenarioIds tables, and only when JobStore reports no test jobs;
 * delete removes whatever getTestJobs returns. insertTestJob and deleteTestJob handle a single job
 * under TEST_JOB_ID whose scenario data comes from the "test.json" asset. Each method that changes
 * the store calls JobStore.notifyJobsUpdated after its writes.
 */
package de.garvovel.msm2.work.data.util;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.MSMKeys;
import de.garvovel.detail.context.CID;
import de.garvovel.msm2.db.job.Job;
import de.garvovel.msm2.db.job.JobDao;
import de.garvovel.msm2.db.job.JobStore;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.work.data.MSMJobInfo;
import de.garvovel.msm2.work.data.MSMScenario;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSMScenarioFactory implements MSMKeys
{
    public static final String NAME_PREFIX = "Interner Testauftrag";

    private static final Logger LOGGER = new Logger(MSMScenarioFactory.class);
    /**
     * The same id is used to insert the asset-based job and to look it up again, so deleteTestJob
     * removes exactly what insertTestJob added.
     */
    private static final long TEST_JOB_ID = 1L;

    /**
     * Does nothing, and sends no update notice, when no job is stored under TEST_JOB_ID.
     */
    public static void deleteTestJob()
    {
        final Job job = JobStore.INSTANCE.get(TEST_JOB_ID);
        if (job != null)
        {
            JobStore.INSTANCE.delete(job);
            JobStore.notifyJobsUpdated();
        }
    }

    /**
     * If the asset cannot be loaded the method returns without touching the store. Otherwise the
     * asset JSON is nested under "szenarioDaten", and the job info is built with kggId 2 and vbsId
     * 3, following buildInfo's parameter order.
     */
    public static void insertTestJob()
    {
        final JSONObject testJson = Util.loadJSONFromAssets("test.json");
        if (testJson != null)
        {
            try
            {
                final JSONObject scenarioJSON = new JSONObject()
                        .put("id", TEST_JOB_ID)
                        .put("name", "Injected Test Scenario")
                        .put("szenarioDaten", testJson);

                final MSMJobInfo info = new MSMJobInfo(buildInfo(TEST_JOB_ID, 2, 3));
                final MSMScenario scenario = new MSMScenario(scenarioJSON);
                JobDao.INSTANCE.insert(info, scenario);
                JobStore.notifyJobsUpdated();
            }
            catch (Exception e)
            {
                // Only the message is logged and no update notice is sent, so a failed insert is
                // silent to listeners.
                LOGGER.error(e.getMessage());
            }
        }
    }

    public static void create()
    {
        // we only insert jobs, if no previous job was present
        if (JobStore.INSTANCE.countTestJobs() == 0)
        {
            try {

                // Row i of each ScenarioIds table is read together, and entry j of those rows
                // forms one job. For example, i=0, j=1 gives job 12 with KGG 112 and VBS 60. The
                // scenario also receives the whole KGG row {111,112,113} for its device list.
                for (int i = 0; i < ScenarioIds.JOB_IDS.length; ++i)
                {
                    final long[] JOB_IDS = ScenarioIds.JOB_IDS[i];
                    final long[] VBS_IDS = ScenarioIds.VBS_IDS[i];
                    final long[] KGG_IDS = ScenarioIds.KGG_IDS[i];

                    for (int j = 0; j < JOB_IDS.length; ++j)
                    {
                        final MSMJobInfo jobInfo = new MSMJobInfo(buildInfo(JOB_IDS[j], KGG_IDS[j], VBS_IDS[j]));
                        final MSMScenario scenario = new MSMScenario(buildScenario(KGG_IDS[j], KGG_IDS));
                        JobDao.INSTANCE.insert(jobInfo, scenario);
                    }
                }

                // One notice covers all inserts. A JSONException skips it, but any jobs inserted
                // before the exception remain stored.
                JobStore.notifyJobsUpdated();
            }
            catch (JSONException e)
            {
                LOGGER.error(e.getMessage());
            }
        }
    }

    /**
     * Sends the update notice whenever the list is non-null, even when it is empty.
     */
    public static void delete()
    {
        List<Job> jobs = JobStore.INSTANCE.getTestJobs(null);
        if (jobs != null)
        {
            for (Job j : jobs)
                JobStore.INSTANCE.delete(j);
            JobStore.notifyJobsUpdated();
        }
    }

    /**
     * Every generated scenario gets the same id 1 and name; only its data differs between jobs.
     */
    private static JSONObject buildScenario(long CURRENT_KGG_ID, long[] KGG_IDS) throws JSONException
    {
        final JSONObject scenario = new JSONObject();

        scenario.put("id", 1);
        scenario.put("name", "Interner Test");
        scenario.put("szenarioDaten", buildScenarioData(CURRENT_KGG_ID, KGG_IDS));

        return scenario;
    }

    private static JSONObject buildScenarioData(long CURRENT_KGG_ID, long[] KGG_IDS) throws JSONException
    {
        // The CIDs below are created between enableUUIDSeed(0) and disableUUIDSeed(). The disable
        // call is placed after all groups are built, so the CIDs made inside the group builders
        // are covered too.
        MSMFactory.enableUUIDSeed(0);

        // These two CIDs are shared with buildGroupB. The "aggregated.kgg" block below refers to
        // their uuids, so it points at fields that live in group B.
        final CID KGG_ID = new CID("KGG-ID").disable();
        final CID DEVICE_LIST = new CID("Geräte").disable();

        final JSONObject scenarioData = new JSONObject();

        scenarioData.put("id", "test");
        scenarioData.put("title", "Internes Testszenario");
        scenarioData.put("groups", new JSONArray()
                .put(buildGroupA())
                .put(buildGroupB(KGG_ID, DEVICE_LIST, CURRENT_KGG_ID, KGG_IDS))
                .put(buildGroupC())
        );
        scenarioData.put("aggregated", new JSONObject()
                .put("kgg", new JSONObject()
                        .put("kggIDField", KGG_ID.uuid)
                        .put("deviceList", DEVICE_LIST.uuid)
                )
        );

        MSMFactory.disableUUIDSeed();
        return scenarioData;
    }

    /**
     * Builds the first group: an info text, a toggle, two text inputs enabled through the toggle,
     * and a field with a preset value.
     */
    private static JSONObject buildGroupA() throws JSONException
    {
        final JSONObject infoField = MSMFactory.info(null, "Mit diesem Auftrag können die Funktionen der Aggregation getestet werden.");
        final CID EDIT_TOGGLE_ID = new CID("Bearbeitung aktivieren");
        final JSONObject editToggle = MSMFactory.toggle(EDIT_TOGGLE_ID, false);
        final JSONObject textLineA = MSMFactory.textLine(new CID("Eingabe A"), null, "Eingabe");
        final JSONObject textLineB = MSMFactory.textLine(new CID("Eingabe B"), null, "Eingabe");
        final JSONObject iDisplayOnceField = MSMFactory.textLine(new CID("Display Once"), "preset value", "please input");

        // The "enabled" map keys on "#" plus the toggle's uuid, so both inputs are enabled only
        // while the toggle is true.
        textLineA.put("enabled", new JSONObject().put("#" + EDIT_TOGGLE_ID.uuid, true));
        textLineB.put("enabled", new JSONObject().put("#" + EDIT_TOGGLE_ID.uuid, true));
        textLineA.put("aggregated", true);
        textLineB.put("aggregated", true);
        iDisplayOnceField.put("aggregated", new JSONObject().put("enabled", true).put("displayOnce", true));

        return MSMFactory.group("Auftragsdaten",
                MSMFactory.section(null, infoField),
                MSMFactory.section("Eingaben", editToggle, textLineA, textLineB, iDisplayOnceField)
        );
    }

    /**
     * The parameter kGG_ID and the local KGG_ID are different CIDs with the same label. The
     * parameter becomes the "current device" text field referenced from the scenario's aggregated
     * block. The local one lives in the list-entry template and is referenced by the list's own
     * "kgg" block.
     */
    private static JSONObject buildGroupB(CID kGG_ID, CID DEVICE_LIST, long CURRENT_KGG_ID, long[] KGG_IDS) throws JSONException
    {
        final CID NAME = new CID("Name").disable();
        final CID TYPE = new CID("Typ").disable();
        final CID KGG_ID = new CID("KGG-ID").disable();
        final CID STATUS = new CID("Status");

        // layout extendedList
        final JSONObject layout = MSMFactory.extListLayout(
                MSMFactory.extendableListLayoutItem(NAME.uuid, 1),
                MSMFactory.extendableListLayoutItem(TYPE.uuid, 1),
                MSMFactory.extendableListLayoutItem(STATUS.uuid, 1)
        );

        final JSONObject extendableListScenario = createTemplateScenario(NAME, TYPE, KGG_ID, STATUS);

        final JSONObject textField = MSMFactory.textLine(kGG_ID);
        final JSONObject infoField = MSMFactory.info(null, "In der nachfolgenden Liste befinden sich die Kundengasgeräte. Sie können für jeden Eintrag den Status manuell setzen.");

        final JSONObject deviceListField = MSMFactory.extList(DEVICE_LIST, "Neues Gerät", layout, extendableListScenario, "Keine Geräte");
        final JSONArray values = new JSONArray();

        // Each KGG id of the row becomes one pre-filled list entry, each a separate copy of the
        // template.
        for (long KGG_ID_VALUE : KGG_IDS)
        {
            values.put(createListEntry(extendableListScenario, KGG_ID_VALUE));
        }
        // Relies on extList having created a "data" object, otherwise getJSONObject throws
        // JSONException.
        deviceListField.getJSONObject("data").put("values", values);

        infoField.put("aggregated", new JSONObject()
                .put("displayOnce", true));

        deviceListField.put("aggregated", new JSONObject()
                .put("displayOnce", true)
                .put("kgg", new JSONObject()
                    .put("statusField", STATUS.uuid)
                    .put("kggIDField", KGG_ID.uuid)));

        // set current KGG ID
        textField.getJSONObject("data").put("value", "" + CURRENT_KGG_ID);

        return MSMFactory.group(
                "Kundengasgeräte",
                MSMFactory.section("Aktuelles Gerät", textField),
                MSMFactory.section("Geräteliste", infoField, deviceListField)
        );
    }

    /**
     * Builds the closing group, with an image gallery and a signature field, both marked
     * aggregated.
     */
    private static JSONObject buildGroupC() throws JSONException
    {
        final JSONObject imageField = MSMFactory.gallery(null, false, null).put("aggregated", true);
        final JSONObject signatureField = MSMFactory.signature(null, null).put("aggregated", true);

        // The "{date}" placeholder is left in the default name as literal text for whatever reads
        // this field.
        imageField.getJSONObject("data").put("defaultname", "kontrollbild-{date}");

        return MSMFactory.group(
                "Auftragsabschluss",
                MSMFactory.section("Prüfbilder", imageField),
                MSMFactory.section("Unterschrift", signatureField))
        ;
    }

    /**
     * The three tables are parallel. create reads VBS_IDS[i][j] and KGG_IDS[i][j] for each
     * JOB_IDS[i][j], so every row must be at least as long as the matching JOB_IDS row, or an
     * ArrayIndexOutOfBoundsException is thrown. All jobs in one row share one VBS id.
     */
    private interface ScenarioIds
    {
        final long PROJECT_ID = 4;

        // @formatter:off
        final long[][]  JOB_IDS     = {{ 11,  12,  13 }, { 21, 22, 23 }, { 31, 32, 33 }};
        final long[][]  VBS_IDS     = {{ 60,  60,  60 }, { 70, 70, 70 }, { 80, 80, 80 }};
        final long[][]  KGG_IDS     = {{ 111, 112, 113}, {121, 122,123}, {131,132, 133 }};
        // @formatter:on

        final String DISCARD_OPTIONS[] = {"#ID_A", "#ID_B", "#ID_C"};
    }

    /**
     * The toString/parse round trip gives a deep copy, so editing one entry leaves the template
     * and the other entries unchanged. Fields are found by position in the first section of the
     * first group. This depends on createTemplateScenario adding kggID, name and type in that
     * order; reordering them would write values into the wrong fields. For example, 113 sets the
     * id field to "113" and the name field to "Gasgerät: 113".
     */
    private static JSONObject createListEntry(JSONObject template, long KGG_ID_VALUE) throws JSONException
    {
        final JSONObject result = new JSONObject(template.toString());

        final JSONArray fields = result.getJSONArray("groups").getJSONObject(0).getJSONArray("sections").getJSONObject(0).getJSONArray("fields");
        final JSONObject kggIDField = fields.getJSONObject(0);
        final JSONObject nameField = fields.getJSONObject(1);
        final JSONObject typeField = fields.getJSONObject(2);

        kggIDField.getJSONObject("data").put("value", "" + KGG_ID_VALUE);
        nameField.getJSONObject("data").put("value", "Gasgerät: " + KGG_ID_VALUE);
        typeField.getJSONObject("data").put("value", "Feststoffbrenner");

        return result;
    }

    /**
     * Builds the template for one list entry: a data section with three text lines and a status
     * section with five options. Only the first three options are listed as discard options;
     * "#ID_D" and "#ID_E" are not.
     */
    private static JSONObject createTemplateScenario(CID NAME, CID TYPE, CID KGG_ID, CID STATUS) throws JSONException
    {
        final JSONObject statusOption1 = MSMFactory.selectOption(ScenarioIds.DISCARD_OPTIONS[0], "Gerät nicht vorhanden");
        final JSONObject statusOption2 = MSMFactory.selectOption(ScenarioIds.DISCARD_OPTIONS[1], "Anpassung nicht notwendig");
        final JSONObject statusOption3 = MSMFactory.selectOption(ScenarioIds.DISCARD_OPTIONS[2], "Anpassung bereits durchgeführt");
        final JSONObject statusOption4 = MSMFactory.selectOption("#ID_D", "Anpassung notwendig");
        final JSONObject statusOption5 = MSMFactory.selectOption("#ID_E", "Abstimmung durchführen");

        final JSONObject kggID = MSMFactory.textLine(KGG_ID);
        final JSONObject name = MSMFactory.textLine(NAME);
        final JSONObject type = MSMFactory.textLine(TYPE);

        final JSONObject info = MSMFactory.info(null, "Legen Sie den Status das Gasgeräts fest. Damit beeinflussen Sie gleichzeitig die nachfolgenden Aufträge dieser Aggregation.");
        final JSONObject status = MSMFactory.dropdown(STATUS, null, statusOption1, statusOption2, statusOption3, statusOption4, statusOption5);

        status.put("aggregated", new JSONObject()
                .put("kgg", new JSONObject()
                    .put("discardOptions", new JSONArray()
                    .put(ScenarioIds.DISCARD_OPTIONS[0])
                    .put(ScenarioIds.DISCARD_OPTIONS[1])
                    .put(ScenarioIds.DISCARD_OPTIONS[2])
                ))
        );

        return MSMFactory.scenario(
                "Kundengasgerät",
                MSMFactory.group(
                        "Kundengasgerät",
                        MSMFactory.section("Gerätedaten", kggID, name, type),
                        MSMFactory.section("Gerätestatus", info, status)
                )
        );
    }

    /**
     * Builds the job-info JSON. Most values are fixed, and only id, consumptionPointID, the
     * derived name, the numbers, "info" and the appointment vary.
     */
    private static JSONObject buildInfo(long jobId, long kggId, long vbsId) throws JSONException
    {
        final JSONObject info = new JSONObject();

        info.put("id", jobId);
        info.put("consumptionPointID", vbsId);

        // @formatter:off
        info.put("createdAt",           "2020-10-02T10:45:00+02:00");
        info.put("updatedAt",           "2020-10-02T10:45:00+02:00");
        info.put("anschreibenZeitStart", 36000);
        info.put("anschreibenZeitEnde",  64800);
        info.put("anschriftAdresse",    "(I) Anschrift Adresse");
        info.put("anschriftTelefon1",   "(I) Anschrift Telefon 1");
        info.put("anwohner",            "(I) Erika Muster");
        info.put("kontaktPerson",       "(I) Erika Muster");
        // @formatter:on

        final JSONObject address1 = buildAddress(12345, 1);
        final JSONObject address2 = buildAddress(12345, 2);
        final JSONObject address3 = buildAddress(12345, 6);
        final JSONArray addresses = new JSONArray().put(address1).put(address2).put(address3);
        info.put("adressen", addresses);

        info.put("konto", new JSONObject().put("id", 22).put("vorname", "Max").put("nachname", "Beispiel").put("nameKomplett", "Max Beispiel").put("nameKuerzel", "MaxBei"));
        info.put("projekt", new JSONObject().put("id", ScenarioIds.PROJECT_ID).put("name", "Test AGG"));

        // test date / time
        {
            // A new unseeded Random is used, so each call produces a different appointment.
            Random random = new Random();
            // nextInt(8) yields 0–7, giving start hours 8 to 15. nextInt(6)*10 gives minutes 0,
            // 10, …, 50.
            int hour = random.nextInt(8) + 8; // between 8 - 15
            int minute = random.nextInt(6) * 10; // between 0 - 50, steps of 10

            Calendar calendar = Calendar.getInstance();
            // Seconds and milliseconds are not reset, so they keep the current time's values.
            calendar.setTimeInMillis(System.currentTimeMillis());

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            // The day moves forward only when nextBoolean is true and nextInt(2) returns 1, which
            // happens on average in a quarter of calls.
            if (random.nextBoolean()) calendar.add(Calendar.DAY_OF_YEAR, random.nextInt(2));

            final String startAt = DateFormat.DEFAULT_REAL_UTC.format(calendar.getTimeInMillis());
            // The end is 30 minutes after the start, with Calendar carrying over hours. For
            // example, a 15:50 start gives a 16:20 end.
            calendar.add(Calendar.MINUTE, 30);
            final String endAt = DateFormat.DEFAULT_REAL_UTC.format(calendar.getTimeInMillis());

            final JSONArray termine = new JSONArray()
                    .put(new JSONObject()
                            .put("id", 12345)
                            .put("status", 0)
                            .put("start", startAt)
                            .put("ende", endAt)
                            .put("userDate", false));
            info.put("termine", termine);
        }

        // derive name
        final String name = "Interner Testauftrag " + jobId + ", "
                + address1.get("ort") + ", " + address1.get("strasse") + " " + address1.get("hausnummer") + " ("
                + address1.get("vorname") + " " + address1.get("nachname") + ")";

        info.put("name", name);
        info.put("nameMitTyp", name + " - ZW-S");

        // Both numbers end with the jobId, so each job in ScenarioIds gets a distinct value.
        info.put("nummer", "APP-INTERN-2020-" + jobId);
        info.put("nummerExtern", "APP-INTERN-2020-" + jobId + "-EXT");

        info.put("pin", "12345");
        info.put("terminBemerkung", "Terminbemerkung Test");
        info.put("terminFix", false);
        info.put("info", "Auftrag für KGG " + kggId);
        info.put("info2", "Teil der Aggregation");

        return info;
    }

    /**
     * Returns an address whose fields are fixed except "id" and "typ"; the id is whatever the
     * caller passes.
     */
    private static JSONObject buildAddress(int id /* not the job id! */, int type) throws JSONException
    {
        final JSONObject address = new JSONObject();

        address.put("id", id);
        address.put("typ", type);

        address.put("anrede", "Frau");
        address.put("vorname", "Erika");
        address.put("nachname", "Muster");
        address.put("name", "Erika Muster");

        address.put("strasse", "Lindenstraße");
        address.put("hausnummer", "16");
        address.put("plz", "50354");
        address.put("ort", "Frechen");
        address.put("ortsteil", "Fischenich");

        address.put("latitude", "50.832149");
        address.put("longitude", "8.541950");

        address.put("telefonnummer1", "0123-4567890");
        address.put("email", "erika.m@mail.example");

        return address;
    }

}
