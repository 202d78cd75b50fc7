package common.db;

import java.util.Date;

import common.context.AustinContext;
import common.error.AustinException;

/**
 * The named queries of QueryXML, one method each: the values go to the query's '?' marks. A method
 * ending in Q gives the query to run; the others run it and give its rows.
 */
public class QueryExec
{
    /** The ids of the users with an open session, each row [user id]. */
    public static String[][] getLoggedinUsers(AustinContext ctx) throws AustinException
    {
        return rows(ctx, QueryXML.GET_LOGGEDIN_USERS);
    }

    /** The ids of the company's users with an open session, each row [user id]. */
    public static String[][] getLoggedinUsersCompany(AustinContext ctx, int companyId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_LOGGEDIN_USERS_COMPANY, Integer.valueOf(companyId));
    }

    /** Every user, rows [user id, company name, log flag, e-mail, notify e-mail], by last name. */
    public static String[][] getAllUserOrderbyLastname(AustinContext ctx) throws AustinException
    {
        return rows(ctx, QueryXML.GET_ALL_USER_ORDERBY_LASTNAME);
    }

    public static String[][] getCompanyUserOrderbyLastname(AustinContext ctx, int companyId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_COMPANY_USER_ORDERBY_LASTNAME, Integer.valueOf(companyId));
    }

    /** Every user, rows as getAllUserOrderbyLastname, by company name. */
    public static String[][] getAllUserOrderbyCompany(AustinContext ctx) throws AustinException
    {
        return rows(ctx, QueryXML.GET_ALL_USER_ORDERBY_COMPANY);
    }

    public static String[][] getCompanyUserOrderbyCompany(AustinContext ctx, int companyId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_COMPANY_USER_ORDERBY_COMPANY, Integer.valueOf(companyId));
    }

    /** The pages the user visited, rows [page id, hits], the most visited first. */
    public static String[][] getLogActivitySumm(AustinContext ctx, int userId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_LOG_ACTIVITY_SUMM, Integer.valueOf(userId));
    }

    /** The company's usage events of the name, rows [name, time, description, user id, user name], the latest first. */
    public static String[][] getFromUsgScu(AustinContext ctx, int companyId, String eventName) throws AustinException
    {
        return rows(ctx, QueryXML.GET_FROM_USG_SCU, Integer.valueOf(companyId), eventName);
    }

    /** The company's usage counts, rows [event name, count]. */
    public static String[][] getUsageCounts(AustinContext ctx, int companyId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_USAGE_COUNTS, Integer.valueOf(companyId));
    }

    /** The database's current time, one row [yyyy-MM-dd HH:mm:ss]. */
    public static String[][] getCurrentDbTime(AustinContext ctx) throws AustinException
    {
        return rows(ctx, QueryXML.GET_CURRENT_DB_TIME);
    }

    /** The roles with access to the access control group, rows [role id]. */
    public static String[][] getOrmByObgId(AustinContext ctx, int obgId, int companyId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_ORM_BY_OBG_ID, Integer.valueOf(obgId), Integer.valueOf(companyId));
    }

    /** The access control groups the role has access to, rows [group id]. */
    public static String[][] getOrmByRoleId(AustinContext ctx, int roleId, int companyId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_ORM_BY_ROLE_ID, Integer.valueOf(roleId), Integer.valueOf(companyId));
    }

    /** Records a usage event of the context's user and company. */
    public static void insertUsageEvent(AustinContext ctx, String eventName, String description) throws AustinException
    {
        query(ctx, QueryXML.INSERT_USAGE_EVENT, Integer.valueOf(ctx.getCompanyId()), Integer.valueOf(ctx.getSecurityContext().getUserId()),
            eventName, new Date(), description).execute();
    }

    /**
     * The attributes of the data entry view of the view type (CatalogViewEnum: 0 item edit, ...) whose names hold the
     * search text, rows [tab, attribute, spec]. The text comes upper-cased and escaped for a
     * quoted SQL literal ('*' made '%'); as a value its doubled quotes are made single again.
     */
    public static IQuery viewNodeSearchQ(AustinContext ctx, int viewId, int viewType, String searchStr)
    {
        return query(ctx, QueryXML.VIEW_NODE_SEARCH, Integer.valueOf(viewId), Integer.valueOf(viewType),
            (searchStr == null ? "" : searchStr.replace("''", "'")));
    }

    /**
     * The current specs of the company and of the second company (the system's, -2) whose spec
     * attribute of the name has the value (e.g. TYPE, PRIMARY_SPEC), rows [id, name, company id], by name.
     */
    public static String[][] getSpecsByCompanyAndType(AustinContext ctx, int companyId, int systemCompanyId, String attrName,
        String attrValue) throws AustinException
    {
        return rows(ctx, QueryXML.GET_SPECS_BY_COMPANY_AND_TYPE, Integer.valueOf(companyId), Integer.valueOf(systemCompanyId),
            attrName, attrValue);
    }

    /** As getSpecsByCompanyAndType, the specs whose names do not start with a letter. */
    public static String[][] getSpecsByCompanyTypeAndOther(AustinContext ctx, int companyId, int systemCompanyId, String attrName,
        String attrValue) throws AustinException
    {
        return rows(ctx, QueryXML.GET_SPECS_BY_COMPANY_TYPE_AND_OTHER, Integer.valueOf(companyId), Integer.valueOf(systemCompanyId),
            attrName, attrValue);
    }

    /** As getSpecsByCompanyAndType, the specs whose names are like the pattern (e.g. "B%"), in any case. */
    public static String[][] getSpecsByCompanyTypeAndAlpha(AustinContext ctx, int companyId, int systemCompanyId, String attrName,
        String attrValue, String pattern) throws AustinException
    {
        return rows(ctx, QueryXML.GET_SPECS_BY_COMPANY_TYPE_AND_ALPHA, Integer.valueOf(companyId), Integer.valueOf(systemCompanyId),
            attrName, attrValue, pattern);
    }

    /**
     * The attribute collections of the two companies, rows [how the collection holds the spec node
     * (L listed, R by its whole spec, null not), name (column atg_name), id], as of the versions.
     */
    public static IQuery getAttrGroupDataSourceQ(AustinContext ctx, int specId, int nodeId, int versionId, int nextVersionId,
        int companyId, int otherCompanyId)
    {
        return query(ctx, QueryXML.GET_ATTR_GROUP_DATA_SOURCE, Integer.valueOf(specId), Integer.valueOf(nodeId), Integer.valueOf(versionId),
            Integer.valueOf(nextVersionId), Integer.valueOf(companyId), Integer.valueOf(otherCompanyId));
    }

    private static IQuery query(AustinContext ctx, int id, Object... params)
    {
        Query q = new Query(ctx, QueryXML.statements[id], params);
        q.setErrMsg("Query " + QueryXML.QueryName[id] + " failed");
        return q;
    }

    private static String[][] rows(AustinContext ctx, int id, Object... params) throws AustinException
    {
        return (String[][]) query(ctx, id, params).execute(String2DProcessor.inst());
    }
}
