/*
 * Network interceptor that wraps each request body so its bytes reach the connection in pieces of
 * at most SEND_WINDOW_SIZE_BYTES, the same size MSMSocketFactory sets as the socket send buffer.
 * Requests without a body pass through unchanged. Content type and length are taken from the real
 * body, so the request headers stay the same.
 */
package de.garvovel.msm2.work.rest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public final class MSMInterceptor implements Interceptor {

    public static final MSMInterceptor INSTANCE = new MSMInterceptor();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Requests without a body, such as GETs, are forwarded untouched.
        if (request.body() == null) {
            return chain.proceed(request);
        }
        RequestBody realBody = request.body();
        // writes the body in chunks no larger than the socket send buffer
        RequestBody customRequestBody = new RequestBody() {

            @Override
            public MediaType contentType() {
                return realBody != null ? realBody.contentType() : null;
            }

            @Override
            public long contentLength() throws IOException {
                return realBody != null ? realBody.contentLength() : 0;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {

                ForwardingSink forwardingSink = new ForwardingSink(sink) {

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        long writtenCount = 0L;
                        while (writtenCount < byteCount) {
                            // Example: a 150000-byte write goes out as 65536, 65536 and 18928
                            // bytes.
                            long writeProcess = Math.min(MSMSocketFactory.SEND_WINDOW_SIZE_BYTES, byteCount - writtenCount);
                            // readByteArray removes the bytes from source, so the buffer drains as
                            // the loop advances.
                            sink.write(source.readByteArray(writeProcess));
                            writtenCount += writeProcess;
                        }
                    }
                };
                if (realBody != null) {
                    BufferedSink bufferedSink = Okio.buffer(forwardingSink);
                    realBody.writeTo(bufferedSink);
                    // Pushes the bytes still held in the buffer through the forwarding sink
                    // without closing the network sink; without it the tail of the body would stay
                    // buffered.
                    bufferedSink.emit();
                }
            }
        };
        // Same URL, headers and method; only the body is swapped for the chunking wrapper.
        return chain.proceed(request.newBuilder().method(request.method(), customRequestBody).build());
    }
}
