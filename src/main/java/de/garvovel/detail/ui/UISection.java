/*
 * Builds and renders one titled section of a group. The constructor turns each context field into
 * a UIField through its type's factory and registers it with the group. update then draws a
 * separator followed by the fields into the parent. The separator also holds the section's
 * visibility state, which updateVisibility sets and requestNextFocus checks before moving focus
 * across fields.
 */
package de.garvovel.detail.ui;

import android.view.View;

import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.ArrayList;
import java.util.List;

public class UISection {
	
	public final UIGroup group;
	public final CSection context;
	public final List<UIField> fields = new ArrayList<>();
	
	public UISection(final UIGroup group, final CSection context) {
		
		super();
		
		this.group = group;
		this.context = context;
		
		for(CField field : context.fields) {
			
			final UIField uif = field.uiType.create(this, field);
			
			// A field type that creates no UI is left out of both the section and the group.
			if(uif == null) {
				continue;
			}
			
			fields.add(uif);
			group.register(uif);
			
		}
		
	}
	
	protected void update(final Parent parent) {
		
		// Created once and reused. It is added again whenever it has no parent, for example after
		// the scenario clears its content on a group change.
		if(separator == null) {
			separator = createSeparator(parent, context.title());
		}
		
		if(separator.getParent() == null) {
			parent.addView(separator);
		}
		
		boolean empty = true;
		
		for(UIField field : fields) {
			field.update(parent);
			if(empty && field.isContentViewVisible()) {
				empty = false; // a single content view visible
			}
		}
		
		// The separator is hidden when no field shows a content view.
		if(empty) {
			// separator without any content views
			separator.setVisibility(View.GONE);
		}
		
	}
	
	protected void updateStatus() {
		
		for(final UIField field : fields) {
			// Old highlights are removed before each field updates, so only the current status
			// shows.
			field.getContext().removeStatusHighlight();
			field.updateStatus();
		}
		
	}
	
	protected void updateVisibility() {
		if(separator != null) {
			boolean empty = true;
			for(final UIField field : fields) {
				if(empty && field.isVisible()) {
					empty = false;
				}
			}
			separator.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
	}
	
	protected void updateBackground() {
		for(int i = 0; i < fields.size(); i++) {
			fields.get(i).updateBackground();
		}
	}
	
	/**
	 * Walks past the given field and focuses the next one that can take focus; with a null field
	 * the first such field is used. Returns false when the section is hidden, when the field is
	 * not in this section, or when no later field can take focus.
	 */
	protected boolean requestNextFocus(UIField field) {
		if(isVisible()) {
			for(final UIField next : fields) {
				if(field != null) {
					// skip to current field
					if(field == next) { field = null; }
				} else if(next.canRequestFocus()) {
					next.requestFocus();
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isVisible() {
		// Before the first update there is no separator, so the section counts as hidden.
		if(separator != null) {
			return (separator.getVisibility() == View.VISIBLE);
		}
		return false;
	}
	
	// --------------------------------
	// separator
	// --------------------------------
	
	private View separator;
	
	private static View createSeparator(final Base parent, final String title) {
		
		// A valid title becomes an uppercase title row; otherwise a plain gap view separates the
		// sections.
		if(Util.valid(title)) {
			return parent.text(RID.DETAIL_GROUP_TITLE, TID.DETAIL_GROUP_TITLE, title.toUpperCase());
		} else {
			return parent.view(RID.DETAIL_GROUP_GAP);
		}
		
	}
	
}
