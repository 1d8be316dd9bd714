/*
 * Collects the string constants that other code uses as keys and as type, source and function
 * identifiers, grouped by nested interfaces for sources, mapper paths, events and event functions.
 * Every field is implicitly public, static and final, and each value is a compile-time constant
 * that the compiler copies into the classes using it. A changed value therefore takes effect there
 * only after those classes are recompiled. Nested interfaces reuse simple names such as KEY,
 * START, END and PROJECTS; inside a nested interface, or when qualified through it, the inner
 * constant hides the outer one, even where the strings differ.
 */
package de.garvovel.detail;

/**
 * A class that implements this interface can use these names unqualified. It also inherits the
 * nested interfaces, so it can write Source.BARCODE without the outer prefix.
 */
public interface MSMKeys {

    String NAME = "name";
    String FIRST_NAME = "vorname";
    String LAST_NAME = "nachname";
    String USER_SHORT = "nameKuerzel";
    String TYPE = "type";
    /**
     * Holds the same string as BUTTON further down. The two are separate names for one value, so a
     * comparison against either matches the same input.
     */
    String TYPE_BUTTON = "button";
    String ID = "id";
    String KEY = "key";
    String PATH = "path";
    String MESSAGE = "message";
    String LIMIT = "limit";
    String COUNT = "count";
    String FIELD = "field";
    String ENABLED = "enabled";
    String VALUE = "value";
    String CONSUMPTION_POINT = "verbrauchsstelle";
    String PROJECT = "projekt";
    /**
     * Differs from TYPE ("type") by one letter. A lookup with one of them does not find a value
     * stored under the other.
     */
    String TYP = "typ";
    String REASON = "grund";
    String SUB_REASON_ID = "subgrundId";
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String ACCOUNT = "konto";
    String LAYOUT = "layout";
    String UPLOADED = "uploaded";
    String INDEX = "index";
    String CREATED_AT = "createdAt";
    String FORCED_SYNC = "zwangsSync";
    String GROUPS = "groups";
    String FINISHED_AT = "bearbeitetAm";
    String TIMESTAMP = "timestamp";
    String AUTO_RETURN = "autoRueckgabe";
    String AGGREGATED = "aggregated";
    String SERIAL = "serial";
    String COLOR = "color";
    String DATA = "data";
    String INITIALIZED = "initialized";
    String TEXT = "text";
    String LINES = "lines";
    String ORDER = "order";
    String COMMENT = "kommentar";
    String DIGITS = "digits";
    String MIN_LENGTH = "minlength";
    String MAX_LENGTH = "maxlength";
    String DEFAULT = "default";
    String DEFAULT_NAME = "defaultname";
    String REACH = "anfahrt";
    String TIME = "zeitpunkt";
    String PATTERN = "pattern";
    String VALIDATE = "validate";
    String REQUIRED = "required";
    String CATEGORIES = "subGruende";
    String SCENARIO_DATA = "szenarioDaten";
    String VISIBLE = "visible";
    String VISIBLE_REF = "visibleRef";
    String VALUES = "values";
    String VALIDATE_HINT = "validatehint";
    String SYMBOL = "symbol";
    String SYMBOL_COLOR = "symbolColor";
    String PLACEHOLDER = "placeholder";
    String DRAWABLE = "drawable";
    String DEFAULT_COLOR = "defaultColor";
    String OPTIONS = "options";
    String SUBTITLE = "subtitle";
    String THIRD_TITLE = "thirdTitle";
    String REASON_ID = "grundId";
    String ABORT_TEXT = "abortText";
    String DENOISE_TEXT = "entstoerText";
    String ROW = "row";
    String DATES = "termine";
    String MIN = "min";
    String MAX = "max";
    String STEP = "step";
    String SECTIONS = "sections";
    String DISCARD_OPTIONS = "discardOptions";
    String FIELDS = "fields";
    String END = "end";
    String REACH_REASONS = "vergeblicheAnfahrtGruende";
    String REACH_SETTINGS = "vergeblicheAnfahrten";
    String ITEMS = "items";
    String START = "start";
    String EXPANDED = "expanded";
    String CUSTOM = "custom";
    String OTHER = "other";
    String VALUE_REF = "valueRef";
    String PROJECTS = "projekte";
    String ADDITIONS = "additions";
    String REQUIRES_PHOTO = "fotoPflicht";
    String REQUIRES_POSITION = "positionErmitteln";
    String REQUIRES_COMMENT = "bemerkungPflicht";
    String LIST = "list";
    String SOURCE = "source";
    String VALID_COLOR = "validColor";
    String SOURCE_REF = "sourceRef";
    String SOURCE_REF_ID = "sourceRefId";
    String SUBSCRIBER_REF = "subscriberRef";
    String REF_ID = "refId";
    String SOURCE_FLAGS = "sourceFlags";
    String MOBILE_TRX_ID = "mobileTrxId";
    String ADD_TEXT = "addtext";
    String DEFAULT_VALUES = "defaultvalues";
    String TEMPLATE = "template";
    String FILENAME = "filename";
    String FILENAMES = "dateinamen";
    String FILES = "dateien";
    String KGG = "kgg";
    String KGG_ID_FIELD = "kggIDField";
    String DEVICE_MANUAL = "handbuchAktiv";
    String DEVICE_LIST = "deviceList";
    String DEVICE_PLACEHOLDER = "devicePlaceholder";
    String HEADER = "header";
    String USES_COMMA = "usesComma";
    String ITEM_LAYOUT = "itemlayout";
    String DEVICE_ID = "deviceId";
    String IMAGES = "images";
    String PARAMETERS = "parameters";
    String SOURCES = "sources";
    String SUMMARY = "summary";
    String EN_COMMENT = "comment";
    String DEFAULT_VALUE = "defaultvalue";
    String TITLE = "title";
    String LIST_ITEM_HIGH_LIGHTING = "listItemHighlighting";
    String LIST_ITEM_HIGHLIGHTING_REF_ID = "listItemHighlightingRefId";
    String CELL_CLICKABLE = "cellsClickable";
    /**
     * Unlike the surrounding keys, this value includes the braces, so any match or replacement
     * against it must include them too.
     */
    String TODAY_HINT = "{today}";
    String HIDDEN = "hidden";
    String DATE_COMMENT = "terminBemerkung";
    String EN_COMMENTABLE = "commentable";
    String DATE_START = "terminStart";
    String MAX_DATE_SHIFT = "terminVerschiebungMax";
    String MANUALLY_RETURN = "manuelleRueckgabe";
    String JOB_INFO = "auftrag";
    String REASONS = "gruende";
    String FORMAT = "format";
    String FORMULA = "formula";
    String MESSAGE_ON = "messageOn";
    String MESSAGE_OFF = "messageOff";
    String HAS_EQUIPMENT = "equipmentLagerAktiv";
    String HAS_STASH = "stashBookingAppActive";
    String NEW_APPOINTMENT = "neuerTermin";
    String DISPLAY_ONCE = "displayOnce";
    /**
     * Equals TEXT, and TYPE_SWITCH equals LAYOUT_SWITCH. Code that tests a string against one of
     * these also accepts input meant for its twin.
     */
    String TYPE_TEXT = "text";
    String TYPE_INFO_TEXT = "infotext";
    String TYPE_SWITCH = "switch";
    String TYPE_NUMBER = "number";
    String TYPE_CALCULATION = "calculation";
    String TYPE_DATE = "date";
    String TYPE_TIME = "time";
    String TYPE_MULTISELECT = "multiselect";
    String TYPE_PASSWORD = "password";
    String TYPE_SELECT = "select";
    String TYPE_SIGNATURE = "signature";
    String TYPE_KEY_VALUE_LIST = "key_value_list";
    String TYPE_EXTENDABLE_LIST = "extendablelist";
    String TYPE_IMAGE_SET = "imageset";
    String TYPE_TEXT_FIELD = "textfield";
    String TYPE_TABLE = "table";
    String PROCESS = "process";
    String JSON_UPLOADED = "jsonUploaded";
    String KEY_UUID = "uuid";
    String MINUTE_STEP = "minuteStep";
    String STATUS_FIELD = "statusField";
    String DISABLED = "disabled";
    String BUTTON = "button";
    String JOB_EXTRAS = "auftragsZusatz";
    String PASSWORD_EXPIRED = "passwortAbgelaufen";
    String PASSWORD_ALMOST_EXPIRED = "passwortFastAbgelaufen";
    String PIN_ACTIVE = "pinAktiv";
    String DISABLE_DELETE = "disableDelete";
    String LAYOUT_CHECKBOX = "checkbox";
    String LAYOUT_RADIO = "radio";
    String LAYOUT_DROPDOWN = "dropdown";
    String LAYOUT_SWITCH = "switch";
    String D_MAPPER = "dmapper";

    /**
     * Source.PROJECTS repeats the outer PROJECTS value, so either name yields "projekte".
     */
    interface Source {
        String PROJECTS = "projekte";
        /**
         * These values contain non-ASCII letters. The compiler must read the source file in its
         * real encoding, or the inlined constants change and exact string comparisons stop
         * matching.
         */
        String GAS_DEVICES = "gasgeräte";
        String GAS_DEVICE_MATERIAL_SOURCE = "gasgerätematerial";
        String ASSETS = "anhang";
        String WMB_SCAN = "digi_meto_wmb_scan";
        String LORA_SCAN = "digi_meto_lora_scan";
        /**
         * The two parameter sources share the "parametrisierung." prefix written out literally, so
         * a changed prefix has to be edited in both.
         */
        String PARAM_INSTALL = "parametrisierung.einbau";
        String PARAM_UNINSTALL = "parametrisierung.ausbau";
        String METERING = "metering";
        String GAS_DEVICE_IMAGES = "gerätebilder";
        String BELVOFEN = "belvofen";
        String DM_LOG_BUTTON = "digi_meto_copy_log";
        String MB_SCAN = "digi_meto_mb_scan";
        String MB_SPEEDTEST_CONFIG = "digi_meto_speedtest_config";
        String MB_SPEEDTEST_RESULT = "digi_meto_speedtest_result";
        String DOCUMENTS = "dokumente";
        String ESDERS_GET = "esders_get";
        /**
         * The same holds for the "tracking." prefix shared by TRACKING_START and TRACKING_FINISH.
         */
        String TRACKING_START = "tracking.start";
        String TRACKING_FINISH = "tracking.finish";
        String DIAL_PHONE = "dial_phone";
        String PICK_PHONE = "pick_phone";
        String VOICE = "voice";
        String OBIS_METER_ID = "obis_meter_id";
        /**
         * The trailing colon is part of the value; the names mark these as prefixes to which
         * further text is appended.
         */
        String OBIS_VALUE_PREFIX = "obis_value:";
        String OBIS_UNIT_PREFIX = "obis_unit:";
        String PM_SCAN_QR_CODE = "pm_scan_qr_code";
        String Q4_RESULT = "q4_result";
        String Q4_METER_ID = "q4_meter_id";
        String Q4_SCAN_IR = "q4_scan_ir";
        String Q4_SCAN_WMB = "q4_scan_wmb";
        String Q4_WMB_KEY = "q4_wmb_key";

        /**
         * Every value here begins with "internal_". Even so, TEST_VALIDATION ends in "validate"
         * rather than repeating its constant name.
         */
        interface Internal {
            String DEVICE_CATALOG = "internal_device_catalog";
            String TEST_VALIDATION = "internal_validate";
            String TIMESHEET = "internal_timesheet";
            String DATE_PLANNER = "internal_date_planner";
            String TEST_FUNCTION_A = "internal_test_a";
            String START_SCENARIO_TEST = "internal_start_scenario_test";
            String RESET_TEST_SCENARIO = "internal_reset_test_scenario";
        }

        interface Feature {
            String SUMMARY_MAIN = "show_summary";
        }

        /**
         * Declared after the nested interfaces but still a direct member of Source. It differs
         * from DMapper.Belvofen.BARCODE, which is "belvofen.barcode".
         */
        String BARCODE = "barcode";
    }

    interface DMapper {
        /**
         * These five paths begin with the value of Source.WMB_SCAN plus a dot, written as separate
         * literals.
         */
        String WMB_SCAN_SERIAL = "digi_meto_wmb_scan.serial";
        String WMB_SCAN_JSON = "digi_meto_wmb_scan.json";
        String WMB_SCAN_READING = "digi_meto_wmb_scan.reading";
        String WMB_SCAN_MAN = "digi_meto_wmb_scan.man";
        /**
         * This path has two dot-separated segments after the scan name, unlike the other four WMB
         * paths.
         */
        String WMB_SCAN_MEDIUM = "digi_meto_wmb_scan.medium.name";
        String DVGW_ID = "dvgwId";
        String ESDERS_PREFIX = "esders.";
        /**
         * Joining two constants is still a constant expression, so this equals "esders.result". It
         * is inlined like the others and follows ESDERS_PREFIX whenever this file and its users
         * are recompiled.
         */
        String ESDERS_RESULT = ESDERS_PREFIX + "result";
        /**
         * These differ from the outer DEVICE_ID ("deviceId"), so the three names are not
         * interchangeable.
         */
        String DEVICE_ID_A = "geraeteId";
        String DEVICE_ID_B = "anpassungGasgeraeteId";
        String INJECTED_IMAGES_1 = "qkimages";
        String INJECTED_IMAGES_2 = "injectedImages";

        interface Belvofen {
            /**
             * These equal Source.BELVOFEN followed by a dot, written out literally. The two are
             * not linked, so a change to one does not reach the other.
             */
            String BARCODE = "belvofen.barcode";
            String READING = "belvofen.reading";
            String GALLERY = "belvofen.gallery";
        }
    }

    interface Mapper {
        String NUMBER_INTERNAL = "nummer";
        String NUMBER_EXTERNAL = "nummerExtern";
    }

    interface Event {
        /**
         * Inside Event, an unqualified KEY means "events", not the outer "key".
         */
        String KEY = "events";

        interface Function {
            /**
             * Inside Function, KEY in turn means "function", hiding Event.KEY.
             */
            String KEY = "function";
            String DE_PARAM = "deparametrization";
            String COPY = "copy";
            String DURATION = "calculate_duration";
            /**
             * Differs from the outer PROCESS ("process"), which code inside Function reaches only
             * by qualifying it as MSMKeys.PROCESS.
             */
            String PROCESS = "update_process";
            String ADDITIONS = "update_additions";
            String EQUIPMENT = "scan_equipment";
            String DEVICE_INFO = "device_info";
            /**
             * Equals DEVICE_INFO followed by ".properties", written out literally rather than
             * built from DEVICE_INFO.
             */
            String DEVICE_PROPS = "device_info.properties";
            String SET_DATE = "set_date";
            String ROLLBACK = "rollback";
        }

        /**
         * START and END repeat the outer values, so qualified or not they give "start" and "end".
         */
        String START = "start";
        String END = "end";
        String OVERRIDE = "override";
        String VALUE = "value";
        String FORMAT = "format";
        /**
         * Same string as TYPE_DATE, and FORMAT and VALUE also match their outer namesakes.
         */
        String FORMAT_DATE = "date";
        String FORMAT_DATE_TIME = "datetime";
        String ON_CHANGE = "onchange";
        String ON_CLICK = "onclick";
        String DE_PARAM_COM_DEVICE = "com_device";
        String DE_PARAM_COMPLETE_SWITCH = "complete_switch";
        String DE_PARAM_STARTED_SWITCH = "started_switch";
        String DE_PARAM_PIN_FIELD = "pin_field_id";
        String DE_PARAM_TIME_FIELD = "time_field_id";
        String DE_PARAM_PIN_SOURCE = "pin_source";
        String DE_PARAM_VNB_SOURCE = "vnb_source";
        /**
         * Same string as the outer DATA, so both names resolve to "data".
         */
        String DATA = "data";
    }
}
