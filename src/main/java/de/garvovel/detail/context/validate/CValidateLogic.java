/*
 * Combines child validators under one CLogic operator. The and and or helpers stop at the first
 * result that decides the outcome. NOT is handled exactly like NOR, so a NOT over several children
 * passes only when none of them pass. debug, append and toString all recurse into the children.
 */
package de.garvovel.detail.context.validate;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.context.CSource;
import de.garvovel.detail.context.verify.CLogic;

import java.util.List;

public class CValidateLogic implements CValidator {
	
	private final CLogic operator;
	private final List<CValidator> validators;
	
	public CValidateLogic(final CLogic operator, final List<CValidator> validators) {
		this.operator = operator;
		this.validators = validators;
	}
	
	@Override
	public boolean verify(final CSource source, final Object value) {
		switch (operator) {
			case OR:		return or(source, value);
			case NOT:
			case NOR:		return !or(source, value);
			case AND:		return and(source, value);
			case NAND:		return !and(source, value);
			// Any operator not listed above makes the node fail.
			default:		return false;
		}
	}
	
	@Override
	public void debug(final CSource source, final Object value) {
		for (final CValidator validator : validators)
			validator.debug(source, value);
		
		// verify runs after every child's debug call, so in debug mode each child is evaluated
		// twice.
		final boolean result = verify(source, value);
		Logger.info(this, "  - Logic [" + operator + "] | [Result: " + result + "]");
	}
	
	@Override
	public void append(final List<String> references) {
		for (final CValidator validator : validators)
			validator.append(references);
	}
	
	@Override
	public String toString() {
		final StringBuilder string = new StringBuilder();
		string.append("{\"").append(operator.key).append("\":[");
		
		for (int i = 0; i < validators.size(); i++) {
			if (i > 0) string.append(",");
			string.append("\n").append(validators.get(i).toString());
		}
		
		return string.append("]}").toString();
	}
	
	// ------------------------------------------------------------------------------------------------
	
	private boolean and(final CSource source, final Object value) {
		// An empty list passes under AND, and the or helper returns false for it.
		for (final CValidator validator : validators) {
			if (!validator.verify(source, value)) return false;
		}
		
		return true;
	}
	
	private boolean or(final CSource source, final Object value) {
		for (final CValidator validator : validators) {
			if (validator.verify(source, value)) return true;
		}
		
		return false;
	}
}
