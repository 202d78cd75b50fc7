package common.security.gui.common;

import common.context.AustinContext;
import common.locale.ResourceList;

/** The names of the object actions as the security pages show them. */
public class ObjectTypeActionsView
{
    /**
     * A page's view action ("PAGE_OBJ_ADM_SEC_ROLES__view") shows as the page's title; another action
     * ("Catalog__modify_items") as its words after the type, "Modify items".
     */
    public static String getDisplayNameForObjectAction(String objectActionName, AustinContext ctx)
    {
        int sep = objectActionName.indexOf("__");
        String head = (sep < 0) ? objectActionName : objectActionName.substring(0, sep);
        if (head.startsWith("PAGE_OBJ_") || head.startsWith("HELP_"))
        {
            // a top menu's right (PAGE_OBJ_DEFAULT_LAYOUT_X) is named by the top menu DEFAULT_LAYOUT_X
            int page = ResourceList.getId(head.replaceFirst("^PAGE_OBJ_DEFAULT_LAYOUT_", "DEFAULT_LAYOUT_"));
            String title = (page == -1) ? null : ctx.getPageTitle(page);
            return (title == null || title.length() == 0) ? head : title;
        }
        String words = (sep < 0) ? objectActionName : objectActionName.substring(sep + 2);
        words = words.replace('_', ' ');
        return words.isEmpty() ? objectActionName : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
