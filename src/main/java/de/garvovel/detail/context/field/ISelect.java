/*
 * Selection queries by option index or ID, and whether anything is selected.
 */
package de.garvovel.detail.context.field;

public interface ISelect {

	public boolean isSelected(int index);
	
	public boolean isSelected(String optionID);
	
	public boolean hasSelection();
	
}
