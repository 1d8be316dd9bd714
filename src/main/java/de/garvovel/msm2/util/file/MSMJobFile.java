package de.garvovel.msm2.util.file;

import de.garvovel.msm2.util.image.ImageUtil;
import de.garvovel.msm2.work.data.MSMQKImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Key of a job file, split into a directory part and a bare name. Legacy keys have an empty path
 * and resolve against the old job directory.
 */
public class MSMJobFile
{
    /**
     * Prefixes go in front of the name when resolving the local file, so one key addresses both
     * the image and its thumbnail.
     */
    public enum Prefix
    {
        IMAGE ("image-"),
        THUMB ("thumb-"),
        ;

        public final String key;

        Prefix(final String key)
        {
            this.key = key;
        }
    }

    /**
     * Prefix neuer Dateipfade.
     * Pfade ohne diesen Prefix sind legacy und liegen direkt im alten Verzeichnis des Jobs
     * (siehe MSMFile.legacyJobFilesDirectory).
     */
    private static final String JOBS_PREFIX = "jobs/";
    /**
     * Example: createInjectedFile(7, 42) names the file "42_qk.jpg", and the legacy lookup uses
     * "7_42_qk.jpg".
     */
    private static final String QK_FILENAME_SUFFIX = "_qk.jpg";

    /**
     * Metering files are recognised only by this substring in a path or file name.
     */
    private static final String METERING = "messung";

    public final String path;
    public final String name;

    private MSMJobFile(final String path, final String name) { this.path = path; this.name = name; }

    /**
     * Erzeugt einen {@link MSMJobFile} Filekey aus dem als String gespeicherten Pfad.
     * Wenn der Pfad leer ist wird null zurückgegeben.
     *
     * @see #getFilepath()
     *
     * @param filepath gespeicherter Pfad
     * @return {@link MSMJobFile}, oder null wenn der Pfad leer oder null ist.
     */
    public static MSMJobFile parse(String filepath)
    {
        if (filepath == null || filepath.isEmpty()) return null;

        final String path;

        // New-style paths are split at the last slash, so "jobs/x/a.jpg" gives path "jobs/x/" and
        // name "a.jpg". The prefix guarantees a slash, so pos + 1 is never 0.
        if (filepath.startsWith(JOBS_PREFIX))
        {
            final int pos = filepath.lastIndexOf('/');

            path = filepath.substring(0, pos + 1);
            filepath = filepath.substring(pos + 1);
        }
        else
        {
            // legacy
            path = "";
        }

        // For legacy keys the whole stored string is the name, so getFilepath returns it
        // unchanged.
        return new MSMJobFile(path, filepath);
    }

    /**
     * Erzeugt einen vollständigen Pfad für eine Datei des gegebenen Jobs
     * im REACH-Verzeichnis.
     */
    public static String getFilepath(final long jobId, final String filename)
    {
        return MSMFile.getJobsPath(jobId, MSMFile.Path.REACH) + filename;
    }

    /**
     * Extrahiert den Dateinamen aus dem gegebenen Filepath.
     */
    public static String parseFilename(String filepath)
    {
        // Null and legacy paths come back unchanged, because a legacy path is already the bare
        // name.
        if (filepath == null || !filepath.startsWith(JOBS_PREFIX)) return filepath;

        final int pos = filepath.lastIndexOf('/');

        return filepath.substring(pos + 1);
    }

    public static boolean isLegacy(final String filepath)
    {
        // Null is neither legacy nor new: this and isMeteringFilepath both return false for it.
        return filepath != null && !filepath.startsWith(JOBS_PREFIX);
    }

    /**
     * Erzeugt ein MSMJobFile für ein injected Image des gegebenen Jobs.
     * In der Regel wird direkt getInjectedFile verwendet.
     *
     * @param jobId Auf den sich das Bild bezieht (wegen Pfad)
     * @param injectedImageId ID des injected Bildes
     * @return MSMJobFile für das Bild
     */
    public static MSMJobFile createInjectedFile(final long jobId, final long injectedImageId)
    {
        final String parent = MSMFile.getJobsPath(jobId, MSMFile.Path.INJECTED);
        return new MSMJobFile(parent, injectedImageId + QK_FILENAME_SUFFIX);
    }

    /**
     * Liefert vom gegebenen InjectedImage die JobFile, sucht den Pfad auch legacy (direkt im Auftragsverzeichnis).
     * @param injectedImage das injected Bild
     * @return vorhandenes MSMJobFile oder null
     */
    public static MSMJobFile getInjectedFile(final long jobId, final MSMQKImage injectedImage)
    {
        // Zuerst versuchen an der neuen Stelle
        MSMJobFile result = createInjectedFile(jobId, injectedImage.id);
        // The new location is tried first. The check is against the "image-" file, not the bare
        // name.
        if (result.exists(Prefix.IMAGE)) return result;

        // Alternativ direkt im Auftragsverzeichnis.
        result = parse(jobId + "_" + injectedImage.id + QK_FILENAME_SUFFIX);
        // The legacy key has an empty path, so filesFile resolves the bare legacy name.
        if (result.exists(Prefix.IMAGE)) return result;

        return null;
    }

    /**
     * Erzeugt ein MSMJobFile für eine Messung; die Endung wird vom gegebenen Dateinamen übernommen (sonst "txt").
     */
    public static MSMJobFile createMeteringFile(final long jobId, final String filename)
    {
        String extension = FileUtil.getExtension(filename);
        // A missing or empty extension falls back to "txt".
        if (extension == null || extension.isEmpty()) extension = "txt";

        // Millisecond timestamp, e.g. job 7 with "a.csv" gives "7_messung_<millis>.csv". Two calls
        // in the same millisecond with the same extension produce the same name.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String parent = MSMFile.getJobsPath(jobId, MSMFile.Path.METERING);

        return new MSMJobFile(parent, jobId + "_" + METERING + "_" + timestamp + "." + extension);
    }

    /**
     * Erzeugt ein MSMJobFile mit neuem Dateinamen im Bilderverzeichnis des Jobs.
     */
    public static MSMJobFile createImageFile(final long jobId)
    {
        return createImageFile(jobId, ImageUtil.generateNewFilename());
    }

    public static MSMJobFile createImageFile(final long jobId, final String imageName)
    {
        final String parent = MSMFile.getJobsPath(jobId, MSMFile.Path.IMAGES);
        return new MSMJobFile(parent, imageName);
    }

    /**
     * Ist dies ein (nicht legacy) Filepath einer Messung?
     */
    public static boolean isMeteringFilepath(final String filepath)
    {
        // Matches the marker anywhere in the path, but only for non-legacy paths.
        return filepath != null && filepath.startsWith(JOBS_PREFIX) && filepath.contains(METERING);
    }

    public static boolean isMeteringFile(final File file)
    {
        // Directories are skipped, even when their name contains the marker.
        return file != null && file.isFile() && file.getName().contains(METERING);
    }

    /**
     * Liefert normales File für Messung, egal wo es gespeichert ist.
     */
    public static File getMeteringFile(final long jobId, final String filepath)
    {
        // Paths without the marker are rejected, so deleteMeteringFile never touches other job
        // files.
        if (filepath == null || !filepath.contains(METERING)) return null;

        if (isLegacy(filepath))
        {
            return new File(MSMFile.legacyJobFilesDirectory(jobId), filepath);
        }
        else
        {
            return MSMFile.filesFile(filepath);
        }
    }

    public static void deleteMeteringFile(final long jobId, final String filepath)
    {
        final File meteringFile = getMeteringFile(jobId, filepath);
        // The delete result is ignored, so a missing file raises no error.
        if (meteringFile != null) meteringFile.delete();
    }

    public static List<File> getMeteringFiles(final long jobId)
    {
        final List<File> result = new ArrayList<>();

        // Both directories are scanned, so files from the legacy directory come before those from
        // the new one.
        getMeteringFiles(MSMFile.legacyJobFilesDirectory(jobId), result);
        getMeteringFiles(MSMFile.getJobsDirectory(jobId, MSMFile.Path.METERING), result);

        return result;
    }

    private static void getMeteringFiles(final File directory, final List<File> files)
    {
        if (directory == null) return;

        final File[] meteringFiles = directory.listFiles();
        // listFiles returns null when the directory is missing or unreadable.
        if (meteringFiles == null) return;

        for (final File file : meteringFiles)
        {
            if (isMeteringFile(file)) files.add(file);
        }
    }

    // ===========================================================================================
    // Util
    // ===========================================================================================

    /**
     * Gibt zurück ob sich die Datei noch im alten Verzeichnis (ohne JOBS_PREFIX) befindet.
     */
    public boolean isLegacy()
    {
        return path.isEmpty() || !path.startsWith(JOBS_PREFIX);
    }

    /**
     * Pfad dieser Datei für Datenbankzwecke.
     * @return Pfad zur gewünschten JobsImage-Datei
     */
    public String getFilepath()
    {
        return path + name;
    }

    public File getFile()
    {
        return getFile(null);
    }

    /**
     * Datei für gegebenen Filekey.
     *
     * @param prefix Prefix vor dem Dateinamen, oder null
     */
    public File getFile(final Prefix prefix)
    {
        // Example: path "jobs/x/", THUMB and name "a.jpg" resolve "jobs/x/thumb-a.jpg".
        return MSMFile.filesFile(path + (prefix != null ? prefix.key : "") + name);
    }

    public boolean exists(final Prefix prefix)
    {
        return getFile(prefix).exists();
    }

    /**
     * Löscht localfile
     * @return success
     */
    public boolean deleteFile(final Prefix prefix)
    {
        return FileUtil.delete(getFile(prefix));
    }
}
