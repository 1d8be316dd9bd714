/*
 * Background work that loads catalog devices from DeviceDao, either a single device by project and
 * device ID or a filtered list. Both static search methods build a handle and enqueue it as a TASK
 * with the caller's listener. onRun fills items, which callers read through getFirst or getItems
 * once the listener fires. items stays null when nothing matched.
 */
package de.garvovel.feature.job_list.catalog;

import de.garvovel.base.sys.work.WorkHandle;
import de.garvovel.base.sys.work.WorkType;
import de.garvovel.msm2.db.dao.DeviceDao;
import de.garvovel.msm2.db.to.DeviceTO;

import java.util.ArrayList;
import java.util.List;

public class CatalogHandle extends WorkHandle
{
    /**
     * Upper bound on rows returned by the filter search.
     */
    private static final int QUERY_LIMIT = 100;

    private final long project;
    private final long device;
    private final String manufacturer;
    private final String category;
    private final String type;
    private List<CatalogItem> items;


    private CatalogHandle(long project, long device, String manufacturer, String category, String type)
    {
        this.project = project;
        this.device = device;
        this.manufacturer = manufacturer;
        this.category = category;
        this.type = type;
    }

    public static void search(long project, String manufacturer, String category, String type, WorkHandle.Listener listener)
    {
        // Passing device 0 sends onRun into the filter search branch.
        enqueue(WorkType.TASK, new CatalogHandle(project, 0, manufacturer, category, type), listener);
    }

    public static void search(long project, long device, WorkHandle.Listener listener)
    {
        // With positive project and device IDs onRun takes the single-item branch; otherwise it
        // runs the filter search with all filters null.
        enqueue(WorkType.TASK, new CatalogHandle(project, device, null, null, null), listener);
    }

    public CatalogItem getFirst()
    {
        // Returns null both before onRun finished and when nothing matched.
        return items != null && !items.isEmpty() ? items.get(0) : null;
    }

    public List<CatalogItem> getItems()
    {
        // Null when nothing was found; onRun never stores an empty list.
        return items;
    }

    @Override
    protected void onRun()
    {
        if (project > 0 && device > 0)
        { // load single item
            DeviceTO to = DeviceDao.INSTANCE.getByDeviceID(project, device);

            if (to != null)
            { // create first item to load json now
                items = new ArrayList<>(1);
                items.add(new CatalogItem(to));
                // Calling json() here loads and caches the item's JSON during the background run,
                // so later callers get the cached object.
                items.get(0).json();
            }
        }
        else
        { // search for items
            List<DeviceTO> list = DeviceDao.INSTANCE.search(project, manufacturer, category, type, QUERY_LIMIT);

            if (list != null && !list.isEmpty())
            { // found items
                items = new ArrayList<>(list.size());

                for (DeviceTO to : list)
                {
                    // Search results don't preload their JSON; each item loads it on its first
                    // json() call.
                    items.add(new CatalogItem(to));
                }
            }
        }
    }
}
