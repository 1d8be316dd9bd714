/*
 * Keeps a list of UIScenario views in step with the fragment's CStack and shows the view for its
 * last item. updateChanges runs only when the stack version differs from the one last seen. It
 * drops views whose scenario has left the stack and creates views for new items. Then it pauses
 * the old current view, resumes the new one and notifies the fragment.
 */
package de.garvovel.detail.ui;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UIStack extends Layer {
	
	private final List<UIScenario> list = new ArrayList<>();
	
	public UIStack(UIFragment fragment) {
		super(fragment, Type.FRAME, UI.EXPAND_VERTICALLY);
	}
	
	public UIScenario getScenario() {
		return current;
	}
	
	public CScenario getContext() {
		final UIScenario scenario = getScenario();
		return (scenario != null) ? scenario.context : null;
	}
	
	// --------------------------------
	// update
	// --------------------------------
	
	private UIScenario current;
	private long version;
	
	@Override
	public void update() {
		updateChanges();
	}
	
	public boolean updateChanges() {
		
		// The parent must be the UIFragment given to the constructor, because the context stack is
		// read from it.
		final UIFragment ui = (UIFragment) parent;
		final CStack context = ui.contextStack;
		final long contextVersion = context.getVersion();
		
		if(this.version == contextVersion) {
			return false; // no update
		} else {
			this.version = contextVersion;
		}
		
		if(!list.isEmpty()) {
			final Iterator<UIScenario> iterator = list.iterator();
			while(iterator.hasNext()) {
				final UIScenario scenario = iterator.next();
				// A view stays while the stack still holds its scenario with the same summary
				// flag.
				if(!context.contains(scenario.context, scenario.isSummary())) {
					iterator.remove(); // delete hidden scenarios
				}
			}
		}
		
		if(context.size() > 0) {
			for(int i = 0; i < context.size(); i++) {
				final CStack.Item item = context.get(i);
				final UIScenario scenario = find(item);
				if(scenario == null) {
					list.add(new UIScenario(this, item));
				}
			}
		}
		
		final UIScenario next = find(context.last());
		final UIScenario prev = this.current;
		
		if(prev != next) {
			
			if(prev != null) {
				// The old view receives the new one, so it can remember an ext list to refresh
				// when it comes back.
				prev.pause(next);
			}
			
			this.current = next;
			
			if(next != null) {
				next.resume();
			}
			
			ui.onScenarioChanged(prev, next);
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	private UIScenario find(final CStack.Item item) {
		if(item != null && !list.isEmpty()) {
			for(UIScenario stack : list) {
				// Matches the context by identity and also the summary flag, so one scenario can
				// have a normal view and a summary view side by side.
				if(stack.context == item.context) {
					if(stack.isSummary() == item.summary) {
						return stack;
					}
				}
			}
		}
		return null;
	}
	
}
