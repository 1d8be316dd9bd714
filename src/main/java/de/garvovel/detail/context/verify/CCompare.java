/*
 * Names the comparison operators of a verifier and maps each to the JSON key that CVerifierFactory
 * reads and CCompareVerifier writes back out.
 */
package de.garvovel.detail.context.verify;

public enum CCompare
{
    EQUAL("$eq"),
    
    NOT_EQUAL("$ne"),
    
    NULL("$n"),
    
    NOT_NULL("$nn"),
    
    GREATER_THAN("$gt"),
    
    GREATER_THAN_OR_EQUAL("$gte"),
    
    LOWER_THAN("$lt"),
    
    LOWER_THAN_OR_EQUAL("$lte"),
    
    INCLUDES("$in"),
    
    NOT_INCLUDES("$nin");
    
    public final String key;
    
    private CCompare(String key)
    {
        this.key = key;
    }
    
    /**
     * Returns the constant whose key equals the input exactly, so "$in" never matches "$n"; null,
     * "$" alone, or text not starting with '$' gives null.
     */
    public static CCompare parse(String key)
    {
        if (key != null && key.length() > 1 && key.charAt(0) == '$')
        {
            for (CCompare compare : CCompare.values())
            {
                if (key.equals(compare.key))
                {
                    return compare;
                }
            }
        }
        return null;
    }
}
