/*
 * Turns ids read from request parameters into ints and tests them. Every check method passes the
 * text to the private check, which parses it with -1 as the fallback, and every validity test
 * except the page one passes the id to isValid, which rejects just that -1. The String overloads
 * of the validity tests chain the two steps, so a caller may pass either raw request text or an id
 * already parsed. Because all the per-kind defaults alias the one DEFAULT_VALUE, changing it moves
 * the parse fallback and the validity test together.
 */
package common.util;

/**
 * Checks of the ids that pages read from requests. An id that is missing or not a number takes
 * its kind's default value, -1; an id is valid when it is not that default (negative ids other
 * than -1 are markers, such as category -3 for the items in no category). Page ids are valid only
 * when positive: 0 stands for a new page.
 */
public class Checks
{
    /**
     * The one sentinel for a missing or unparsable id; isValid compares against it, so the parse
     * fallback and the validity test always agree.
     */
    public static final int DEFAULT_VALUE = -1;

    /**
     * Each per-kind default is the same -1, so a caller that compares against a kind's constant
     * gets the same answer as isValid.
     */
    public static final int ATTR_GROUP_ID_DEFAULT_VALUE = DEFAULT_VALUE;
    public static final int CATALOG_ID_DEFAULT_VALUE = DEFAULT_VALUE;
    public static final int CATEGORY_ID_DEFAULT_VALUE = DEFAULT_VALUE;
    public static final int CTG_VIEW_ID_DEFAULT_VALUE = DEFAULT_VALUE;
    public static final int OBJECT_GROUP_ID_DEFAULT_VALUE = DEFAULT_VALUE;
    public static final int SELECTION_ID_DEFAULT_VALUE = DEFAULT_VALUE;
    public static final int SPEC_ID_DEFAULT_VALUE = DEFAULT_VALUE;
    public static final int TAB_VIEW_ID_DEFAULT_VALUE = DEFAULT_VALUE;
    public static final int USER_ID_DEFAULT_VALUE = DEFAULT_VALUE;

    /**
     * Parses the text as an int and falls back to -1: for example "42" gives 42, while null or
     * "abc" gives -1.
     */
    private static int check(String id)
    {
        return StringUtils.checkInt(id, DEFAULT_VALUE);
    }

    /**
     * Only -1 fails, so 0 and other negatives pass: category -3 counts as valid and reaches the
     * caller as a marker value.
     */
    private static boolean isValid(int id)
    {
        return id != DEFAULT_VALUE;
    }

    public static int checkActionableId(String id)
    {
        return check(id);
    }

    public static int checkAlertDescId(String id)
    {
        return check(id);
    }

    public static int checkCatalogCatalogExportId(String id)
    {
        return check(id);
    }

    public static int checkCatalogId(String id)
    {
        return check(id);
    }

    public static int checkCategoryId(String id)
    {
        return check(id);
    }

    public static int checkCategoryTreeId(String id)
    {
        return check(id);
    }

    public static int checkCtgViewId(String id)
    {
        return check(id);
    }

    public static int checkDataSourceId(String id)
    {
        return check(id);
    }

    public static int checkDistId(String id)
    {
        return check(id);
    }

    public static int checkFeedId(String id)
    {
        return check(id);
    }

    public static int checkGroupId(String id)
    {
        return check(id);
    }

    public static int checkItemId(String id)
    {
        return check(id);
    }

    public static int checkJobId(String id)
    {
        return check(id);
    }

    public static int checkNodeId(String id)
    {
        return check(id);
    }

    public static int checkObjectGroupId(String id)
    {
        return check(id);
    }

    /**
     * Parses like every other kind; the stricter page rule lives in isPageIdValid, so a parsed 0
     * still comes back as 0.
     */
    public static int checkPageId(String id)
    {
        return check(id);
    }

    public static int checkReportInstanceId(String id)
    {
        return check(id);
    }

    public static int checkRequestId(String id)
    {
        return check(id);
    }

    public static int checkRoleId(String id)
    {
        return check(id);
    }

    public static int checkScheduleId(String id)
    {
        return check(id);
    }

    /**
     * A schedule index of 0 stays valid, since isScheduleIndexValid rejects only -1.
     */
    public static int checkScheduleIndex(String id)
    {
        return check(id);
    }

    public static int checkSelectionId(String id)
    {
        return check(id);
    }

    public static int checkSpecId(String id)
    {
        return check(id);
    }

    public static int checkSyndicationId(String id)
    {
        return check(id);
    }

    public static int checkUserId(String id)
    {
        return check(id);
    }

    public static int checkVersionId(String id)
    {
        return check(id);
    }

    public static int checkWorkflowId(String id)
    {
        return check(id);
    }

    public static boolean isAlertDescIdValid(int id)
    {
        return isValid(id);
    }

    /**
     * Parses, then tests: "abc" becomes -1 and gives false, while "-3" stays -3 and gives true.
     */
    public static boolean isCatalogIdValid(String id)
    {
        return isValid(check(id));
    }

    public static boolean isCatalogIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isCategoryIdValid(String id)
    {
        return isValid(check(id));
    }

    public static boolean isCategoryIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isCategoryTreeIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isCollaborationAreaIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isCtgViewIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isDataSourceIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isDistIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isGroupIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isItemIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isJobIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isNodeIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isObjectGroupIdValid(int id)
    {
        return isValid(id);
    }

    /**
     * Tests for a positive id rather than using the shared sentinel test: 0 (a new page) and -1
     * (missing) are both false, and 5 is true.
     */
    public static boolean isPageIdValid(int id)
    {
        return id > 0;
    }

    public static boolean isRequestIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isRoleIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isRuleIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isScheduleIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isScheduleIndexValid(int id)
    {
        return isValid(id);
    }

    public static boolean isSelectionIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isSpecIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isUserIdValid(int id)
    {
        return isValid(id);
    }

    /** Whether the text is a user id (a stored choice of a user, e.g. the approver of an import). */
    public static boolean isUserIdValid(String id)
    {
        // Takes the same path as the other String overloads: "17" gives true, and an empty or
        // non-numeric stored choice gives false.
        return isValid(checkUserId(id));
    }

    public static boolean isVersionIdValid(int id)
    {
        return isValid(id);
    }

    public static boolean isWorkflowIdValid(int id)
    {
        return isValid(id);
    }
}
