/*
 * Holds one module instance placed on a user's page: which module, on which page, at what
 * position, and whether it is minimized.
 */
package common.gendb;

/** A row of tper_prf_preferences: one module instance on a user's home page. */
public class GenPerPrfPreferences
{
    int prf_instance_id;
    int prf_page_id;
    int prf_user_id;
    int prf_module_id;
    int prf_order;
    /**
     * Stored as an int; isMinimized treats only 1 as minimized, so any other value counts as
     * shown.
     */
    int prf_minimized;

    GenPerPrfPreferences()
    {
    }

    /**
     * prf_minimized is left at 0, so a new instance starts not minimized.
     */
    public GenPerPrfPreferences(int instanceId, int pageId, int userId, int moduleId, int order)
    {
        prf_instance_id = instanceId;
        prf_page_id = pageId;
        prf_user_id = userId;
        prf_module_id = moduleId;
        prf_order = order;
    }

    public int getInstanceId()
    {
        return prf_instance_id;
    }

    public int getPageId()
    {
        return prf_page_id;
    }

    public int getModuleId()
    {
        return prf_module_id;
    }

    public int getOrder()
    {
        return prf_order;
    }

    public boolean isMinimized()
    {
        return prf_minimized == 1;
    }
}
