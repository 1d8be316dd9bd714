/*
 * Checks that fonts, vector icons and JSON files load from the app's assets and render as
 * expected. Native graphics mode makes Robolectric measure and draw real pixels, so the tests
 * compare text widths, ink counts and single pixel colours. Small helpers do the shared work. draw
 * renders a laid-out view into a bitmap, and centre reads its middle pixel. all collects every
 * view of a type in a tree, and icon finds the IconView whose painter shows a given icon id.
 * Screens come from App.start and App.firstLogin; only the icon test needs the stub server.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.VectorIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.util.UIIcon;
import de.garvovel.feature.stash.data.StashStorage;
import de.garvovel.msm2.app.MSMLanguage;
import de.garvovel.msm2.gui.detail.test.groups.TInjection;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.widget.login.LanguageButton;
import de.garvovel.msm2.gui.widget.menu.MenuIcon;
import de.garvovel.msm2.work.data.MSMScenario;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import msm.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The fonts, icons and data files the code opens from the app's assets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetsTest {

    @Test
    public void fontsLoadFromAssets() {
        // Starting the app runs its set-up before the typefaces are asked for.
        App.start();
        Paint paint = new Paint();
        paint.setTextSize(40);
        // The console font is monospaced, the text fonts are not.
        paint.setTypeface(FID.CONSOLE.typeface());
        // With a monospaced font, four narrow and four wide letters measure the same within 0.01
        // px.
        assertEquals(paint.measureText("iiii"), paint.measureText("WWWW"), 0.01f);
        paint.setTypeface(FID.REGULAR.typeface());
        float regular = paint.measureText("WWWW");
        // In a proportional font "WWWW" must be more than twice as wide as "iiii".
        assertTrue(regular > 2 * paint.measureText("iiii"));
        // The medium font is the heavier one.
        assertTrue(ink(FID.MEDIUM.typeface()) > ink(FID.REGULAR.typeface()) * 1.1);
    }

    /** How many pixels a word covers in the given typeface. */
    private static int ink(Typeface typeface) {
        // Dark pixels are counted on a 400×100 bitmap with 60 px text drawn at baseline 70, so the
        // word fits inside it.
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(60);
        Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText("Auftrag", 10, 70, paint);
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only pixels above half opacity count, so faint anti-aliased edges add little and
                // the count follows stroke weight.
                count += Color.alpha(bitmap.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void iconsShowOnTheLoginScreenAndInTheMenu() throws Exception {
        StubServer server = StubServer.start(0, Path.of("stubs/server/data.json"));
        try {
            View login = App.start().getWindow().getDecorView();
            List<LanguageButton> languages = all(login, LanguageButton.class);
            // There is exactly one button per language, two in all.
            assertEquals(2, languages.size());
            for (LanguageButton button : languages) {
                // At full strength while selected (the other language is drawn faded).
                button.setSelected(true);
                // Each language has its own expected colour at the button's centre; the expected
                // values are compared as hex strings so a failure shows both readably.
                int flag = button.language == MSMLanguage.DE ? 0xFFDD0000 : 0xFF012169;
                assertEquals(button.language.name(), Integer.toHexString(flag), Integer.toHexString(centre(draw(button))));
            }
            // The login logo: an accent disc in a white ring.
            Bitmap logo = draw(icon(login, MenuIcon.HERWIG_ACCENT));
            assertEquals("ff389a9a", Integer.toHexString(centre(logo)));
            // The middle row is scanned for any fully opaque white pixel; one is enough to show
            // the ring was drawn.
            boolean ring = false;
            for (int x = 0; x < logo.getWidth(); x++) {
                ring |= logo.getPixel(x, logo.getHeight() / 2) == 0xFFFFFFFF;
            }
            assertTrue("no white ring", ring);

            // firstLogin starts the app again and logs in with the stub server's test account,
            // ending on the menu.
            Activity menu = App.firstLogin(server.url());
            // The menu logo: the white disc, tinted by the icon colour of the menu (the painter multiplies).
            assertEquals(Integer.toHexString(RES.MENU_TEXT.color()),
                    Integer.toHexString(centre(draw(icon(menu.getWindow().getDecorView(), MenuIcon.HERWIG)))));
        } finally {
            server.stop();
        }
    }

    @Test
    public void everyAssetTheCodeNamesLoads() throws Exception {
        App.start();
        // Each icon must be a VectorIcon whose SVG loads; an icon of another class fails the cast
        // here.
        for (IconID icon : new IconID[]{MenuIcon.HERWIG, MenuIcon.HERWIG_ACCENT, MSMLanguage.DE.icon, MSMLanguage.EN.icon,
                StashStorage.MAIN.icon, StashStorage.BUFFER.icon}) {
            assertNotNull(((VectorIcon) icon).getSVG());
        }
        // The phone icon of dial fields: green from svg/phone.svg, magenta when the file is missing.
        Painter painter = new Painter();
        // A 64 px canvas with the icon drawn over all of it puts the icon's body under the centre
        // pixel.
        painter.createCanvas(64);
        painter.icon().id(UIIcon.PHONE);
        painter.icon().size(64);
        painter.icon().draw(0, 0, 64, 64);
        assertEquals("ff43a047", Integer.toHexString(centre(painter.bitmap())));

        // The data files, read as their readers read them. Nothing in the app reaches either reader.
        JSONObject signatures = new TInjection().getGroup();
        assertNotNull(signatures);
        // The signature group's first section must begin with a field of type "signature".
        assertEquals("signature", signatures.getJSONArray("sections").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getString("type"));
        JSONObject test = Util.loadJSONFromAssets("test.json");
        assertNotNull(test);
        // The scenario is built from the same JSON shape the app gets, with the asset's content
        // under "szenarioDaten".
        MSMScenario scenario = new MSMScenario(new JSONObject().put("id", 1L).put("name", "Injected Test Scenario").put("szenarioDaten", test));
        assertEquals("Info", scenario.data.groups[0].sections[0].fields[0].getName());
    }

    private static int centre(Bitmap bitmap) {
        // For odd sizes integer division picks the pixel just left of and above the true middle,
        // for example 33, 33 for 67×67.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap draw(View view) {
        // A view of zero width or height cannot be drawn into a bitmap, so an unlaid view fails
        // here with a clear message.
        assertTrue("not laid out", view.getWidth() > 0 && view.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The icon view under root that shows the given icon. */
    private static IconView icon(View root, IconID id) throws Exception {
        // The painter field is private, so it is opened by reflection to read which icon each view
        // shows.
        Field painter = IconView.class.getDeclaredField("painter");
        painter.setAccessible(true);
        for (IconView view : all(root, IconView.class)) {
            // The ids are compared by identity, so the constant passed in must be the very object
            // the view holds.
            if (((Painter) painter.get(view)).icon().id() == id) {
                return view;
            }
        }
        throw new AssertionError("no icon view shows " + id);
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Unlike App.findOrNull, this walks into hidden views too and keeps every match in
        // depth-first order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
