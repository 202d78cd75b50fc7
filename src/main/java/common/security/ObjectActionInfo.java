package common.security;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.gendb.GenSecOacObjectAction;
import common.locale.AustinPage;
import common.locale.ResourceList;

/**
 * The object actions: the named actions below, a view action "&lt;PAGE_ID&gt;__view" for every
 * page id string (each ResourceList name starting with PAGE_OBJ_ or HELP_) and a view action
 * "PAGE_OBJ_&lt;id&gt;__view" for every top menu of the page registry. An action's id is
 * its place in the sorted list of all names, so ids stay the same from start to start; rights
 * are stored by name.
 */
public class ObjectActionInfo
{
    private static final String[] NAMED = {
        "Admin__access",
        "Catalog__add_items",
        "Catalog__attributes",
        "Catalog__delete",
        "Catalog__delete_items",
        "Catalog__differences",
        "Catalog__edit_catalog_views",
        "Catalog__export",
        "Catalog__list",
        "Catalog__modify_items",
        "Catalog__recategorize_items",
        "Catalog__rollback",
        "Catalog__run_preview_script",
        "Catalog__search",
        "Catalog__summary_items",
        "Catalog__view_items",
        "DocStore__delete_files",
        "DocStore__view_files",
        "Hierarchy__add_hierarchy_nodes",
        "Hierarchy__attributes",
        "Hierarchy__delete",
        "Hierarchy__delete_hierarchy_nodes",
        "Hierarchy__edit_hierarchy_views",
        "Hierarchy__list",
        "Hierarchy__modify_hierarchy_node_attributes",
        "Hierarchy__recategorize_hierarchy_nodes",
        "Hierarchy__rollback",
        "Hierarchy__specmap_hierarchy_nodes",
        "Hierarchy__summary_hierarchy_nodes",
        "Hierarchy__view_hierarchy_nodes",
        "Import__perform_import",
        "Scheduler__view_company_jobs",
        "Screen__view",
        "Script__create_modify_scripts",
        "Security__modify_roles_access",
        "Security__modify_users",
        "SelectionMembers__view_items",
        "Selection__delete",
        "Selection__edit_rule",
        "Selection__list",
        "Spec__modify_spec",
        "Spec__modify_spec_map",
        "Workflow__delete",
        "Workflow__edit",
        "Workflow__list"
    };

    private static final GenSecOacObjectAction[] ACTIONS;
    private static final Map<String, GenSecOacObjectAction> BY_NAME = new HashMap<String, GenSecOacObjectAction>();

    static
    {
        List<String> names = new ArrayList<String>();
        Collections.addAll(names, NAMED);
        for (Field f : ResourceList.class.getFields())
        {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class
                && (f.getName().startsWith("PAGE_OBJ_") || f.getName().startsWith("HELP_")))
            {
                names.add(f.getName() + "__view");
            }
        }
        for (AustinPage page : AustinPage.getAll())
        {
            if ("".equals(page.getParent()))
            {
                names.add("PAGE_OBJ_" + page.getId() + "__view");
            }
        }
        Collections.sort(names);
        ACTIONS = new GenSecOacObjectAction[names.size()];
        for (int i = 0; i < ACTIONS.length; i++)
        {
            String name = names.get(i);
            String type = (name.startsWith("PAGE_OBJ_") || name.startsWith("HELP_"))
                ? "Screen" : name.substring(0, name.indexOf("__"));
            ACTIONS[i] = new GenSecOacObjectAction(i + 1, name, ObjectTypeInfo.getObjectTypeId(type));
            BY_NAME.put(name, ACTIONS[i]);
        }
    }

    public static final int Admin__access = getObjectActionId("Admin__access");
    public static final int Catalog__add_items = getObjectActionId("Catalog__add_items");
    public static final int Catalog__attributes = getObjectActionId("Catalog__attributes");
    public static final int Catalog__delete = getObjectActionId("Catalog__delete");
    public static final int Catalog__delete_items = getObjectActionId("Catalog__delete_items");
    public static final int Catalog__differences = getObjectActionId("Catalog__differences");
    public static final int Catalog__edit_catalog_views = getObjectActionId("Catalog__edit_catalog_views");
    public static final int Catalog__export = getObjectActionId("Catalog__export");
    public static final int Catalog__list = getObjectActionId("Catalog__list");
    public static final int Catalog__modify_items = getObjectActionId("Catalog__modify_items");
    public static final int Catalog__recategorize_items = getObjectActionId("Catalog__recategorize_items");
    public static final int Catalog__rollback = getObjectActionId("Catalog__rollback");
    public static final int Catalog__run_preview_script = getObjectActionId("Catalog__run_preview_script");
    public static final int Catalog__search = getObjectActionId("Catalog__search");
    public static final int Catalog__summary_items = getObjectActionId("Catalog__summary_items");
    public static final int Catalog__view_items = getObjectActionId("Catalog__view_items");
    public static final int DocStore__delete_files = getObjectActionId("DocStore__delete_files");
    public static final int DocStore__view_files = getObjectActionId("DocStore__view_files");
    public static final int Hierarchy__add_hierarchy_nodes = getObjectActionId("Hierarchy__add_hierarchy_nodes");
    public static final int Hierarchy__attributes = getObjectActionId("Hierarchy__attributes");
    public static final int Hierarchy__delete = getObjectActionId("Hierarchy__delete");
    public static final int Hierarchy__delete_hierarchy_nodes = getObjectActionId("Hierarchy__delete_hierarchy_nodes");
    public static final int Hierarchy__edit_hierarchy_views = getObjectActionId("Hierarchy__edit_hierarchy_views");
    public static final int Hierarchy__list = getObjectActionId("Hierarchy__list");
    public static final int Hierarchy__modify_hierarchy_node_attributes = getObjectActionId("Hierarchy__modify_hierarchy_node_attributes");
    public static final int Hierarchy__recategorize_hierarchy_nodes = getObjectActionId("Hierarchy__recategorize_hierarchy_nodes");
    public static final int Hierarchy__rollback = getObjectActionId("Hierarchy__rollback");
    public static final int Hierarchy__specmap_hierarchy_nodes = getObjectActionId("Hierarchy__specmap_hierarchy_nodes");
    public static final int Hierarchy__summary_hierarchy_nodes = getObjectActionId("Hierarchy__summary_hierarchy_nodes");
    public static final int Hierarchy__view_hierarchy_nodes = getObjectActionId("Hierarchy__view_hierarchy_nodes");
    public static final int Import__perform_import = getObjectActionId("Import__perform_import");
    public static final int PAGE_OBJ_ACCESS_PARENT__view = getObjectActionId("PAGE_OBJ_ACCESS_PARENT__view");
    public static final int PAGE_OBJ_ACG_PARENT__view = getObjectActionId("PAGE_OBJ_ACG_PARENT__view");
    public static final int PAGE_OBJ_ADM_ALG_MAIN__view = getObjectActionId("PAGE_OBJ_ADM_ALG_MAIN__view");
    public static final int PAGE_OBJ_ADM_ALG_PARENT__view = getObjectActionId("PAGE_OBJ_ADM_ALG_PARENT__view");
    public static final int PAGE_OBJ_ADM_ALG_VIEWLOG__view = getObjectActionId("PAGE_OBJ_ADM_ALG_VIEWLOG__view");
    public static final int PAGE_OBJ_ADM_COMPANY_ATTRIBUTES__view = getObjectActionId("PAGE_OBJ_ADM_COMPANY_ATTRIBUTES__view");
    public static final int PAGE_OBJ_ADM_DB_PERF_INFO__view = getObjectActionId("PAGE_OBJ_ADM_DB_PERF_INFO__view");
    public static final int PAGE_OBJ_ADM_DISPLAY_USERS__view = getObjectActionId("PAGE_OBJ_ADM_DISPLAY_USERS__view");
    public static final int PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW__view = getObjectActionId("PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW__view");
    public static final int PAGE_OBJ_ADM_PERF_INFO__view = getObjectActionId("PAGE_OBJ_ADM_PERF_INFO__view");
    public static final int PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS__view = getObjectActionId("PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS__view");
    public static final int PAGE_OBJ_ADM_PERF_PROFILE__view = getObjectActionId("PAGE_OBJ_ADM_PERF_PROFILE__view");
    public static final int PAGE_OBJ_ADM_SCRIPT_SANDBOX__view = getObjectActionId("PAGE_OBJ_ADM_SCRIPT_SANDBOX__view");
    public static final int PAGE_OBJ_ADM_SEC_ROLES__view = getObjectActionId("PAGE_OBJ_ADM_SEC_ROLES__view");
    public static final int PAGE_OBJ_ALERTS_DISPLAY__view = getObjectActionId("PAGE_OBJ_ALERTS_DISPLAY__view");
    public static final int PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE__view = getObjectActionId("PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE__view");
    public static final int PAGE_OBJ_CAL_COMPANY_PREFERENCE__view = getObjectActionId("PAGE_OBJ_CAL_COMPANY_PREFERENCE__view");
    public static final int PAGE_OBJ_CATALOG_DETAIL__view = getObjectActionId("PAGE_OBJ_CATALOG_DETAIL__view");
    public static final int PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN__view = getObjectActionId("PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN__view");
    public static final int PAGE_OBJ_CATEGORY_TREE_CONSOLE__view = getObjectActionId("PAGE_OBJ_CATEGORY_TREE_CONSOLE__view");
    public static final int PAGE_OBJ_CATEGORY_TREE_DETAIL__view = getObjectActionId("PAGE_OBJ_CATEGORY_TREE_DETAIL__view");
    public static final int PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE__view = getObjectActionId("PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE__view");
    public static final int PAGE_OBJ_CATEGORY_TREE_MAP_PARENT__view = getObjectActionId("PAGE_OBJ_CATEGORY_TREE_MAP_PARENT__view");
    public static final int PAGE_OBJ_CAT_BROWSE_SELECT__view = getObjectActionId("PAGE_OBJ_CAT_BROWSE_SELECT__view");
    public static final int PAGE_OBJ_CAT_CREATE__view = getObjectActionId("PAGE_OBJ_CAT_CREATE__view");
    public static final int PAGE_OBJ_CAT_DELETE__view = getObjectActionId("PAGE_OBJ_CAT_DELETE__view");
    public static final int PAGE_OBJ_CAT_DIFFERENCES__view = getObjectActionId("PAGE_OBJ_CAT_DIFFERENCES__view");
    public static final int PAGE_OBJ_CAT_FULL_SEARCH__view = getObjectActionId("PAGE_OBJ_CAT_FULL_SEARCH__view");
    public static final int PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC__view = getObjectActionId("PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC__view");
    public static final int PAGE_OBJ_CAT_MAP_CAT_GENERIC__view = getObjectActionId("PAGE_OBJ_CAT_MAP_CAT_GENERIC__view");
    public static final int PAGE_OBJ_CAT_PREVIEW_SELECT__view = getObjectActionId("PAGE_OBJ_CAT_PREVIEW_SELECT__view");
    public static final int PAGE_OBJ_CAT_ROLLBACK__view = getObjectActionId("PAGE_OBJ_CAT_ROLLBACK__view");
    public static final int PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT__view = getObjectActionId("PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT__view");
    public static final int PAGE_OBJ_CAT_USER_DEFINED_LOGS__view = getObjectActionId("PAGE_OBJ_CAT_USER_DEFINED_LOGS__view");
    public static final int PAGE_OBJ_COLLABORATION_AREA_SETUP__view = getObjectActionId("PAGE_OBJ_COLLABORATION_AREA_SETUP__view");
    public static final int PAGE_OBJ_COLLABORATION_CONSOLE__view = getObjectActionId("PAGE_OBJ_COLLABORATION_CONSOLE__view");
    public static final int PAGE_OBJ_CTG_ACCESS_CONSOLE__view = getObjectActionId("PAGE_OBJ_CTG_ACCESS_CONSOLE__view");
    public static final int PAGE_OBJ_CTG_ACCESS_PRV__view = getObjectActionId("PAGE_OBJ_CTG_ACCESS_PRV__view");
    public static final int PAGE_OBJ_CTG_CONSOLE__view = getObjectActionId("PAGE_OBJ_CTG_CONSOLE__view");
    public static final int PAGE_OBJ_CTG_TAB_VIEW__view = getObjectActionId("PAGE_OBJ_CTG_TAB_VIEW__view");
    public static final int PAGE_OBJ_CTG_VIEW__view = getObjectActionId("PAGE_OBJ_CTG_VIEW__view");
    public static final int PAGE_OBJ_CTR_ACCESS_CONSOLE__view = getObjectActionId("PAGE_OBJ_CTR_ACCESS_CONSOLE__view");
    public static final int PAGE_OBJ_CTR_ACCESS_PRV__view = getObjectActionId("PAGE_OBJ_CTR_ACCESS_PRV__view");
    public static final int PAGE_OBJ_CTR_CREATE__view = getObjectActionId("PAGE_OBJ_CTR_CREATE__view");
    public static final int PAGE_OBJ_CTR_DELETE__view = getObjectActionId("PAGE_OBJ_CTR_DELETE__view");
    public static final int PAGE_OBJ_CTR_ROLLBACK__view = getObjectActionId("PAGE_OBJ_CTR_ROLLBACK__view");
    public static final int PAGE_OBJ_CTR_VIEW__view = getObjectActionId("PAGE_OBJ_CTR_VIEW__view");
    public static final int PAGE_OBJ_DATA_SOURCE_CREATE__view = getObjectActionId("PAGE_OBJ_DATA_SOURCE_CREATE__view");
    public static final int PAGE_OBJ_DATA_SRC_CONSOLE__view = getObjectActionId("PAGE_OBJ_DATA_SRC_CONSOLE__view");
    public static final int PAGE_OBJ_DISTRIBUTION_GROUP__view = getObjectActionId("PAGE_OBJ_DISTRIBUTION_GROUP__view");
    public static final int PAGE_OBJ_DISTRIBUTION_TABLE__view = getObjectActionId("PAGE_OBJ_DISTRIBUTION_TABLE__view");
    public static final int PAGE_OBJ_DISTRIBUTION__view = getObjectActionId("PAGE_OBJ_DISTRIBUTION__view");
    public static final int PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view = getObjectActionId("PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view");
    public static final int PAGE_OBJ_EDIT_ATTRIBUTE_GROUP__view = getObjectActionId("PAGE_OBJ_EDIT_ATTRIBUTE_GROUP__view");
    public static final int PAGE_OBJ_ENTRY_PROCESSOR_RUNS__view = getObjectActionId("PAGE_OBJ_ENTRY_PROCESSOR_RUNS__view");
    public static final int PAGE_OBJ_EXPRESSION_EDITOR__view = getObjectActionId("PAGE_OBJ_EXPRESSION_EDITOR__view");
    public static final int PAGE_OBJ_IMPEXP_SPEC__view = getObjectActionId("PAGE_OBJ_IMPEXP_SPEC__view");
    public static final int PAGE_OBJ_IMPORT_SPEC__view = getObjectActionId("PAGE_OBJ_IMPORT_SPEC__view");
    public static final int PAGE_OBJ_INHERITANCE_RULE_CONSOLE__view = getObjectActionId("PAGE_OBJ_INHERITANCE_RULE_CONSOLE__view");
    public static final int PAGE_OBJ_ITEM_WORKFLOW_STEP__view = getObjectActionId("PAGE_OBJ_ITEM_WORKFLOW_STEP__view");
    public static final int PAGE_OBJ_JOB_CONSOLE__view = getObjectActionId("PAGE_OBJ_JOB_CONSOLE__view");
    public static final int PAGE_OBJ_LKP_ADD__view = getObjectActionId("PAGE_OBJ_LKP_ADD__view");
    public static final int PAGE_OBJ_LKP_IMPORT_RES__view = getObjectActionId("PAGE_OBJ_LKP_IMPORT_RES__view");
    public static final int PAGE_OBJ_LKP_MAIN__view = getObjectActionId("PAGE_OBJ_LKP_MAIN__view");
    public static final int PAGE_OBJ_LKP_TABLE_POPUP__view = getObjectActionId("PAGE_OBJ_LKP_TABLE_POPUP__view");
    public static final int PAGE_OBJ_LOAD_CCM_MAP__view = getObjectActionId("PAGE_OBJ_LOAD_CCM_MAP__view");
    public static final int PAGE_OBJ_MAPPING_CONSOLE__view = getObjectActionId("PAGE_OBJ_MAPPING_CONSOLE__view");
    public static final int PAGE_OBJ_REPORT_CONSOLE__view = getObjectActionId("PAGE_OBJ_REPORT_CONSOLE__view");
    public static final int PAGE_OBJ_REPORT_DEF__view = getObjectActionId("PAGE_OBJ_REPORT_DEF__view");
    public static final int PAGE_OBJ_REPORT_VIEW__view = getObjectActionId("PAGE_OBJ_REPORT_VIEW__view");
    public static final int PAGE_OBJ_SCH_SCHEDULE_STATUS__view = getObjectActionId("PAGE_OBJ_SCH_SCHEDULE_STATUS__view");
    public static final int PAGE_OBJ_SCRIPTS_CONSOLE__view = getObjectActionId("PAGE_OBJ_SCRIPTS_CONSOLE__view");
    public static final int PAGE_OBJ_SELECTIONS_CONSOLE__view = getObjectActionId("PAGE_OBJ_SELECTIONS_CONSOLE__view");
    public static final int PAGE_OBJ_SELECT_MKT_CATEGORY__view = getObjectActionId("PAGE_OBJ_SELECT_MKT_CATEGORY__view");
    public static final int PAGE_OBJ_SELECT_SPEC_ATTRIB__view = getObjectActionId("PAGE_OBJ_SELECT_SPEC_ATTRIB__view");
    public static final int PAGE_OBJ_SHOW_ALERT_SUBS__view = getObjectActionId("PAGE_OBJ_SHOW_ALERT_SUBS__view");
    public static final int PAGE_OBJ_SITE_MAP__view = getObjectActionId("PAGE_OBJ_SITE_MAP__view");
    public static final int PAGE_OBJ_SPECS_CONSOLE__view = getObjectActionId("PAGE_OBJ_SPECS_CONSOLE__view");
    public static final int PAGE_OBJ_SPEC_CACHE__view = getObjectActionId("PAGE_OBJ_SPEC_CACHE__view");
    public static final int PAGE_OBJ_SPEC_MAP_PARENT__view = getObjectActionId("PAGE_OBJ_SPEC_MAP_PARENT__view");
    public static final int PAGE_OBJ_SPEC_MAP__view = getObjectActionId("PAGE_OBJ_SPEC_MAP__view");
    public static final int PAGE_OBJ_SPEC_TREE__view = getObjectActionId("PAGE_OBJ_SPEC_TREE__view");
    public static final int PAGE_OBJ_STAGING_AREA_CONSOLE__view = getObjectActionId("PAGE_OBJ_STAGING_AREA_CONSOLE__view");
    public static final int PAGE_OBJ_STAGING_AREA_CREATE__view = getObjectActionId("PAGE_OBJ_STAGING_AREA_CREATE__view");
    public static final int PAGE_OBJ_SUBSCRIBE_ALERTS__view = getObjectActionId("PAGE_OBJ_SUBSCRIBE_ALERTS__view");
    public static final int PAGE_OBJ_SUPPLIER_HISTORY__view = getObjectActionId("PAGE_OBJ_SUPPLIER_HISTORY__view");
    public static final int PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE__view = getObjectActionId("PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE__view");
    public static final int PAGE_OBJ_VALIDATION_RULE_EDITOR__view = getObjectActionId("PAGE_OBJ_VALIDATION_RULE_EDITOR__view");
    public static final int PAGE_OBJ_WORKFLOW_CONSOLE__view = getObjectActionId("PAGE_OBJ_WORKFLOW_CONSOLE__view");
    public static final int PAGE_OBJ_WORKFLOW_SETUP__view = getObjectActionId("PAGE_OBJ_WORKFLOW_SETUP__view");
    public static final int Scheduler__view_company_jobs = getObjectActionId("Scheduler__view_company_jobs");
    public static final int Screen__view = getObjectActionId("Screen__view");
    public static final int Script__create_modify_scripts = getObjectActionId("Script__create_modify_scripts");
    public static final int Security__modify_roles_access = getObjectActionId("Security__modify_roles_access");
    public static final int Security__modify_users = getObjectActionId("Security__modify_users");
    public static final int SelectionMembers__view_items = getObjectActionId("SelectionMembers__view_items");
    public static final int Selection__delete = getObjectActionId("Selection__delete");
    public static final int Selection__edit_rule = getObjectActionId("Selection__edit_rule");
    public static final int Selection__list = getObjectActionId("Selection__list");
    public static final int Spec__modify_spec = getObjectActionId("Spec__modify_spec");
    public static final int Spec__modify_spec_map = getObjectActionId("Spec__modify_spec_map");
    public static final int Workflow__delete = getObjectActionId("Workflow__delete");
    public static final int Workflow__edit = getObjectActionId("Workflow__edit");
    public static final int Workflow__list = getObjectActionId("Workflow__list");

    /** The id of the action of this name, or -1 when there is none. */
    public static int getObjectActionId(String name)
    {
        GenSecOacObjectAction action = BY_NAME.get(name);
        return (action == null) ? -1 : action.getId();
    }

    public static GenSecOacObjectAction getObjectAction(int id)
    {
        return (id > 0 && id <= ACTIONS.length) ? ACTIONS[id - 1] : null;
    }

    public static GenSecOacObjectAction[] getObjectActions()
    {
        return ACTIONS.clone();
    }
}
