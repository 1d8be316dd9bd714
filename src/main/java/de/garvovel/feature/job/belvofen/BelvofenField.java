package de.garvovel.feature.job.belvofen;

import android.graphics.Bitmap;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMKeys;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIGroup;
import de.garvovel.detail.ui.UIType;
import de.garvovel.detail.ui.field.UIText;
import de.garvovel.feature.app.barcode.BarcodeFormatX;

import io.belvofen.sdk.barcodeleser.BarcodeFormat;

import java.util.List;

public class BelvofenField implements MSMKeys.DMapper.Belvofen
{
    public static final int NO_INDEX = -1;

    public final String             id;
    public final Type               type;
    public final int                index;
    public final List<BarcodeFormat> formats;

    private BelvofenField(Type type, String id, int index, List<BarcodeFormat> formats)
    {
        this.id     = id;
        this.type   = type;
        this.index  = index;
        this.formats = formats;
    }

    public boolean matchesBarcodeFormat(BarcodeFormat barcodeFormat)
    {
        // Only BARCODE fields ever match, and never for a null format. A null or empty format list
        // accepts any format.
        return type == Type.BARCODE && barcodeFormat != null && (formats == null || formats.isEmpty() || formats.contains(barcodeFormat));
    }

    /**
     * Returns null when the mapper is null or unknown, or when the field kind does not suit the
     * mapper.
     */
    public static BelvofenField create(UIField field)
    {
        BelvofenField result = null;

        String mapper = field.mapper();

        if(mapper != null)
        {
            // This is a prefix match, so a mapper such as "belvofen.barcode[2]" lands here and
            // parseIndex reads its index. The gallery mapper further down must match exactly.
            if(mapper.startsWith("belvofen.barcode") && field instanceof UIText)
            {
                result = new BelvofenField(Type.BARCODE, field.id(), parseIndex(mapper), BarcodeFormatX.parseBelvofenFormats(field.sourceFlags()));
            }
            else if(mapper.startsWith("belvofen.reading") && field instanceof UIText)
            {
                result = new BelvofenField(Type.READING, field.id(), parseIndex(mapper), null);
            }
            else if(mapper.equals("belvofen.gallery") && field.type() == UIType.GALLERY_LIST)
            {
                result = new BelvofenField(Type.GALLERY, field.id(), NO_INDEX, null);
            }
        }

        return result;
    }

    /*
    * Finds a photo gallery field in the given ui group and generates a belvofen field
    * */
    public static BelvofenField getGalleryField(UIGroup group)
    {
        BelvofenField result = null;

        // Only the first gallery field with the gallery mapper is used.
        for(UIField field : group.fields)
        {
            if(field.type() == UIType.GALLERY_LIST)
            {
                String mapper = field.mapper();

                if(mapper != null && mapper.equals("belvofen.gallery"))
                {
                    result = new BelvofenField(Type.GALLERY, field.id(), NO_INDEX, null);
                    break;
                }
            }
        }

        return result;
    }

    private static int parseIndex(String mapper)
    {
        int index = NO_INDEX;

        if(mapper.contains("["))
        {
            int iStart = mapper.indexOf('[');
            int iEnd   = mapper.indexOf(']');

            // At least one character must lie between the brackets. "[]", or a ']' before the '[',
            // keeps NO_INDEX. For example "belvofen.reading[3]" passes "3" to Util.toInt, with
            // NO_INDEX as its default.
            if(iStart < iEnd - 1)
            {
                index = Util.toInt(mapper.substring(iStart + 1, iEnd), NO_INDEX);
            }
        }

        return index;
    }

    public Bitmap   bitmap;
    public String   value;

    public enum Type
    {
        BARCODE, READING, GALLERY
    }
}
