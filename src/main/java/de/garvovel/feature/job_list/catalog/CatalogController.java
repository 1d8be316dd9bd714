package de.garvovel.feature.job_list.catalog;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.dialog.MSMAlert;

/**
 * Steuerklasse für die Ausstattungs-Recherche.
 */
public class CatalogController {
    /**
     * Öffnet die Ausstattungsrecherche ohne Ergebnis-Dialog
     */
    public static void show() {
        // Without a listener, a found device cannot be applied to a form.
        show(null, false, false);
    }

    /**
     * Öffnet den Ausstattungs-Dialog
     *
     * @param listener Verweis auf die Klasse, die das Ergebnis übernimmt
     * @param gasMode  Modus der Filteransicht
     * @param gasLock  Sperre des Modus in der Filteransicht
     */
    public static void show(final CatalogDialog.Listener listener, final boolean gasMode,
                            final boolean gasLock) {
        final CatalogDialog dialog = showCatalogDialog(listener);

        // The dialog is null when no MSMActivity is active.
        if (dialog != null) {
            dialog.setup(gasMode, gasLock);
        }
    }

    /**
     * Öffnet den Katalog-Dialog und zeigt die angegebene Ausstattung
     *
     * @param item Verweis auf das anzuzeigende Element
     * @param type        Typ: normale Ansicht oder Stammdaten
     */
    public static void show(final CatalogItem item, final CatalogEvent.Type type) {
        if (item != null) {
            final CatalogDialog dialog = showCatalogDialog(null);

            if (dialog != null) {
                dialog.showDevice(item, type);
            }
        }
    }

    /**
     * Schließt den Katalog-Dialog
     */
    public static void dismiss() {
        dismiss(false);
    }

    /**
     * Schließt den Katalog-Dialog
     *
     * @param validate Wenn <code>true</code> wird zuvor geprüft ob temporäre
     *                 Katalogbilder vorhanden sind und bei Bedarf eine Nachfrage
     *                 angezeigt
     */
    public static void dismiss(final boolean validate) {
        // With validate and pending images the user is asked first; confirming clears the images
        // and closes without asking again, declining leaves the dialog open.
        if (validate && !CatalogContext.INSTANCE.images.isEmpty()) {
            MSMAlert.showRequest(R.string.title_attention, R.string.catalog_image_request, (dialog, response) -> {
                if (response.confirm) {
                    CatalogContext.INSTANCE.clearImages();
                    dismiss(false);
                }
            });
        } else {
            final CatalogDialog dialog = getDialog(Controller.getActivity());

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Startet eine Katalog-Suche.
     *
     * @param dialog   Verweis auf den Katalog-Dialog
     * @param barcode  Geräte-Code
     * @param category übergeordnete Kategorie
     * @param query    Suche
     */
    public static void startSearch(final CatalogDialog dialog, final String barcode,
                                   final String category, final String query) {
        // At least one criterion is needed; otherwise no search runs and no progress view appears.
        if (Util.valid(barcode) || Util.valid(category) || Util.valid(query)) {
            // -1 when opened without a listener; with one, the current project limits the search.
            long projectId = -1;

            if (dialog.getListener() != null) {
                projectId = UIUtil.getProjectID();
            }
            // Progress is shown before the request so setupDevices can replace it.
            dialog.onShowProgress();

            CatalogHandle.search(projectId, barcode, category, query, handle -> SyncHandler.ui(() -> {
                // Results are dropped if the dialog was closed meanwhile.
                if (dialog.isShowing()) {
                    dialog.setupDevices(((CatalogHandle) handle).getItems());
                }
            }));
        }
    }

    /**
     * Erzeugt ein Foto
     *
     * @param mock <code>true</code>: Test-Modus durch entwickler
     */
    public static void takePicture(final boolean mock) {
        final CatalogDialog dialog = getDialog(Controller.getActivity());

        if (dialog != null && dialog.isShowing()) {
            if (mock) {
                // The timestamp is taken before the camera starts and later names the saved image
                // files.
                final long now = System.currentTimeMillis();
                Controller.requestResult(MSMActivityType.TEST_CAMERA, (activity, response) -> { if (response.isSuccessful()) onImageResult(activity, now); });
            } else {
                // The camera permission is requested before capturing.
                Controller.performRestrictedTask("android.permission.CAMERA", () -> {
                    final long now = System.currentTimeMillis();
                    Controller.requestImage((activity, response) -> onImageResult(activity, now));
                });
            }
        }
    }

    /**
     * Wird von {@link #takePicture(boolean)} aufgerufen, wenn ein Bild erzeugt wurde
     *
     * @param activity  Verweis auf die Hauptaktivität
     * @param timestamp Zeit wann das Bild entstand
     */
    private static void onImageResult(final BaseActivity activity, final long timestamp) {
        final CatalogDialog dialog = getDialog(activity);

        // If the dialog was closed while the camera was open, the image is not saved.
        if (dialog != null && dialog.isShowing()) {
            CatalogContext.INSTANCE.saveImage(timestamp);
            dialog.updateGallery();
        }
    }

    /**
     * Nimmt den Verweis auf den Ausstattungs-Dialog aus der angegebenen Aktivität
     * entgegen.
     *
     * @param activity Verweis auf die Klasse
     * @return Verweis auf den Dialog
     */
    private static CatalogDialog getDialog(final BaseActivity activity) {
        // Any other activity type yields null.
        if (activity instanceof MSMActivity) {
            return ((MSMActivity) activity).getCatalogDialog();
        }
        return null;
    }

    /**
     * Öffnet einen Dialog mit den Gerätedaten
     *
     * @param listener Verweis auf die Klasse, die etwaige Daten übernimmt
     * @return Verweis auf den Dialog
     */
    private static CatalogDialog showCatalogDialog(final CatalogDialog.Listener listener) {
        final MSMActivity activity = Controller.getActivity(MSMActivity.class);

        if (activity != null) {
            return activity.showCatalogDialog(listener);
        }
        return null;
    }
}
