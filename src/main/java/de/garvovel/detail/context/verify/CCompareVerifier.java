/*
 * Evaluates one comparison operator on a single field of a CSource, the field named by the first
 * entry's id, against the values held by all entries. verify dispatches by operator to equality,
 * inclusion, numeric or presence checks. These read field contents through getString and
 * getNumber, which turn each field type into text or a number, and they handle select fields
 * through ISelect. build writes the verifier back in the JSON form CVerifierFactory reads, and
 * append collects every field id the check reads.
 */
package de.garvovel.detail.context.verify;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSource;
import de.garvovel.detail.context.field.CCalculation;
import de.garvovel.detail.context.field.CDate;
import de.garvovel.detail.context.field.CExtList;
import de.garvovel.detail.context.field.CGallery;
import de.garvovel.detail.context.field.CInfoText;
import de.garvovel.detail.context.field.CMultiselect;
import de.garvovel.detail.context.field.CSelect;
import de.garvovel.detail.context.field.CTable;
import de.garvovel.detail.context.field.CText;
import de.garvovel.detail.context.field.CTime;
import de.garvovel.detail.context.field.ISelect;
import de.garvovel.msm2.work.data.data.util.MSMSelectOption;

import java.util.List;

public class CCompareVerifier
implements CVerifier
{
    /**
     * Entry key that makes getString return a select option's id instead of its display string.
     */
    public static final String KEY_ID = "id";
    
    private final CCompare compare;
    private final List<CVerifierEntry> entries;
    
    private CCompareVerifier(CCompare compare, List<CVerifierEntry> entries)
    {
        this.compare = compare;
        this.entries = entries;
    }
    
    /**
     * Returns null for a missing operator or a null or empty list, so verify and build can rely on
     * entries.get(0) existing.
     */
    public static CCompareVerifier create(CCompare compare, List<CVerifierEntry> entries)
    {
        if (compare != null && entries != null && !entries.isEmpty())
        {
            return new CCompareVerifier(compare, entries);
        }
        return null;
    }

    @Override
    public boolean verify(CSource source)
    {
        // Only the first entry's id picks the field; the other entries only supply values, so all
        // of them are compared with this same field.
        CField field = source.getField(entries.get(0).id);
        if (field == null)
        {
            return false;
        }
        // EQUAL needs every entry to match and NOT_EQUAL needs every entry to miss; INCLUDES needs
        // any one entry to match, and NOT_INCLUDES is its negation.
        switch (compare)
        {
        case EQUAL:
            return verifyEqual(source, field, true);
            
        case NOT_EQUAL:
            return verifyEqual(source, field, false);
            
        case INCLUDES:
            return verifyIncludes(source, field, true);
            
        case NOT_INCLUDES:
            return verifyIncludes(source, field, false);
            
        case GREATER_THAN:
        case GREATER_THAN_OR_EQUAL:
        case LOWER_THAN:
        case LOWER_THAN_OR_EQUAL:
            return verifyNumbers(source, field);
            
        // NULL and NOT_NULL ignore entry values and test only whether the field has a value.
        case NULL:
            return !field.hasValue();
            
        case NOT_NULL:
            return field.hasValue();
            
        default:
            break;
        }
        return false;
    }

    @Override
    public void build(StringBuilder sb)
    {
        CVerifierEntry first = entries.get(0);
        // NULL and NOT_NULL write "$n" : "#id"; all other operators write "#id" : {"$gt" : ...},
        // with a bracketed, comma-separated list of entry texts when there is more than one entry.
        switch (compare)
        {
        case NULL:
        case NOT_NULL:
            sb.append('"');
            sb.append(compare.key);
            sb.append("\" : \"#");
            sb.append(first.id);
            sb.append('"');
            break;
        
        default:
            sb.append("\"#");
            sb.append(first.id);
            sb.append("\" : {\"");
            sb.append(compare.key);
            sb.append("\" : ");
            if (entries.size() == 1)
            {
                first.build(sb);
            }
            else
            {
                sb.append("[ ");
                for (int i=0; i<entries.size(); i++)
                {
                    if (i > 0)
                    {
                        sb.append(", ");
                    }
                    entries.get(i).build(sb);
                }
                sb.append(" ]");
            }
            sb.append('}');
            break;
        }
    }
    
    @Override
    public void append(List<String> ids)
    {
        // Adds each entry's own id and, for ID-typed values, the referenced field id too, both
        // through Util.addOnce.
        for (CVerifierEntry entry : entries)
        {
            Util.addOnce(ids, entry.id);
            if (entry.value.type() == CVerifierValue.Type.ID)
            {
                Util.addOnce(ids, entry.value.string());
            }
        }
    }
    
    /**
     * Every entry must satisfy the operator against the field's number; a field without a number,
     * a non-numeric entry, or an unresolved referenced field gives false. Example: field value 5
     * with GREATER_THAN and entries 3 and 7 passes 5 > 3, fails 5 > 7, and returns false.
     */
    private boolean verifyNumbers(CSource source, CField field)
    {
        Double d0 = getNumber(field);
        if (d0 == null)
        {
            return false;
        }
        for (CVerifierEntry entry : entries)
        {
            Double d1 = null;
            if (entry.value.type() == CVerifierValue.Type.ID)
            {
                d1 = getNumber(source.getField(entry.value.string()));
            }
            else if (entry.value.type() == CVerifierValue.Type.NUMBER)
            {
                d1 = entry.value.number();
            }
            if (d1 == null)
            {
                return false;
            }
            // A passing comparison continues to the next entry; a failing one breaks out of the
            // switch to the return false below.
            switch (compare)
            {
            case GREATER_THAN:
                if (d0 > d1)
                {
                    continue;
                }
                break;
                
            case GREATER_THAN_OR_EQUAL:
                if (d0 >= d1)
                {
                    continue;
                }
                break;
                
            case LOWER_THAN:
                if (d0 < d1)
                {
                    continue;
                }
                break;
                
            case LOWER_THAN_OR_EQUAL:
                if (d0 <= d1)
                {
                    continue;
                }
                break;
                
            default:
                break;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns expected as soon as one entry matches and !expected when none does; select fields
     * test their selection, other fields use the single-entry equality check.
     */
    private boolean verifyIncludes(CSource source, CField field, boolean expected)
    {
        if (field instanceof ISelect)
        {
            ISelect select = (ISelect)field;
            for (CVerifierEntry entry : entries)
            {
                if (verifyIncludes(source, select, entry))
                {
                    return expected;
                }
            }
        }
        else
        {
            for (CVerifierEntry entry : entries)
            {
                if (verifyEqual(source, field, entry))
                {
                    return expected;
                }
            }
        }
        return !expected;
    }
    
    /**
     * Tests one entry against the options chosen in a select field.
     */
    private boolean verifyIncludes(CSource source, ISelect select, CVerifierEntry entry)
    {
        CField other;
        switch (entry.value.type())
        {
        case ID:
            other = source.getField(entry.value.string());
            if (other != null)
            {
                // The referenced field's text, or its option id when entry.key is "id", is the
                // option looked up in this selection.
                String id = getString(other, entry.key);
                if (id != null)
                {
                    return select.isSelected(id);
                }
            }
            break;
            
        case NULL:
            // On a select, a NULL value is true when nothing is selected, as for other fields.
            return !select.hasSelection();
            
        // The number is cast to int, so a fraction is dropped: 2.9 tests isSelected(2).
        case NUMBER:
            return select.isSelected((int)entry.value.number());
            
        case STRING:
            return select.isSelected(entry.value.string());
            
        // With a key, the option's selected state must equal the boolean, so false requires that
        // option to be unselected; without a key the entry fails.
        case BOOL:
            if (entry.key != null)
                return select.isSelected(entry.key) == entry.value.bool();
            break;
            
        default:
            break;
        }
        return false;
    }

    /**
     * Every entry must give expected, which means all equal for EQUAL and none equal for
     * NOT_EQUAL; one entry going the other way returns false.
     */
    private boolean verifyEqual(CSource source, CField field, boolean expected)
    {
        for (CVerifierEntry entry : entries)
        {
            boolean isEqual;
            if (field instanceof ISelect)
            {
                isEqual = verifyIncludes(source, (ISelect)field, entry);
            }
            else
            {
                isEqual = verifyEqual(source, field, entry);
            }
            if (isEqual != expected)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Compares the field with one entry value; an unresolved reference, a field with no usable
     * content for the value's type, or an unknown type returns false.
     */
    private boolean verifyEqual(CSource source, CField field, CVerifierEntry entry)
    {
        CField other;
        switch (entry.value.type())
        {
        case ID:
            other = source.getField(entry.value.string());
            if (other != null)
            {
                boolean number;
                boolean string;
                // The referenced field's type picks the comparison: number and calculation by
                // number, edit text by number then by text, select and info text by text, and any
                // other type only by whether both fields have a value.
                switch (other.cType())
                {
                case NUMBER:
                case CALCULATION:
                    number = true;
                    string = false;
                    break;
                    
                case EDIT_TEXT:
                    number = true;
                    string = true;
                    break;
                    
                case SELECT:
                case INFO_TEXT:
                    number = false;
                    string = true;
                    break;
                    
                default:
                    return field.hasValue() == other.hasValue();
                }
                
                // When either side has no number, edit text falls through to the text comparison,
                // while number and calculation fields end in false.
                if (number)
                {
                    Double d0 = getNumber(field);
                    Double d1 = getNumber(other);
                    if (d0 != null && d1 != null)
                    {
                        // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0.
                        return d0.equals(d1);
                    }
                }
                if (string)
                {
                    // Both sides are read with the same entry key, so a key of "id" compares
                    // select option ids.
                    String s0 = getString(field, entry.key);
                    String s1 = getString(other, entry.key);
                    return s0 != null && s0.equals(s1);
                }
            }
            break;
            
        case NULL:
            return !field.hasValue();
            
        case NUMBER:
            Double number = getNumber(field);
            if (number != null)
            {
                return number.equals(entry.value.number());
            }
            break;
            
        case STRING:
            String string = getString(field, entry.key);
            if (string != null)
            {
                return Util.equals(string, entry.value.string());
            }
            break;
            
        // A boolean tests presence: true passes when the field has a value, false when it is
        // empty.
        case BOOL:
            return field.hasValue() == entry.value.bool();
            
        default:
            break;
        }
        return false;
    }
    
    /**
     * Maps a field to text by its type; a select gives its selected option's id or display string,
     * and a select with no selection or an unsupported type gives null.
     */
    private String getString(CField field, String key)
    {
        if (field != null)
        {
            CSelect select;
            switch (field.cType())
            {
            case EDIT_TEXT:
            case NUMBER:
                return ((CText)field).getValue();
                
            case CALCULATION:
                return ((CCalculation)field).getStringValue();
                
            case DATE:
                return ((CDate)field).getDisplayValue();
                
            case TIME:
                return ((CTime)field).getValue();
                
            case SELECT:
                select = (CSelect)field;
                MSMSelectOption option = select.getSelected();
                if (option != null)
                {
                    if (KEY_ID.equals(key))
                    {
                        return option.getID();
                    }
                    return option.getString();
                }
                break;
                
            case INFO_TEXT:
                return ((CInfoText)field).getText();
                
            default:
                break;
            }
        }
        return null;
    }
    
    /**
     * Maps a field to a number: text and calculation fields give their numeric value, extendable
     * list, gallery, table and multiselect give their element count (a table with 4 rows gives
     * 4.0), and other types give null.
     */
    private Double getNumber(CField field)
    {
        if (field != null)
        {
            switch (field.cType())
            {
            case EDIT_TEXT:
            case NUMBER:
                return ((CText)field).getDouble();
                
            case CALCULATION:
                return ((CCalculation)field).getValue();
                
            case EXTENDABLE_LIST:
                return (double)((CExtList)field).getCount();
                
            case GALLERY:
                return (double)((CGallery)field).getSize();
                
            case TABLE:
                return (double)((CTable)field).getRowCount();
                
            case MULTISELECT:
                return (double)((CMultiselect)field).getValueCount();
                
            default:
                break;
            }
        }
        return null;
    }
}
