/*
 * Static file helpers for listing, reading, writing, copying and deleting files on local storage,
 * plus lookups of the platform's storage roots. The read and write methods open their own reader
 * or writer and release it through close in a finally block. They turn I/O errors into a logged
 * message and a null or false result instead of an exception. Writing and copying first create the
 * target's directory through makeDirectories. Recursive deletion alternates between
 * deleteRecursive and deleteContent so that each directory is emptied before it is deleted.
 */
package de.garvovel.msm2.util.file;

import android.os.Environment;

import de.garvovel.base.sys.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "SameParameterValue", "WeakerAccess"})
public final class FileUtil
{
    private static final Logger LOGGER = new Logger(FileUtil.class);
    // One copy buffer is shared by every call to copy. copy locks on it, so concurrent copies run
    // one after another instead of overwriting each other's bytes.
    private static final byte[] BUFFER = new byte[4096];

    // Passes each direct child of folder to the callback without descending into subdirectories; a
    // null folder or callback, or a folder that cannot be listed, produces no calls.
    public static void iterate(final File folder, final Iterator iterator)
    {
        if(folder != null && iterator != null)
        {
            final File[] files = folder.listFiles();
            if(files != null)
                for(final File file : files)
                    iterator.onFile(file);
        }
    }

    public static void makeDirectories(final File file)
    {
        if(file != null)
        {
            try
            {
                // A name with any dot is taken as a file, so only its parent is created: a
                // directory named "v1.2" gets its parent made instead, and a dotted name with no
                // parent throws here and the exception is swallowed.
                final File folder = file.getName().contains(".") ? file.getParentFile() : file;
                //noinspection ResultOfMethodCallIgnored
                folder.mkdirs();
            }
            catch(final Exception ignored)
            {
            }
        }
    }

    public static String read(final File file)
    {
        if(file != null)
        {
            // Declared outside the try so the finally block can close it even when reading fails
            // part-way.
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new FileReader(file));
                return readString(reader);
            }
            catch(final Exception e)
            {
                LOGGER.error(e);
            }
            finally
            {
                close(reader);
            }
        }
        return null;
    }

    // Joins all lines with "\n" and drops the last separator, so "a\r\nb\n" gives "a\nb" and an
    // empty reader gives "". The reader is left open for the caller to close.
    public static String readString(final BufferedReader reader) throws IOException
    {
        final StringBuilder stringBuilder = new StringBuilder();
        String line;
        while((line = reader.readLine()) != null)
            stringBuilder.append(line).append("\n");
        if(stringBuilder.length() > 0)
            stringBuilder.setLength(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    public static List<String> readLines(final File file)
    {
        return readLines(file, false);
    }

    // Returns one entry per line, optionally trimmed, or null when file is null or cannot be
    // opened or read; an empty file gives an empty list.
    public static List<String> readLines(final File file, final boolean trim)
    {
        if(file != null)
        {
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new FileReader(file));
                return readLines(reader, trim);
            }
            catch(final IOException e)
            {
                LOGGER.error(e);
            }
            finally
            {
                close(reader);
            }
        }
        return null;
    }

    public static List<String> readLines(final BufferedReader reader, final boolean trim) throws IOException
    {
        final List<String> lines = new ArrayList<>();
        String line;
        while((line = reader.readLine()) != null)
        {
            if(trim)
                line = line.trim();
            lines.add(line);
        }
        return lines;
    }

    // Creates missing directories, then replaces the file's content with string; returns true only
    // after the data has been flushed, and false after an I/O error, which is logged with its
    // message only.
    public static boolean write(final File file, final String string)
    {
        BufferedWriter writer = null;
        try
        {
            makeDirectories(file);
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(string);
            writer.flush();
            return true;
        }
        catch(final IOException e)
        {
            LOGGER.error("unable to write file: " + e.getMessage());
        }
        finally
        {
            close(writer);
        }
        return false;
    }

    public static boolean copy(final File srcFile, final File dstFile)
    {
        if(srcFile != null && dstFile != null)
        {
            makeDirectories(dstFile);
            FileInputStream in = null;
            OutputStream out = null;
            synchronized(BUFFER)
            {
                try
                {
                    in = new FileInputStream(srcFile);
                    out = new FileOutputStream(dstFile);
                    int bytesRead;
                    // read returns -1 at end of stream, which ends the loop, and each chunk writes
                    // only the bytesRead bytes actually filled.
                    while((bytesRead = in.read(BUFFER)) > 0)
                        out.write(BUFFER, 0, bytesRead);
                    return true;
                }
                catch(final IOException e)
                {
                    LOGGER.error(e);
                }
                finally
                {
                    close(in);
                    close(out);
                }
            }
        }
        return false;
    }

    public static boolean delete(final File file)
    {
        try
        {
            // File.delete does not remove a non-empty directory; deleteRecursive handles those.
            return file != null && file.delete();
        }
        catch(final Exception e)
        {
            return false;
        }
    }

    public static void deleteRecursive(final File file)
    {
        if(file != null)
        {
            try
            {
                // Contents go first because a directory must be empty before it can be deleted; if
                // emptying fails, deleting the directory itself is still tried.
                if(file.isDirectory())
                    deleteContent(file);
            }
            catch(final Exception ignored)
            {
            }
            delete(file);
        }
    }

    public static void deleteContent(final File folder)
    {
        if(folder != null)
        {
            final File[] files = folder.listFiles();
            if(files != null)
                for(final File file : files)
                    deleteRecursive(file);
        }
    }

    // Returns the text after the last dot, so "report.tar.gz" gives "gz" and "name." gives "". A
    // dot at index 0, as in ".hidden", or no dot at all gives null.
    public static String getExtension(final String path)
    {
        if(path != null)
        {
            final int index = path.lastIndexOf('.');
            if(index > 0)
                return path.substring(index + 1);
        }
        return null;
    }

    public static File getInternalDirectory()
    {
        return Environment.getRootDirectory();
    }

    public static File getExternalDirectory()
    {
        return Environment.getExternalStorageDirectory();
    }

    public static boolean exists(final File file)
    {
        try
        {
            return file != null && file.exists();
        }
        catch(final Exception e)
        {
            return false;
        }
    }

    // Closing null does nothing and close errors are ignored, so this can run in finally blocks
    // without masking an earlier exception.
    public static void close(final Closeable closeable)
    {
        if(closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch(final IOException ignored)
            {
            }
        }
    }

    public interface Iterator
    {
        void onFile(final File file);
    }
}
