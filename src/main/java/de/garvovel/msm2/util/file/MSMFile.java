/*
 * Holds the app's storage layout as static state that init builds from the context's private files
 * directory: subdirectories for jobs, assets, internal data, documents, equipment and device
 * imports, plus per-job subfolders chosen by Path. init must run before any other method, because
 * every accessor reads the fields it sets. Each init empties the asset, internal and document
 * directories and deletes old folders, while jobs, equipment and device imports persist. cleanup
 * wipes everything and rebuilds the layout.
 */
package de.garvovel.msm2.util.file;

import android.content.Context;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.work.task.img.ImageRemover;

import java.io.File;

import org.json.JSONArray;

public class MSMFile
{
    private static File files;
    private static Directory jobs;
    private static Directory assets;
    private static Directory internal;
    private static Directory documents;
    private static Directory equipment;
    private static Directory deviceImport;

    public static void init(final Context context)
    {
        files = context.getFilesDir();
        jobs = new Directory(files, "jobs/");
        assets = new Directory(files, "assets/");
        internal = new Directory(files, "internal/");
        documents = new Directory(files, "documents/");
        equipment = new Directory(files, "equipment/");
        deviceImport = new Directory(files, "device_import/");

        //cleanup temporary directories
        cleanupTemporaryFiles();
        //cleanup old directories
        FileUtil.deleteRecursive(legacyDirectory("source_list_files"));
        FileUtil.deleteRecursive(filesFile("asset_download"));
        FileUtil.deleteRecursive(filesFile("asset_unzip"));
    }

    /**
     * Deletes all content of the files directory and the legacy job folder, then calls init to
     * recreate the empty subdirectories that this removed.
     */
    public static void cleanup(final Context context)
    {
        final File filesDirectory = context.getFilesDir();
        FileUtil.deleteContent(filesDirectory);
        FileUtil.deleteRecursive(legacyDirectory("job_files"));
        init(context);
    }

    public static void print()
    {
        final JSONArray files = getUserFiles();
        for(int i = 0; i < files.length(); i++)
            Logger.info(MSMFile.class, files.optString(i));
    }

    /**
     * Collects the absolute paths of every file and directory, depth-first, under four named
     * folders of the package directory, which is the parent of the files directory; other folders
     * there are skipped.
     */
    public static JSONArray getUserFiles()
    {
        final JSONArray list = new JSONArray();
        final File packageDirectory = MSMFile.files.getParentFile();
        if(packageDirectory != null)
        {
            final File[] files = packageDirectory.listFiles();
            if(files != null && files.length > 0)
            {
                for(final File file : files)
                {
                    if(file.isDirectory())
                    {
                        final String name = file.getName();
                        if(name.equals("files") || name.equals("app_device_zip") || name.equals("app_device_json") || name.equals("app_job_files"))
                            getUserFiles(list, file);
                    }
                }
            }
        }
        return list;
    }

    private static void getUserFiles(final JSONArray list, final File parent)
    {
        final File[] files = parent.listFiles();
        if(files != null)
        {
            for(final File file : files)
            {
                list.put(file.getAbsolutePath());
                if(file.isDirectory())
                    getUserFiles(list, file);
            }
        }
    }

    /**
     * Builds a sibling of the files directory with an "app_" prefix, so "job_files" gives the
     * app_job_files folder in the package directory.
     */
    public static File legacyDirectory(final String name)
    {
        return new File(files.getParentFile(), "app_" + name);
    }

    public static File legacyJobFilesDirectory(final long jobID)
    {
        return new File(legacyDirectory("job_files"), String.valueOf(jobID));
    }

    public static void cleanupTemporaryFiles()
    {
        //cleanup temporary directories
        FileUtil.deleteContent(assets.file);
        FileUtil.deleteContent(internal.file);
        FileUtil.deleteContent(documents.file);
    }

    public static File assetDirectory()
    {
        return assets.file;
    }

    public static File internalDirectory()
    {
        return internal.file;
    }

    public static File documentDirectory()
    {
        return documents.file;
    }

    public static File equipmentDirectory()
    {
        return equipment.file;
    }

    public static File deviceImportDirectory()
    {
        return deviceImport.file;
    }

    public static File filesFile(final String name)
    {
        return new File(files, name);
    }

    /**
     * Removes a job's current and legacy folders, then its images through ImageRemover.
     */
    public static void deleteJobDirectories(final long jobID)
    {
        FileUtil.deleteRecursive(getJobsDirectory(jobID));
        FileUtil.deleteRecursive(legacyJobFilesDirectory(jobID));
        ImageRemover.deleteAll(jobID);
    }

    /**
     * Builds a path relative to the files directory, so job 42 with IMAGES gives
     * "jobs/42/images/". The matching File comes from getJobsDirectory and is not created by
     * either method.
     */
    public static String getJobsPath(final long jobID, final Path path)
    {
        return jobs.path + jobID + "/" + path.key + "/";
    }

    public static File getJobsDirectory(final long jobID, final Path path)
    {
        return new File(jobs.file, jobID + "/" + path.key);
    }

    private static File getJobsDirectory(final long jobID)
    {
        return new File(jobs.file, String.valueOf(jobID));
    }

    private static class Directory
    {
        final File file;
        final String path;

        /**
         * Creates the directory at once; the names passed in init contain no dot, so
         * makeDirectories creates the folder itself rather than its parent.
         */
        Directory(final File root, final String path)
        {
            this.file = new File(root, path);
            this.path = path;
            FileUtil.makeDirectories(this.file);
        }
    }

    public enum Path
    {
        REACH, IMAGES, INJECTED, METERING;

        public final String key;

        Path()
        {
            // The folder name is the lower-case constant name, so METERING becomes "metering".
            key = name().toLowerCase();
        }
    }
}
