/*
 * Names the logical operators that combine verifiers and maps each to its JSON key.
 */
package de.garvovel.detail.context.verify;

public enum CLogic
{
    OR("$or"),
    
    NOR("$nor"),
    
    NOT("$not"),
    
    AND("$and"),
    
    NAND("$nand");
    
    public final String key;
    
    private CLogic(String key)
    {
        this.key = key;
    }
    
    /**
     * Same lookup as CCompare.parse: exact key match after a '$' prefix check, else null.
     */
    public static CLogic parse(String key)
    {
        if (key != null && key.length() > 1 && key.charAt(0) == '$')
        {
            for (CLogic logic : CLogic.values())
            {
                if (key.equals(logic.key))
                {
                    return logic;
                }
            }
        }
        return null;
    }
}
