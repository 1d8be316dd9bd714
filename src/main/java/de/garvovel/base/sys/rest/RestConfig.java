/*
 * Builds and runs HTTP requests described by RestEndpoint values. Each public execute wraps either
 * a file as multipart form data, a JSON object, or nothing, and then calls the core execute. The
 * core checks that method and body agree, builds the URL, lets subclasses add headers, runs the
 * request through RestResult and hands the result to onReceive. The base class supplies no server
 * URL, so here only URL-type endpoints can succeed.
 */
package de.garvovel.base.sys.rest;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.work.rest.MSMClient;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RestConfig {

    //
    // ++ STRUCTURE ++
    //

    public static RestConfig DEFAULT = new RestConfig();

    //
    // ++ API ++
    //

    public OkHttpClient getClient() {

        return MSMClient.getClient();
    }

    // multipart
    public RestResult execute(final RestEndpoint endpoint, final File file, final String filename, final Object... params) throws RestException {

        // Checks run in order: a null file, then a missing file on disk, then the filename, and
        // each failure throws with its own message.
        if (file == null) {
            throw error("missing file");

        } else if (!file.exists()) {
            throw error("file doesn't exist");

        } else if (!Util.valid(filename)) {
            throw error("missing filename");
        }

        // The file content goes in the "file" part, and the filename is also sent as the "name"
        // and "pfad" fields.
        final RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, RequestBody.create(MSMEndpoint.MEDIA_TYPE_FORM, file))
                .addFormDataPart("name", filename)
                .addFormDataPart("pfad", filename)
                .build();

        if (body == null) {
            throw error("missing request body");
        }

        return execute(endpoint, body, params);
    }

    // simple
    public RestResult execute(final RestEndpoint endpoint, final JSONObject json, final Object... params) throws RestException {

        // A null JSON object becomes "{}" for methods that need a body and no body otherwise, so
        // the core check passes. A JSON object given for GET or HEAD is still rejected there.
        RequestBody body = json != null ? RequestBody.create(MSMEndpoint.MEDIA_TYPE_JSON, json.toString())
                : (endpoint.method().requiresRequestBody() ? RequestBody.create(MSMEndpoint.MEDIA_TYPE_JSON, "{}") : null);

        return execute(endpoint, body, params);
    }

    public RestResult execute(final HTTPMethod method, final String url) throws RestException {

        // RestURL.create returns null for a null method or a rejected URL, and the core execute
        // reports that as "missing endpoint". The cast selects the RequestBody overload.
        return execute(RestURL.create(method, url), (RequestBody) null);
    }

    public RestResult execute(final RestEndpoint endpoint, final RequestBody body, final Object... params) throws RestException {

        if (endpoint == null) {
            throw error("missing endpoint");
        }

        // check request structure
        final HTTPMethod method = endpoint.method();
        if (method == null) {
            throw error("missing http-method");
        }

        if (body != null) {
            if (method.discardsRequestBody()) {
                throw error("method '" + method + "' must not have a request body");
            }
        } else if (method.requiresRequestBody()) {
            throw error("method '" + method + "' must have a request body");
        }

        Request.Builder builder = new Request.Builder();
        try {
            // OkHttp makes its own method and body checks; its IllegalArgumentException is turned
            // into a RestException.
            builder.method(method.name(), body);
        } catch (IllegalArgumentException e) {
            throw error(e.getMessage());
        }

        final String url = buildURL(endpoint, params);

        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            throw error("invalid url '" + url + "'");
        }

        // Headers are added after the URL is set and before the request is built; onReceive runs
        // after the response arrives and may throw to reject it.
        onSetupHeaders(endpoint, builder);

        final RestResult result = RestResult.execute(this, builder.build());

        // check result
        onReceive(endpoint, result);

        return result;
    }

    //
    // ++ HELPER ++
    //

    protected final RestException error(final String error) {

        return new RestException(error);
    }

    private String buildURL(final RestEndpoint endpoint, final Object... params) throws RestException {

        String baseURL;

        // A URL-type endpoint uses its path as the complete address, with nothing in front of it.
        if (endpoint.type() == RestEndpoint.Type.ENDPOINT) {
            baseURL = getServerURL();

            if (Util.isEmpty(baseURL)) {
                throw error("missing server url for '" + endpoint.path() + "'");
            }
            if (!baseURL.endsWith("/")) {
                baseURL += "/";
            }
        } else {
            baseURL = "";
        }

        // For example, server "host/api" becomes "host/api/", and path "items/%s" with the
        // parameter "7" gives "host/api/items/7". Without parameters the path is used literally,
        // so any '%' in it is not treated as a format specifier.
        return params != null && params.length > 0 ? baseURL + String.format(endpoint.path(), params) : baseURL + endpoint.path();
    }

    /**
     * Returns null here, so ENDPOINT requests fail with "missing server url" unless a subclass
     * overrides this.
     */
    protected String getServerURL() {

        return null;
    }

    //
    // ++ OVERRIDABLES ++
    //

    protected void onSetupHeaders(final RestEndpoint endpoint, final Request.Builder builder) throws RestException {

    }

    protected void onReceive(final RestEndpoint endpoint, final RestResult result) throws RestException {

    }
}
