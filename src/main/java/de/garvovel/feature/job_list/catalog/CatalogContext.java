package de.garvovel.feature.job_list.catalog;

import de.garvovel.msm2.util.file.MSMFile;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.util.file.PhoneImage;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.MSMScenarioUtil;
import de.garvovel.msm2.work.data.data.MSMGalleryData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Service zum temporären Sammeln von Bildern für die spätere Eintragung in die
 * aktuelle Auftragsmaske.
 */
public final class CatalogContext {
    private static final String FINAL_IMAGE_SUFFIX = "_Bestandsfoto_";

    /**
     * Single shared instance; images persist across dialog openings until cleared or copied into a
     * gallery.
     */
    public static final CatalogContext INSTANCE = new CatalogContext();

    public final List<PhoneImage> images = new ArrayList<>();

    /**
     * Löscht alle gespeicherten Bild-Dateien
     */
    public void clearImages() {
        // Thumbnails are recycled and files deleted before the list is emptied; temporary files
        // are cleaned up even when the list is empty.
        if (!this.images.isEmpty()) {
            for (final PhoneImage item : this.images) {
                item.recycleThumbnail();
                item.deleteFiles();
            }
            this.images.clear();
        }
        MSMFile.cleanupTemporaryFiles();
    }

    /**
     * Speichert temporär einen Bild-Datensatz.
     *
     * @param timestamp Zeit wann das Bild entstand
     */
    public void saveImage(final long timestamp) {
        // File names derive from the timestamp alone, so two captures in the same millisecond
        // share names.
        final File root = MSMFile.internalDirectory();
        final PhoneImage image = PhoneImage.fromCapture(
                new File(root, MSMJobFile.Prefix.IMAGE.key + timestamp + ".jpg"),
                new File(root, MSMJobFile.Prefix.THUMB.key + timestamp + ".jpg"), timestamp, false);

        // A failed capture is not added.
        if (image != null) {
            this.images.add(image);
        }
    }

    /**
     * Lässt die temporären Bild-Dateien in den aktuellen Bild-Block einkopieren.
     *
     * @param scenario Auftragsmaske
     * @param orderID  ID des Auftrag, zwinged für die generierten Namen
     */
    public void setupDeviceGallery(final MSMScenarioData scenario, final long orderID) {
        if (!this.images.isEmpty()) {
            final MSMField field = MSMScenarioUtil.findGasDeviceGallery(scenario);

            // Without a gas device gallery the images are still discarded by clearImages.
            if (field != null) {
                for (int i = 0; i < images.size(); i++) {
                    insertImage(field.getGalleryData(), this.images.get(i), orderID, i);
                }
            }
            clearImages();
        }
    }

    /**
     * Fügt ein temporäres Bild in die angegebene Galerie hinzu.
     *
     * @param gallerData Verweis auf die Galerie
     * @param item       Verweis auf das temporäre Bild
     * @param orderID    ID des Auftrag, zwinged für die generierten Namen
     * @param index      Index beginnend bei 0
     */
    private static void insertImage(final MSMGalleryData gallerData, final PhoneImage item,
                                    final long orderID, final int index) {
        // Numbering starts at 1: order 42, timestamp 1000, index 0 gives
        // "42_1000_Bestandsfoto_1.jpg".
        final String suffix = FINAL_IMAGE_SUFFIX + (index + 1);
        final MSMJobFile file = MSMJobFile.createImageFile(orderID, orderID + "_" + item.timestamp + suffix + ".jpg");
        String title = gallerData.generateName(suffix);

        // Inserted only if both image and thumbnail were copied.
        if (item.copy(file.getFile(MSMJobFile.Prefix.IMAGE), file.getFile(MSMJobFile.Prefix.THUMB))) {
            gallerData.insert(file, title, null);
        }
    }
}
