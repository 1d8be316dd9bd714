/*
 * One operand of a comparison: the id of the field it refers to, an optional key, and a typed
 * CVerifierValue. Entries are built by CVerifierFactory and read by CCompareVerifier, and build
 * writes one back as JSON.
 */
package de.garvovel.detail.context.verify;

public class CVerifierEntry
{
    public final String key;
    
    public final String id;
    
    public final CVerifierValue value;
    
    public CVerifierEntry(String id)
    {
        this(id, null, CVerifierValue.NULL);
    }
    
    public CVerifierEntry(String id, String key, String value)
    {
        this(id, key, CVerifierValue.get(value));
    }
    
    public CVerifierEntry(String id, String key, double value)
    {
        this(id, key, CVerifierValue.get(value));
    }
    
    public CVerifierEntry(String id, String key, boolean value)
    {
        this(id, key, CVerifierValue.get(value));
    }
    
    private CVerifierEntry(String id, String key, CVerifierValue value)
    {
        this.key = key;
        this.value = value;
        
        // A leading '#' marks a field reference in JSON and is stripped, so "#age" is stored as
        // "age"; any other id is kept as given.
        if (id != null && id.startsWith("#"))
        {
            this.id = id.substring(1);
        }
        else
        {
            this.id = id;
        }
    }
    
    /**
     * Without a key only the value is written; with a key and the NULL value only the quoted key;
     * otherwise a { "key" : value } object.
     */
    public void build(StringBuilder sb)
    {
        if (key == null)
        {
            value.build(sb);
        }
        else if (value == CVerifierValue.NULL)
        {
            sb.append('"');
            sb.append(key);
            sb.append('"');
        }
        else
        {
            sb.append("{ ");
            sb.append('"');
            sb.append(key);
            sb.append('"');
            sb.append(" : ");
            value.build(sb);
            sb.append(" }");
        }
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        if (key != null)
        {
            sb.append("KEY: [");
            sb.append(key);
            sb.append("] ");
        }
        sb.append(value.description());
        return sb.toString();
    }
}
