/*
 * Represents one entry of an extended list field, tying a scenario data record to its parent
 * CExtList and an optional catalog source. The static create, append and remove methods keep the
 * parent's data.values list and its items list in step, so both change together. The sub-scenario
 * is built lazily through the parent's scenario, and the highlight is built at most once, on first
 * request.
 */
package de.garvovel.detail.context.field;

import de.garvovel.detail.context.CScenario;
import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.msm2.work.data.MSMScenarioData;
import de.garvovel.msm2.work.data.data.util.MSMItemLayout;
import de.garvovel.msm2.work.data.data.util.MSMLayoutItem;

import java.util.ArrayList;
import java.util.List;

public class CExtItem {

    protected final CExtList parent;
    protected final MSMScenarioData data;
    protected final CatalogItem source;

    private boolean     initialized;
    private CExtHighlight highlight;
    private CScenario scenario;

    // === CONTENT ================================================

    private CExtItem(CExtList parent, MSMScenarioData scenario_data, CatalogItem source) {
        this.parent   = parent;
        this.data     = scenario_data;
        this.source   = source;
        // Uninitialized scenario data gets its sub-scenario built right away rather than on first
        // request.
        if(scenario_data != null && !scenario_data.isInitialized()) {
            getSubScenario();
        }
    }

    public String getDetailValue(String name) {
        return data.getDetailValue(name);
    }

    public MSMLayoutItem getLayoutItem(int index) {
        return MSMItemLayout.getItem(parent.data.itemLayout, index);
    }

    public CExtHighlight getHighlight() {
        // The initialized flag also caches a null result, so create is not retried when no
        // highlight applies.
        if(!initialized) {
            initialized = true;
            highlight = CExtHighlight.create(this);
        }
        return highlight;
    }

    public CScenario getSubScenario() {
        // Null data yields a null scenario. The created child is kept, so later calls return the
        // same instance.
        if(scenario == null && this.data != null) {
            scenario = parent.scenario().createChild(parent, this.data, this.source);
        }
        return scenario;
    }

    public boolean isSubScenarioInitialized() {
        return (data != null && data.isInitialized());
    }

    // === CREATION ================================================

    protected static List<CExtItem> create(CExtList parent) {
        List<CExtItem> items;
        List<MSMScenarioData> sources = parent.data.values;
        // An empty source list still yields a mutable list, since append later adds to
        // parent.items.
        if(sources.isEmpty()) {
            items = new ArrayList<>(4);
        }
        else {
            items = new ArrayList<>(sources.size());
            CExtItem item;
            for(MSMScenarioData data : sources) {
                // Items built from existing data get no catalog source.
                item = new CExtItem(parent, data, null);
                items.add(item);
            }
        }
        return items;
    }

    protected static CExtItem append(CExtList parent, CatalogItem source) {
        // If the template copy is null, nothing is added and null is returned.
        MSMScenarioData scenario_data = parent.data.createTemplateCopy();
        if(scenario_data != null) {
            CExtItem item = new CExtItem(parent, scenario_data, source);
            parent.data.values.add(scenario_data);  // add to parent data
            parent.items.add(item);                 // add to list of items
            return item;
        }
        return null;
    }

    protected static boolean remove(CExtList parent, CExtItem item) {
        // A null item leaves both lists untouched and returns false; otherwise the item is removed
        // from both lists before its data is released.
        if(item != null) {
            // remove from parent
            parent.data.values.remove(item.data);   // remove from scenario data
            parent.items.remove(item);              // remove from item list

            // release resources
            item.data.release();

            return true;
        }
        return false;
    }
}
