/*
 * Builds the view for one scenario of the context stack: a scrolling layer whose content layer
 * holds either one group at a time or, in summary mode, every visible group one after another. The
 * constructor creates a UIGroup per context group, may attach a feature to the last group or add
 * it as an extra group, and initializes group and field references only outside summary mode.
 * Navigation goes through update(int), which stores groupIndex and redraws. update() renders and
 * records the displayed group that updateStatus and updateBackground act on. The stack drives
 * pause and resume when another scenario comes on top or this one returns.
 */
package de.garvovel.detail.ui;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CGroup;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;
import de.garvovel.detail.context.CTarget;
import de.garvovel.detail.ui.field.UIExtList;
import de.garvovel.msm2.work.data.MSMGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIScenario extends Layer {
	
	/**
	 * Id lookups used by getGroupTargets; a group appended by setupFeature is only in the groups
	 * list, never in this map.
	 */
	private final Map<String,UIGroup> groupMap = new HashMap<>();
	private final Map<String,UIField> fieldMap = new HashMap<>();
	/**
	 * Kept in creation order; a group's position in this list is its group index.
	 */
	public final List<UIGroup> groups = new ArrayList<>();
	public final List<UIField> fields = new ArrayList<>();
	
	public final CScenario context;
	public final boolean summary;
	public final Layer content;
	
	public UIScenario(final UIStack stack, final CStack.Item item) {
		
		super(stack, Type.SCROLL, UI.MATCH);
		
		context = item.context;
		summary = item.summary;
		
		// The bottom padding of 54 scaled units leaves room below the last view.
		content = new Layer(this, Type.VERTICAL, UI.MATCH);
		content.layout().setPadding(0, 0, 0, UI.scale(54));
		content.attach();
		
		for(CGroup group : context.groups) {
			final UIGroup ui = new UIGroup(this, group);
			groups.add(ui);
			groupMap.put(group.id(), ui);
		}
		
		setupFeature(item);
		
		// References are set up only after every group, including any feature group, exists, and
		// never for summary views.
		if(!item.summary) {
			for(UIGroup group : groups) { group.initializeReferences(); }
			for(UIField field : fields) { field.initializeReferences(); }
		}
		
	}
	
	private void setupFeature(final CStack.Item item) {
		
		if(groups.isEmpty()) {
			return;
		}
		
		final UIFeature feature = UIFeature.get(item);
		
		if(feature == null) {
			return;
		}
		
		// the scenario may already define its own summary button
		if(feature == UIFeature.SUMMARY_MAIN) {
			for(UIField field : fields) {
				if(field.type() == UIType.BUTTON) {
					if("show_summary".equals(field.source())) {
						return; // don't add another group
					}
				}
			}
		}
		
		// If the last group has a visibility constraint, the feature gets its own group appended
		// after it instead of joining that group. A null result from UIFeature.group adds nothing.
		final UIGroup last = groups.get(groups.size() - 1);
		
		if(last.context.hasVisibilityConstraint()) {
			final UIGroup extra = UIFeature.group(this, feature);
			if(extra != null) {
				groups.add(extra);
			}
		} else {
			last.enableFeature(feature);
		}
		
	}
	
	// --------------------------------
	// access
	// --------------------------------
	
	public final int getGroupIndex(final String id) {
		// Linear scan that returns -1 for an invalid id or when no group matches; it compares each
		// group's context id, so it can also find feature groups that groupMap lacks.
		if(Util.valid(id)) {
			for(int i = 0; i < groups.size(); i++) {
				if(groups.get(i).context.id().equals(id)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public final String id() {
		return context.data.id;
	}
	
	public final String title() {
		return context.data.title;
	}
	
	public final UIField getField(final CID cid) {
		return getField(cid.uuid);
	}
	
	public final UIField getField(final String id) {
		// Invalid ids give null without a map lookup, and unknown ids give null as well.
		return Util.valid(id) ? fieldMap.get(id) : null;
	}
	
	public final <T extends UIField> T getField(final Class<T> type, final CID cid) {
		final UIField field = getField(cid.uuid);
		// isInstance is false for null, so both a missing field and a field of another class
		// return null.
		if(type.isInstance(field)) {
			return type.cast(field);
		}
		return null;
	}
	
	// --------------------------------
	// lifecycle
	// --------------------------------
	
	private UIExtList extList;
	
	/**
	 * Called with the scenario that replaces this one. When neither view is a summary and the new
	 * scenario is owned by an ext list field of this scenario, that field is remembered so resume
	 * can refresh it once the child scenario is gone.
	 */
	public final void pause(final UIScenario scenario) {
		hide();
		extList = null;
		if(scenario != null && !summary && !scenario.summary) {
			final CField owner = scenario.context.owner;
			if(owner != null && owner.uiType == UIType.EXT_LIST) {
				extList = (UIExtList) getField(owner.id());
			}
		}
	}
	
	public final void resume() {
		show();
		// The first resume renders content lazily if no update has run yet.
		if(updated == false) { update(); }
		if(extList != null && extList.updateReferences()) {
			// the ext list references changed, notify dependent UI
			UIController.INSTANCE.onContextChanged(extList);
		}
		// Cleared so the ext list refresh runs at most once per pause.
		extList = null;
	}
	
	// --------------------------------
	// actions
	// --------------------------------
	
	private int groupIndex;
	private boolean updated;
	private boolean updating;
	
	/**
	 * update scenario to a new group index
	 * @param index new group index
	 * @return true if the contents were updated
	 */
	public final boolean update(final int index) {
		// Summary views ignore index changes, and an out-of-range or unchanged index returns false
		// without redrawing. Example: with 3 groups and index 0, update(2) redraws and returns
		// true, while update(3) returns false.
		if(!isSummary() && isValidIndex(index) && index != groupIndex) {
			groupIndex = index;
			update();
			return true;
		}
		return false;
	}
	
	@Override
	public final void update() {
		
		// Guards against re-entry while an update is still in progress.
		if(updating) {
			return;
		}
		
		updating = true;
		
		if(isSummary()) {
			
			// Hidden groups are skipped; every other group adds its views to the same content
			// layer.
			for(int i = 0; i < groups.size(); i++) {
				
				final UIGroup group = groups.get(i);
				
				if(group.isVisible() == false) {
					continue;
				}
				
				group.update(content);
				
			}
			
		} else {
			
			final UIGroup next = getGroup(getGroupIndex());
			
			// Switching to a different group clears the content and scrolls back to the top. The
			// same group updates in place and keeps its scroll position.
			if(next != this.displayed) {
				content.layout().removeAllViews();
				this.layout().scrollTo(0, 0);
			}
			
			displayed = next;
			
			if(next != null) {
				next.update(content);
			}
			
		}
		
		updated = true;
		updating = false;
		
	}
	
	private UIGroup displayed;
	
	public final void updateStatus() {
		// displayed is only assigned outside summary mode, so in a summary view this does nothing.
		if(displayed != null) {
			displayed.updateStatus();
		}
	}
	
	public final void updateBackground() {
		if(isSummary()) {
			// In summary mode every group is refreshed, hidden ones included.
			for(int i = 0; i < groups.size(); i++) {
				groups.get(i).updateBackground();
			}
		} else {
			if(displayed != null) {
				displayed.updateBackground();
			}
		}
	}
	
	// --------------------------------
	// internal
	// --------------------------------
	
	public final int getGroupIndex() { return groupIndex; }
	public final boolean isValidIndex(final int index) { return (index >= 0 && index < groups.size()); }
	public final int getGroupIndex(final UIGroup group) { return (group != null) ? groups.indexOf(group) : -1; }
	public final UIGroup getCurrentGroup() { return getGroup(getGroupIndex()); }
	/**
	 * Out-of-range indexes, including the -1 returned by the lookups above, give null.
	 */
	public final UIGroup getGroup(final int index) { return isValidIndex(index) ? groups.get(index) : null; }
	public final MSMGroup getMSMGroup(final int index) { final UIGroup group = getGroup(index); return (group != null) ? group.context.group : null; }
	protected final boolean isSummary() { return summary; }
	/**
	 * A duplicate id replaces the map entry, while both fields stay in the list.
	 */
	protected final void register(final UIField field) { fields.add(field); fieldMap.put(field.id(), field); }
	
	// --------------------------------
	// references
	// --------------------------------
	
	protected final List<UIGroup> getGroupTargets(final List<String> ids) {
		// Returns null, never an empty list, for null or empty input or when no id resolves.
		// Unknown ids are logged with warn and skipped.
		if(ids != null && !ids.isEmpty()) {
			final ArrayList<UIGroup> list = new ArrayList<>(ids.size());
			for(final String id : ids) {
				final UIGroup group = groupMap.get(id);
				if(group != null) {
					list.add(group);
				} else {
					warn("unable to find group target for id: " + id);
				}
			}
			if(!list.isEmpty()) {
				return list;
			}
		}
		return null;
	}
	
	protected final List<UITarget> getFieldTargets(final List<CTarget> targets) {
		// Follows the same null rule as getGroupTargets, but unresolved fields are skipped without
		// a warning; each match keeps its target's flags.
		if(targets != null && !targets.isEmpty()) {
			final ArrayList<UITarget> list = new ArrayList<>(targets.size());
			for(final CTarget target : targets) {
				final UIField field = fieldMap.get(target.field.id());
				if(field != null) {
					list.add(new UITarget(field, target.flags));
				}
			}
			if(!list.isEmpty()) {
				return list;
			}
		}
		return null;
	}
	
}
