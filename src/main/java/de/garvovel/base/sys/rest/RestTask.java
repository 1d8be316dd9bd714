/*
 * Base class for background work on the REST queue that issues requests through the shared config
 * and records the outcome on the task itself: the HTTP status in code and failure text through
 * setError. Each request helper resets that state, runs a deferred supplier, and reports either a
 * non-successful body or an exception message as the error. The result is always closed at the
 * end. The static helpers enqueue, find and check tasks on the REST work type.
 */
package de.garvovel.base.sys.rest;

import de.garvovel.base.sys.util.Util;
import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.msm2.work.rest.MSMConfig;

import java.io.File;
import java.io.InputStream;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestTask extends WorkHandle {

    public static final int HTTP_OK = 200;
    public static final int HTTP_RESET_CONTENT = 205;
    public static final int HTTP_ALREADY_REPORTED = 208;

    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_FORBIDDEN = 403;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_CONFLICT = 409;

    /**
     * Passing this null value selects the JSON overload, so no body is sent unless the method
     * requires one.
     */
    public static final JSONObject NO_JSON = null;

    //
    // ++ STRUCTURE ++
    //

    public interface StreamHandler {

        void handle(InputStream stream);
    }

    public static void enqueue(final Runnable runnable) {

        // Wraps the runnable in an anonymous task queued without a listener.
        enqueue(new RestTask() {

            @Override
            protected void onRun() {
                runnable.run();
            }
        });
    }

    public static void enqueue(final RestTask task) {

        enqueue(WorkType.REST, task, null);
    }

    public static void enqueue(final RestTask task, final Listener listener) {

        enqueue(WorkType.REST, task, listener);
    }

    public static <HANDLE extends RestTask> HANDLE find(final Class<HANDLE> type) {

        // An unchecked cast; the caller's class argument decides the returned type.
        return (HANDLE) find(WorkType.REST, type);
    }

    public static boolean available(final Class<? extends RestTask> task) {

        return notEnqueued(WorkType.REST, task);
    }

    //
    // ++ MEMBERS ++
    //

    private int code;

    //
    // ++ API ++
    //

    public final int code() {

        return code;
    }

    public final boolean ok() {

        // Only exactly 200 counts as ok, so 201 or 204 are not ok even though isSuccessful accepts
        // them.
        return code == HTTP_OK;
    }

    public final RestConfig config() {

        return MSMConfig.INSTANCE;
    }

    public void send(final RestEndpoint endpoint, final JSONObject json, final Object... params) {

        // The lambda delays execution until send runs it inside its try, so every RestException is
        // caught there.
        send(() -> config().execute(endpoint, json, params));
    }

    public void send(final RestEndpoint endpoint, final File file, final String filename, final Object... params) {

        send(() -> config().execute(endpoint, file, filename, params));
    }

    public String getString(final RestConfig config, final String url) {

        // Uses the given config instead of the shared one and sends a GET to a complete URL.
        return requestString(() -> config.execute(HTTPMethod.GET, url));
    }

    public JSONObject requestJSON(final RestEndpoint endpoint, final JSONObject json, final Object... params) {

        String response = requestString(() -> config().execute(endpoint, json, params));
        // A null or empty response returns null; a JSON parse failure also sets the error.
        if (Util.valid(response)) {

            try {
                return new JSONObject(response);

            } catch (JSONException e) {
                setError(e.getMessage());

                return null;
            }
        }
        return null;
    }

    public void requestStream(final RestEndpoint endpoint, final StreamHandler handler, final Object... params) {

        requestStream(() -> config().execute(endpoint, (RequestBody) null, params), handler);
    }

    //
    // ++ HELPER ++
    //

    private void send(final RestResult.Supplier supplier) {

        RestResult result = null;

        try {
            result = call(supplier);

            if (!result.isSuccessful()) {
                // The error body becomes the error text; an empty body sets null, so only code
                // shows the failure.
                setError(ensure(result.string(), null));
            }

        } catch (Exception e) {
            setError(e.getMessage());

        } finally {
            Util.close(result);
        }
    }

    private String requestString(final RestResult.Supplier supplier) {

        String response = null;
        RestResult result = null;

        try {
            result = call(supplier);

            if (!result.isSuccessful()) {
                setError(ensure(result.string(), null));

            } else {
                // A successful empty body gives "", which keeps it apart from the null returned on
                // failure.
                response = ensure(result.string(), "");
            }
        } catch (Exception e) {
            setError(e.getMessage());

        } finally {
            Util.close(result);
        }
        
        return response;
    }

    private static String ensure(final String s, final String d) {

        // For example, ensure("", "x") and ensure(null, "x") both return "x".
        return s == null || s.isEmpty() ? d : s;
    }

    private void requestStream(final RestResult.Supplier supplier, final StreamHandler handler) {

        RestResult result = null;

        try {
            result = call(supplier);

            if (result.isSuccessful()) {

                final InputStream stream = result.stream();

                if (stream != null) {

                    // The handler runs before the finally block closes the result, so it must
                    // finish reading inside handle; anything it throws is caught and becomes the
                    // error.
                    handler.handle(stream);

                } else {
                    setError("missing input stream");
                }
            } else {
                setError(ensure(result.string(), null));
            }

        } catch (Exception e) {
            setError(e.getMessage());

        } finally {
            Util.close(result);
        }
    }

    private RestResult call(final RestResult.Supplier supplier) throws RestException {

        // Clears the previous request's error and code so neither carries over into this one.
        setError(null);
        code = 0;

        final RestResult result = supplier.get();
        // Set only after the supplier returns a result.
        this.code = result.code();

        return result;
    }
}
