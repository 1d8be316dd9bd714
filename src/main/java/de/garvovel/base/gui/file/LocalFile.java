/*
 * Stores a byte array in a file under the application's files directory, behind a small header.
 * The header is four type bytes, an encryption flag byte, a byte that must be zero, and a
 * four-byte big-endian payload length. The public readBytes and writeBytes lock on the instance
 * and delegate to the private read and write, which build or parse that header with writeInt,
 * readInt and compare. The File is resolved lazily by getFile and then reused. Failures are logged
 * rather than thrown, so read returns null and write can leave a truncated file.
 */
package de.garvovel.base.gui.file;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class for storing raw bytes in a file in the application's files directory.
 *
 * The content type is defined by the subclass, of which this class serves the
 * interface to read/write raw bytes.
 *
 * Files are written in plaintext; encrypted files are not supported yet.
 */
public class LocalFile {

    /**
     * Flag written as the fifth header byte; read treats every flag value other than ENCRYPTED as
     * plaintext.
     */
    private static final int NOT_ENCRYPTED = 0;

    private static final int ENCRYPTED = 1;

    /**
     * Leading bytes of every written file; read rejects a file whose first four bytes differ.
     */
    private static final byte[] FILE_TYPE = new byte[]{'C', 'N', 'D', 'R'};

    private final String filename;

    /**
     * Volatile so the double-checked initialisation in getFile hands other threads a fully built
     * File.
     */
    private volatile File file;

    public LocalFile(final String filename) {
        this.filename = filename;
    }

    public File getFile() {
        // Double-checked locking: the unsynchronised test skips the lock once the File exists, and
        // the second test inside the lock stops two threads from both creating it.
        if (this.file == null) {
            synchronized (this) {
                if (this.file == null) {
                    // Resolved once against the files directory at first use, so
                    // BaseApplication.instance() must already be available at that point.
                    this.file = new File(BaseApplication.instance().getFilesDir(), this.filename);
                }
            }
        }
        return this.file;
    }

    public byte[] readBytes() {
        // Locks the same monitor as getFile and the LocalJSON blocks, so reads and writes on one
        // instance never interleave.
        synchronized (this) {
            return this.read();
        }
    }

    public void writeBytes(final byte[] bytes) {
        synchronized (this) {
            this.write(bytes);
        }
    }

    private byte[] read() {
        final File file = this.getFile();
        // A missing file returns null without logging anything.
        if (file != null && file.exists()) {
            FileInputStream reader = null;
            try {
                reader = new FileInputStream(file);
                // content type
                if (LocalFile.compare(reader, LocalFile.FILE_TYPE)) {
                    // 1 = encrypted
                    final boolean encrypted = reader.read() == LocalFile.ENCRYPTED;
                    // no iv in plaintext
                    if (encrypted) {
                        // Only a flag of exactly 1 is rejected here; every other value falls
                        // through to the plaintext path.
                        throw new IOException("encrypted files not supported yet");
                    } else if (reader.read() != 0) {
                        // The byte after the flag must be 0; any other value, including -1 at end
                        // of stream, is rejected.
                        throw new IOException("plaintext files should not contain an iv");
                    }
                    // input length
                    final int input = LocalFile.readInt(reader);
                    // A length of 0, which write stores for null or empty input, skips to the
                    // final return null, so an empty write reads back as null rather than an empty
                    // array.
                    if (input > 0) {
                        // read bytes
                        final byte[] bytes = new byte[input];
                        // The payload must arrive in this single read call; fewer bytes count as a
                        // mismatch.
                        if (reader.read(bytes) == input) {
                            return bytes;
                        }
                        throw new IOException("plaintext input length mismatch");
                    }
                } else {
                    throw new IOException("file type mismatch");
                }
            } catch (final Exception ex) {
                // Catches the IOExceptions thrown above as well as stream errors; only the message
                // is logged, and null is returned.
                Logger.error(this, "unable to read bytes: " + ex.getMessage());
            } finally {
                FileUtil.close(reader);
            }
        }
        return null;
    }

    private void write(final byte[] bytes) {
        final File file = this.getFile();
        if (file != null) {
            FileOutputStream writer = null;
            try {
                // Opening the stream truncates any existing content before the header is written.
                writer = new FileOutputStream(file);
                // content type
                writer.write(LocalFile.FILE_TYPE);
                // Null and empty input both produce a header with length 0 and no payload.
                if (bytes != null && bytes.length > 0) {
                    // plaintext
                    writer.write(LocalFile.NOT_ENCRYPTED);
                    // no iv
                    writer.write(0);
                    // input length
                    LocalFile.writeInt(writer, bytes.length);
                    // write bytes
                    writer.write(bytes);
                } else {
                    // plaintext
                    writer.write(LocalFile.NOT_ENCRYPTED);
                    // no iv
                    writer.write(0);
                    // no input
                    LocalFile.writeInt(writer, 0);
                }
            } catch (final Exception ex) {
                // A failure after opening leaves a truncated or partial file, which read later
                // rejects or reads as null.
                Logger.error(this, "unable to write bytes: " + ex.getMessage());
            } finally {
                FileUtil.close(writer);
            }
        }
    }

    /**
     * Writes the value big-endian, high byte first; for example 300 becomes 0x00 0x00 0x01 0x2C.
     */
    private static void writeInt(final OutputStream os, final int value) throws IOException {
        os.write((value >> 24) & 0xFF);
        os.write((value >> 16) & 0xFF);
        os.write((value >> 8) & 0xFF);
        os.write((value) & 0xFF);
    }

    /**
     * Reassembles four big-endian bytes; 0x00 0x00 0x01 0x2C gives 300. An end-of-stream -1 masks
     * to 0xFF, so a short header yields a large or negative value rather than an exception.
     */
    private static int readInt(final InputStream is) throws IOException {
        int ch1 = is.read() & 0xFF;
        int ch2 = is.read() & 0xFF;
        int ch3 = is.read() & 0xFF;
        int ch4 = is.read() & 0xFF;
        ch1 = ch1 << 24;
        ch2 = ch2 << 16;
        ch3 = ch3 << 8;
        ch1 = ch1 | ch2 | ch3 | ch4;
        return ch1;
    }

    /**
     * Consumes one stream byte per expected byte and stops at the first difference, so the stream
     * stays positioned right after the bytes it checked.
     */
    private static boolean compare(final InputStream is, final byte[] bytes) throws IOException {
        // compare provided bytes with reader
        for (final byte b : bytes) {
            if (b != (byte) is.read()) {
                return false;
            }
        }
        return true;
    }

}
