/*
 * Lists the server's REST endpoints, each pairing an HTTP method with a path relative to the
 * server URL. Many paths are java.util.Formatter templates: %d takes an integral value, %s any
 * value and %b a boolean, filled in argument order. The RestEndpoint methods return these fixed
 * values and always report Type.ENDPOINT. MSMConfig compares against LOGIN, LOGOUT, ASSET_DOWNLOAD
 * and FILE_DOWNLOAD by identity to decide on header and response handling.
 */
package de.garvovel.msm2.work.rest;

import de.garvovel.base.sys.rest.HTTPMethod;
import de.garvovel.base.sys.rest.RestEndpoint;

import okhttp3.MediaType;

public enum MSMEndpoint implements RestEndpoint {

    /**
     * LOGIN is the only endpoint sent without a bearer token; LOGOUT is the only one whose
     * response skips the account status check.
     */
    LOGIN(HTTPMethod.POST, "login"),
    LOGOUT(HTTPMethod.POST, "logout"),
    PASSWORD_CHANGE(HTTPMethod.POST, "mein-konto/passwort"),
    TIMESHEET(HTTPMethod.POST, "arbeitszeit/"),
    SETTINGS(HTTPMethod.GET, "endgeraete-einstellungen"),
    UNLOCK_STATE(HTTPMethod.GET, "endgeraete/sperrstatus"),
    JOB_POST(HTTPMethod.POST, "auftraege/%d/szenario"),
    JOB_JOURNAL(HTTPMethod.POST, "auftraege/%d/journal"),
    JOB_DATES_CREATE(HTTPMethod.POST, "auftraege/%d/termine"),
    JOB_DATES_DELETE(HTTPMethod.DELETE, "auftraege/%d/termine"),
    JOB_FUTILE_REACH(HTTPMethod.POST, "auftraege/%d/vergeblicheanfahrten"),
    JOB_HAND_BACK(HTTPMethod.POST, "auftraege/zurueckgeben"),
    JOB_PING(HTTPMethod.POST, "auftraege/mobile/ping"),
    JOB_UPDATE(HTTPMethod.GET, "auftraege/%d/mobile"),
    JOB_START(HTTPMethod.POST, "auftraege/mobile/bearbeitungsbeginn"),
    /**
     * Two placeholders in order: the job number, then the limit.
     */
    GET_DOCUMENTS(HTTPMethod.GET, "auftraege/%d/dateien?limit=%d"),
    FILE_POST(HTTPMethod.POST, "dateien?auftrag=%d&checksum=%d"),
    /**
     * This and FILE_DOWNLOAD are the only endpoints whose responses may lack the API version
     * header.
     */
    ASSET_DOWNLOAD(HTTPMethod.GET, "gasgeraete/%d/anhang"),
    /**
     * The %s value is inserted as given; the template itself does no URL encoding.
     */
    FILE_DOWNLOAD(HTTPMethod.GET, "dateien?url=%s"),
    DEVICE_FIRST(HTTPMethod.GET, "gasgeraete/mobile/export?projekt=%d"),
    /**
     * Same export as DEVICE_FIRST with an extra "seit" value passed as text.
     */
    DEVICE_SINCE(HTTPMethod.GET, "gasgeraete/mobile/export?projekt=%d&seit=%s"),
    PROCESS(HTTPMethod.POST, "mobile/process"),
    ADDITIONS(HTTPMethod.POST, "mobile/orderAddition"),
    EQUIPMENT(HTTPMethod.GET, "mobile/getEquipment?projektId=%d"),
    ACCOUNT_STATS(HTTPMethod.GET, "mobile/auswertung?von=%s&bis=%s"),
    PARAMETRISATION(HTTPMethod.GET, "mobile/parametrisierung"),
    DE_PARAM_PUT(HTTPMethod.PUT, "mobile/deparametrierung"),
    DE_PARAM_GET(HTTPMethod.GET, "mobile/deparametrierung?auftrag=%d"),
    STASH_GET(HTTPMethod.GET, "stash/materials?project=%d"),
    /**
     * The three booking variants differ only in whether route, kit or both are sent; each starts
     * with the mobile transaction ID and the project.
     */
    STASH_BOOK_BOX(HTTPMethod.POST, "stash/booking?mobileTrxId=%s&project=%d&route=%d&storageLocation=%s"),
    STASH_BOOK_KIT_1(HTTPMethod.POST, "stash/booking?mobileTrxId=%s&project=%d&kit=%s&storageLocation=%s"),
    STASH_BOOK_KIT_2(HTTPMethod.POST, "stash/booking?mobileTrxId=%s&project=%d&route=%d&kit=%s&storageLocation=%s"),
    /**
     * The rebook variants share the first four values; the second adds newAccount as a number, the
     * third adds isRetoure as a boolean.
     */
    STASH_REBOOK_1(HTTPMethod.POST, "stash/rebook?mobileTrxId=%s&project=%d&order=%d&kit=%s"),
    STASH_REBOOK_2(HTTPMethod.POST, "stash/rebook?mobileTrxId=%s&project=%d&order=%d&kit=%s&newAccount=%d"),
    STASH_REBOOK_3(HTTPMethod.POST, "stash/rebook?mobileTrxId=%s&project=%d&order=%d&kit=%s&isRetoure=%b"),
    STASH_ACCOUNTS(HTTPMethod.GET, "stash/accounts?project=%d");

    /**
     * Media types for JSON and multipart bodies.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_FORM = MediaType.parse("multipart/form-data");

    public final HTTPMethod method;
    public final String path;

    MSMEndpoint(HTTPMethod method, String path) {
        this.method = method;
        this.path = path;
    }

    @Override
    public Type type() {
        return Type.ENDPOINT;
    }

    @Override
    public HTTPMethod method() {
        return method;
    }

    @Override
    public String path() {
        return path;
    }
}
