/*
 * Test job that supplies mapper values and the injected demo-image JSON for the test scenario. The
 * constructor fills fixed job numbers, a consumption point ID and extras collected from every test
 * group in TStack. createInjectedImageJSON builds the job description with six numbered images and
 * can optionally render each one as a base64 bitmap.
 */
package de.garvovel.msm2.gui.detail.test;

import android.graphics.Color;
import android.view.Gravity;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;
import de.garvovel.msm2.util.image.ImageUtil;
import de.garvovel.msm2.work.data.util.MapperData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TJob extends ODMObject implements MapperData
{
	private JSONObject auftragsZusatz;
	private String nummer;
	private String nummerExtern;
	private long consumptionPointID;

	public TJob ()
	{
		// Null when a group fails to write its extras.
		auftragsZusatz = createExtras();
		nummer = "test_nummer_intern";
		nummerExtern = "test_nummer_extern";
		consumptionPointID = 42;
	}

	@Override
	public String[] getMapperValue (final String keyPath)
	{
		// Delegates to the inherited key-path lookup.
		return getKeyPathValue(keyPath);
	}

	/**
	 * Must not exceed the six entries of IMAGE_COLORS and IMAGE_ICONS, which are indexed by image
	 * position.
	 */
	public static final int INJECTED_IMAGES = 6;
	private static final int[] IMAGE_COLORS = new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.YELLOW};
	private static final IconID[] IMAGE_ICONS = new IconID[]{BaseIcon.CHEVRON_L, BaseIcon.SEARCH, BaseIcon.CAMERA, BaseIcon.CHEVRON_R, BaseIcon.CROSS, BaseIcon.QR_CODE};

	protected static JSONObject createInjectedImageJSON (final long jobID, final long projectID, final boolean create)
	{
		try
		{
			return new JSONObject()
				.put("id", jobID)
				.put("name", "Demo Szenario")
				.put("projekt", new JSONObject().put("id", projectID))
				.put("qkimages", createInjectedImages(create));
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	private static JSONArray createInjectedImages (final boolean create)
	{
		try
		{
			JSONArray array = new JSONArray();

			// Image ids and names run from 1 to INJECTED_IMAGES, so the first entry is id 1, "test
			// image 1".
			for (int i = 0; i < INJECTED_IMAGES; i++)
				array.put(new JSONObject().put("id", i + 1).put("name", "test image " + (i + 1)));

			if (create)
			{
				Painter painter = new Painter();

				for (int i = 0; i < array.length(); i++)
				{
					// Each image is a 512-pixel square filled with its colour and a white icon at
					// half scale in the centre; the bitmap is encoded to base64 before the painter
					// is recycled.
					painter.createCanvas(512);
					painter.color(IMAGE_COLORS[i]);
					painter.shape().rect(0, 0, 512, 512);
					painter.color(Color.WHITE);
					painter.gravity(Gravity.CENTER);
					painter.icon().scale(0.5f);
					painter.icon().id(IMAGE_ICONS[i]);
					painter.icon().draw(0, 0, 512, 512);

					String data = ImageUtil.encodeBase64(painter.bitmap());

					painter.recycle();

					array.getJSONObject(i).put("image", data);
				}
			}

			return array;
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	private static JSONObject createExtras ()
	{
		try
		{
			JSONObject extras = new JSONObject();

			// Each group writes its own keys into the shared object, in array order.
			for (TGroup group : TStack.INSTANCE.groups)
				group.applyExtras(extras);

			return extras;
		}
		catch (JSONException e)
        {
            Logger.error(TJob.class, e.getMessage());
            return null;
		}
	}
}
