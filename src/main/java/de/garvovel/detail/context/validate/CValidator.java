/*
 * Shared contract for comparison and logic nodes: verify gives pass or fail for a value within a
 * source, debug logs that evaluation, and append adds the referenced data ids to a list.
 */
package de.garvovel.detail.context.validate;

import de.garvovel.detail.context.CSource;

import java.util.List;

public interface CValidator {
	
	public boolean verify(CSource source, Object value);
	
	public void debug(CSource source, Object value);
	
	public void append(List<String> references);
}
