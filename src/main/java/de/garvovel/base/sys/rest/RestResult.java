/*
 * Wraps one OkHttp Response. execute first checks the network and the client, then runs the call
 * synchronously and wraps the response. The body can be consumed only once, either as a string or
 * as a stream, and close releases the response.
 */
package de.garvovel.base.sys.rest;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RestResult implements Closeable {

    //
    // ++ STRUCTURE ++
    //

    public interface Supplier {
        RestResult get() throws RestException;
    }

    //
    // ++ MEMBERS ++
    //

    private boolean exhausted;
    /**
     * The cached body text; repeated string calls return it without reading again, or null if
     * stream came first.
     */
    private String string;

    private final Response response;

    //
    // ++ CONSTRUCTION ++
    //

    private RestResult(final Response response) {

        this.response = response;
    }

    public static RestResult execute(final RestConfig config, final Request request) throws RestException {

        // The network check comes before the client lookup, so a missing connection is reported
        // first.
        if (!NetworkUtil.isNetworkAvailable()) {
            throw error("no network connection");
        }

        final OkHttpClient client = config.getClient();
        if (client == null) {
            throw error("missing client");
        }

        final Response response;

        try {
            // Blocks the calling thread. Non-2xx status codes do not throw here; only an
            // IOException does.
            response = client.newCall(request).execute();

        } catch (IOException e) {
            throw error("call failed: " + e.getMessage());
        }

        return new RestResult(response);
    }

    //
    // ++ API ++
    //

    public int code() {

        return response.code();
    }

    public boolean isSuccessful() {

        return response.isSuccessful();
    }

    public HttpUrl url() {

        return response.request().url();
    }

    public String header(final String name) {

        return response.header(name);
    }

    public String string() throws RestException {

        //noinspection StatementWithEmptyBody
        if (exhausted) {

            // do nothing

        } else {

            // Set before reading, so if reading fails a later call returns null instead of trying
            // again.
            exhausted = true;

            final ResponseBody body = response.body();
            if (body != null) {

                try {
                    string = body.string();

                } catch (IOException e) {
                    throw error(e.getMessage());
                }
            }
        }

        return string;
    }

    public InputStream stream() {

        //noinspection StatementWithEmptyBody
        if (exhausted) {
            // do nothing
        } else {
            exhausted = true;

            final ResponseBody body = response.body();
            if (body != null) {
                // The caller must read this stream before close releases the response.
                return body.byteStream();
            }
        }

        return null;
    }

    @Override
    public void close() throws IOException {

        response.close();
    }

    //
    // ++ HELPER ++
    //

    private static RestException error(final String error) {

        return new RestException(error);
    }
}
