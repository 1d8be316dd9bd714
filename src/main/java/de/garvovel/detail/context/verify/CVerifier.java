/*
 * Common contract of the verifier tree: evaluate against a CSource, write JSON text, collect
 * referenced field ids.
 */
package de.garvovel.detail.context.verify;

import de.garvovel.detail.context.CSource;

import java.util.List;

public interface CVerifier
{
    public boolean verify(CSource source);
    
    public void build(StringBuilder sb);
    
    public void append(List<String> ids);
}
