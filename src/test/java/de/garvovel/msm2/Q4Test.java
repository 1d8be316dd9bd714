/*
 * Runs a meter read end to end with the Q4 module. A registered package carries the module's name,
 * and the nested Storage provider serves a real folder in external storage under the documents
 * authority. After the user confirms and the folder picker is answered with that folder's tree
 * URI, the form writes its request file through the provider and starts the module. The test then
 * writes the module's raw file itself, reports success, and checks the parsed values and the
 * single persisted grant. A second read with the activity recreated checks that the wait dialog
 * shows again and is closed by the module's answer.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;

import de.garvovel.base.gui.widget.dialog.DialogAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Reading an electricity meter through the Q4 module app: the user grants the app its Q4 data folder, the app writes
 * its request file, starts the module, and the values of the module's raw file land in the form; the wait it shows
 * meanwhile outlasts a turn of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Q4Test {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void meterValuesFromTheQ4ModuleLandInTheForm() throws Exception {
        // The provider has to be registered before the form runs, so the tree URI later handed
        // back resolves to it; the returned folder is where the request and raw files lie.
        File folder = Storage.install("Q4Data_Files");
        PackageInfo module = new PackageInfo();
        module.packageName = "device.Q4modul";
        // Registering a package under the module's name lets the package manager report the module
        // as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(module);
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        View page = DeviceInputTest.page(form, "Q4-Modul");
        App.click(page, "Zähler auslesen");

        // Confirming this dialog leads to the system folder picker, whose intent is taken next.
        App.click(App.dialog(), App.string(DialogAction.CONTINUE.text));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Answers the picker with the tree of the same folder that install() created, so the app's
        // file access goes through Storage.
        App.comeBack(picker, Activity.RESULT_OK, new Intent().setData(Storage.tree("Q4Data_Files")));

        Intent q4 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("device.Q4modul.StartModul", q4.getComponent().getClassName());
        // The request file must already exist when the module's start intent is seen, so it is
        // read right away.
        String request = Files.readString(new File(folder, "Q4DATA.TMP").toPath());
        assertTrue(request, request.contains("MeterID=A,D,,1SAG2019110251,\"\"\nLastChanges=A,U,,,\"\"\nMeterType=A,D,,?,\"\""));
        String raw = "/SAG519110251\n0-1:0.0.0*255(1SAG2019110251)\n1-0:1.8.0*255(305.5355*kWh)\n1-0:2.8.0*255(0.0292*kWh)\n";
        // The raw file is written into the folder before the module's result is reported, because
        // the form reads it on return.
        Files.writeString(new File(folder, "Q4DATA.RAW").toPath(), raw);
        App.comeBack(q4, Activity.RESULT_OK, null);

        assertEquals("305.5355", DeviceInputTest.value(page, "Zählerstand"));
        assertEquals("kWh", DeviceInputTest.value(page, "Einheit"));
        assertEquals("1SAG2019110251", DeviceInputTest.value(page, "Gelesene Nummer"));
        // The raw field keeps the whole file with only its trailing newline dropped.
        assertEquals(raw.trim(), DeviceInputTest.value(page, "Rohdaten"));
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().getPersistedUriPermissions().size());

        // Turned while the module runs, the form shows the wait again, and the module's answer closes it.
        App.click(page, "Zähler auslesen");
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Recreating the activity plays a screen turn while the module still runs.
        App.controller().recreate();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing() && App.texts(wait.getWindow().getDecorView()).contains(App.string(R.string.q4_progress)));
        App.comeBack(again, Activity.RESULT_OK, null);
        // The dialog that was shown after the recreation is the one the module's answer closes.
        assertFalse(wait.isShowing());
    }

    /**
     * The shared storage as the system's documents provider serves it to apps through the storage access framework:
     * the tree of a folder the user picked, its files listed, read, written, created and deleted by document id
     * ("primary:" and the path under the external storage), answering the document URIs as the resolver hands them on.
     */
    public static final class Storage extends ContentProvider {
        /**
         * URIs built for this authority are routed to this provider once it is registered.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";
        /**
         * Gives the column set used when a query passes no projection; row() looks up requested
         * columns by their position in this array.
         */
        private static final String[] COLUMNS = {DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_LAST_MODIFIED, DocumentsContract.Document.COLUMN_FLAGS,
                DocumentsContract.Document.COLUMN_SIZE};

        /** Registers the provider and makes the folder (path under the external storage); returns it. */
        static File install(String path) {
            ProviderInfo info = new ProviderInfo();
            info.authority = AUTHORITY;
            info.exported = true;
            info.grantUriPermissions = true;
            Robolectric.buildContentProvider(Storage.class).create(info);
            File folder = new File(Environment.getExternalStorageDirectory(), path);
            folder.mkdirs();
            return folder;
        }

        /** The tree the picker returns for the folder. */
        static Uri tree(String path) {
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + path);
        }

        /**
         * A tree URI has two path segments, the tree marker and its id, so index 1 is used. A
         * document URI has four or more segments, with the document id at index 3, so
         * …/tree/primary:A/document/primary:A/x maps to A/x under external storage.
         */
        private static File file(Uri uri) {
            // tree/<tree id>[/document/<document id>[/children]]
            String id = uri.getPathSegments().get(uri.getPathSegments().size() > 2 ? 3 : 1);
            return new File(Environment.getExternalStorageDirectory(), id.substring("primary:".length()));
        }

        /**
         * Inverse of file(): the file's path relative to external storage behind "primary:", so
         * Q4Data_Files/Q4DATA.TMP becomes primary:Q4Data_Files/Q4DATA.TMP.
         */
        private static String id(File file) {
            return "primary:" + Environment.getExternalStorageDirectory().toPath().relativize(file.toPath());
        }

        private static void row(MatrixCursor cursor, File file) {
            // Every entry is marked writable and deletable, and folders also allow creating
            // children.
            int flags = DocumentsContract.Document.FLAG_SUPPORTS_WRITE | DocumentsContract.Document.FLAG_SUPPORTS_DELETE
                    | (file.isDirectory() ? DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE : 0);
            List<Object> all = List.of(id(file), file.getName(), type(file), file.lastModified(), flags, file.length());
            // The row follows the cursor's own column order; a requested column missing from
            // COLUMNS gives index -1, and get() then throws.
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = all.get(List.of(COLUMNS).indexOf(cursor.getColumnName(i)));
            }
            cursor.addRow(row);
        }

        /**
         * Files report a generic binary type whatever their name.
         */
        private static String type(File file) {
            return file.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
            // A URI ending in "children" lists the folder's entries; any other URI describes the
            // single document, or gives an empty cursor when the file is missing.
            if ("children".equals(uri.getLastPathSegment())) {
                File[] files = file(uri).listFiles();
                // listFiles returns null for a non-folder or on an I/O error, and that case falls
                // back to no rows.
                for (File file : files != null ? files : new File[0]) {
                    row(cursor, file);
                }
            } else if (file(uri).exists()) {
                row(cursor, file(uri));
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A mode such as "r" or "w" is parsed into open flags; opening a missing file for
            // reading throws FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            Bundle out = new Bundle();
            if (method.equals("android:createDocument")) {
                File file = new File(file(uri), extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    // call() cannot throw IOException, so a failed create surfaces as an unchecked
                    // exception.
                    throw new IllegalStateException(e);
                }
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, id(file)));
            } else if (method.equals("android:deleteDocument")) {
                file(uri).delete();
            }
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return type(file(uri));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row operations are not part of the document calls handled here, so each of them
            // throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }
}
