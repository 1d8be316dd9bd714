/*
 * Computes an Adler-32 checksum of a file's contents, and SHA-1 or SHA-256 digests as lowercase
 * hex strings. Null or empty inputs and failures give 0 or null instead of throwing.
 */
package de.garvovel.msm2.util;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.Adler32;

public final class HashUtil {
    /**
     * A single static read buffer is shared by every adler32 call; the synchronized block lets
     * only one thread use it at a time.
     */
    private static final byte[] BUFFER = new byte[4096];


    /**
     * Returns 0 for a null file or when reading fails, and logs the error message.
     */
    public static long adler32(final File file) {
        if (file == null) return 0L;
        synchronized (BUFFER) {
            BufferedInputStream stream = null;
            try {
                stream = new BufferedInputStream(new FileInputStream(file));
                final Adler32 value = new Adler32();
                int len;
                // Only the len bytes read this round are fed in, because the buffer's tail may
                // still hold data from an earlier read.
                while ((len = stream.read(BUFFER)) != -1) {
                    value.update(BUFFER, 0, len);
                }
                return value.getValue();
            } catch (IOException e) {
                Logger.error(HashUtil.class, "[HashUtil] " + e.getMessage());
            } finally {
                // Closes the stream on both the success path and the error path.
                FileUtil.close(stream);
            }
        }
        return 0L;
    }


    public static String sha1(String value) {
        if (value == null || value.isEmpty()) return null;
        try {
            final MessageDigest digester = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes each char as exactly one byte, so value.length() equals the
            // encoded byte count.
            digester.update(value.getBytes("iso-8859-1"), 0, value.length());
            return toHexString(digester.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static String sha256(byte[] bin) {
        if (bin == null || bin.length <= 0) return null;
        try {
            final MessageDigest digester = MessageDigest.getInstance("SHA-256");
            digester.update(bin);
            return toHexString(digester.digest());
        } catch (Exception e) {
            return null;
        }
    }


    private static String toHexString(final byte[] data) {
        final StringBuilder out = new StringBuilder(2 * data.length);
        // %02x prints a byte as two lowercase hex digits, treating negatives as unsigned, so 0x0A
        // gives "0a" and -1 gives "ff". The result is twice data.length characters long.
        for (byte b : data) out.append(String.format("%02x", b));
        return out.toString();
    }
}
