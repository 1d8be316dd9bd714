/*
 * Copies an input stream to a file or output stream through a 16 KiB array. The ThreadLocal gives
 * each thread its own instance, so concurrent copies never share the array. The input stream is
 * never closed here, so the caller stays responsible for it.
 */
package de.garvovel.base.sys.rest;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RestBuffer {

    private static final ThreadLocal<RestBuffer> THREAD_LOCAL = new ThreadLocal<RestBuffer>() {
        @Override
        protected RestBuffer initialValue() {
            return new RestBuffer();
        }
    };

    public static RestBuffer getThreadLocal() {

        return THREAD_LOCAL.get();
    }

    /**
     * Reused by every copy on the same thread; its content only means something between one read
     * and the write that follows it.
     */
    public final byte[] bytes;

    //
    // ++ CONSTRUCTION ++
    //

    public RestBuffer() {

        this.bytes = new byte[1024 * 16];
    }

    //
    // ++ API ++
    //

    public int write(final InputStream stream, final File result) {

        // A null file returns 0 without reading. An IOException is logged and also gives 0, so 0
        // covers both an empty stream and a failure.
        if (result != null) {
            OutputStream output = null;
            try {
                output = new FileOutputStream(result);
                return write(stream, output);

            } catch (IOException e) {
                Logger.error(this, e.getMessage());

            } finally {
                FileUtil.close(output);
            }
        }
        return 0;
    }

    public int write(final InputStream stream, final OutputStream output) throws IOException {

        int bytes;
        int total = 0;

        // Reads until end of stream; for example, 40000 bytes arrive as 16384, 16384 and 7232, for
        // a total of 40000.
        while ((bytes = stream.read(this.bytes)) != -1) {

            output.write(this.bytes, 0, bytes);
            total += bytes;
        }
        return total;
    }
}
