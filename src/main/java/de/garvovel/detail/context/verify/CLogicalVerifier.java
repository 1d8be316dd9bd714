/*
 * Combines child verifiers under one CLogic operator, forming the inner nodes of the tree
 * CVerifierFactory builds. verify evaluates children in list order and stops at the first result
 * that settles the outcome, so later children may not run. build wraps each child's JSON in braces
 * inside an array, and append forwards id collection to every child.
 */
package de.garvovel.detail.context.verify;

import de.garvovel.detail.context.CSource;

import java.util.List;

public class CLogicalVerifier
implements CVerifier
{
    private final CLogic logic;
    
    private final List<CVerifier> list;
    
    private CLogicalVerifier(CLogic logic, List<CVerifier> list)
    {
        this.logic = logic;
        this.list = list;
    }
    
    /**
     * Returns null for a missing operator or a null or empty list, so every instance has at least
     * one child.
     */
    public static CLogicalVerifier create(CLogic logic, List<CVerifier> list)
    {
        if (logic != null && list != null && !list.isEmpty())
        {
            return new CLogicalVerifier(logic, list);
        }
        return null;
    }
    
    @Override
    public boolean verify(CSource source)
    {
        switch (logic)
        {
        case OR:
            return verifyOR(source);

        case NOR:
            return !verifyOR(source);
            
        case AND:
            return verifyAND(source);
            
        case NAND:
            return !verifyAND(source);
            
        // True only when no child passes, which gives the same result as NOR.
        case NOT:
            return verifyNOT(source);
            
        default:
            break;
        }
        return false;
    }

    /**
     * With AND and two children the output is "$and" : [{ A },{ B }], where A and B are the
     * children's own text.
     */
    @Override
    public void build(StringBuilder sb)
    {
        sb.append('"');
        sb.append(logic.key);
        sb.append("\" : [");
        if (list != null)
        {
            for (int i=0; i<list.size(); i++)
            {
                if (i > 0)
                {
                    sb.append(",");
                }
                sb.append("{ ");
                list.get(i).build(sb);
                sb.append(" }");
            }
        }
        sb.append("]");
    }
    
    @Override
    public void append(List<String> ids)
    {
        for (CVerifier verifier : list)
        {
            verifier.append(ids);            
        }
    }
    
    private boolean verifyOR(CSource source)
    {
        for (CVerifier verifier : list)
        {
            if (verifier.verify(source))
            {
                return true;
            }
        }
        return false;
    }
    
    private boolean verifyAND(CSource source)
    {
        for (CVerifier verifier : list)
        {
            if (!verifier.verify(source))
            {
                return false;
            }
        }
        return true;
    }
    
    private boolean verifyNOT(CSource source)
    {
        for (CVerifier verifier : list)
        {
            if (verifier.verify(source))
            {
                return false;
            }
        }
        return true;
    }
}
