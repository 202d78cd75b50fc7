package common.db;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;
import common.enum_.gen.SpecMapType;
import common.error.AustinException;
import common.gendb.GenCtgSmpSpecMap;
import common.gendb.GenCtgSmpSpecMapTable;
import common.gendb.GenCtgSpcSpecification;
import common.gendb.GenCtgSpcSpecificationTable;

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

    /**
     * The company's hierarchy maps at the versions of their rows (999999999 the current ones), rows
     * [source hierarchy id, destination hierarchy id].
     */
    public static String[][] getCcmByCompany(AustinContext ctx, int companyId, int versionId, int nextVersionId)
        throws AustinException
    {
        return (String[][]) new Query(ctx, "select distinct ccm_src_ctr_id, ccm_dst_ctr_id from tctg_ccm_cat_cat_map"
            + " where ccm_company_id = ? and ccm_version_id <= ? and ccm_next_version_id >= ? order by 1, 2",
            new Object[] {Integer.valueOf(companyId), Integer.valueOf(versionId), Integer.valueOf(nextVersionId)})
            .execute(String2DProcessor.inst());
    }

    /** Removes the categories of every rule of the company's categorization map. */
    public static void delCmCategoriesByCategmapId(AustinContext ctx, int categmapId, int companyId) throws AustinException
    {
        common.gendb.GenCtgCmcCategmapCategoriesTable.delByMapId(ctx, companyId, categmapId);
    }

    /**
     * The number of items of the company's catalog at the version (their rows began at or before
     * it and ended at or after it), one row [count].
     */
    public static String[][] getItemCountInCtgVer(AustinContext ctx, int companyId, int catalogId, int versionId,
        int nextVersionId) throws AustinException
    {
        return (String[][]) new Query(ctx, "select count(*) from tctg_itm_item where itm_company_id = ? and itm_catalog_id = ?"
            + " and itm_version_id <= ? and itm_next_version_id >= ?", new Object[] {Integer.valueOf(companyId),
            Integer.valueOf(catalogId), Integer.valueOf(versionId), Integer.valueOf(nextVersionId)}).execute(String2DProcessor.inst());
    }

    /** The number of items of the catalog at the version that are in categories of the hierarchy, one row [count]. */
    public static String[][] getItemCountInCtgCtrVer(AustinContext ctx, int companyId, int catalogId, int ctrId, int versionId,
        int nextVersionId) throws AustinException
    {
        return (String[][]) new Query(ctx, "select count(distinct itm_id) from tctg_itm_item, tctg_icm_item_category_map"
            + " where itm_company_id = ? and itm_catalog_id = ? and itm_version_id <= ? and itm_next_version_id >= ?"
            + " and icm_item_id = itm_id and icm_category_tree_id = ? and icm_version_id <= ? and icm_next_version_id >= ?",
            new Object[] {Integer.valueOf(companyId), Integer.valueOf(catalogId), Integer.valueOf(versionId),
                Integer.valueOf(nextVersionId), Integer.valueOf(ctrId), Integer.valueOf(versionId), Integer.valueOf(nextVersionId)})
            .execute(String2DProcessor.inst());
    }

    /** The number of the hierarchy's categories that hold items of the catalog at the version, one row [count]. */
    public static String[][] getCategoryCountInCtgCtrVer(AustinContext ctx, int companyId, int catalogId, int ctrId,
        int versionId, int nextVersionId) throws AustinException
    {
        return (String[][]) new Query(ctx, "select count(distinct icm_category_id) from tctg_itm_item, tctg_icm_item_category_map"
            + " where itm_company_id = ? and itm_catalog_id = ? and itm_version_id <= ? and itm_next_version_id >= ?"
            + " and icm_item_id = itm_id and icm_category_tree_id = ? and icm_version_id <= ? and icm_next_version_id >= ?",
            new Object[] {Integer.valueOf(companyId), Integer.valueOf(catalogId), Integer.valueOf(versionId),
                Integer.valueOf(nextVersionId), Integer.valueOf(ctrId), Integer.valueOf(versionId), Integer.valueOf(nextVersionId)})
            .execute(String2DProcessor.inst());
    }

    /** The company's hierarchies of either type (CategoryTreeTypeEnum stored names), by name; read with GenCtgCtrCategoryTreeTable.inst(). */
    public static IQuery getCategoryTreesByTypeQ(AustinContext ctx, int companyId, String type1, String type2)
    {
        return new Query(ctx, "select * from tctg_ctr_category_tree where ctr_company_id = ? and ctr_type in (?, ?)"
            + " order by ctr_name", new Object[] {Integer.valueOf(companyId), type1, type2});
    }

    /**
     * The roles with access to the access control group, rows [role id, role name, the names of the
     * role's object actions in the group separated by commas, group id].
     */
    public static String[][] getOrmByObgId(AustinContext ctx, int obgId, int companyId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_ORM_BY_OBG_ID, Integer.valueOf(obgId), Integer.valueOf(companyId));
    }

    /** The access control groups the role has access to, rows [group id]. */
    public static String[][] getOrmByRoleId(AustinContext ctx, int roleId, int companyId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_ORM_BY_ROLE_ID, Integer.valueOf(roleId), Integer.valueOf(companyId));
    }

    /** The role's attributes whose names are like the pattern (e.g. "ROLE_LOCALES%"), by name; read with GenSecRatRoleAttributesTable.inst(). */
    public static IQuery getAllRoleLocalesQ(AustinContext ctx, int companyId, int roleId, String namePattern)
    {
        return query(ctx, QueryXML.GET_ALL_ROLE_LOCALES, Integer.valueOf(companyId), Integer.valueOf(roleId), namePattern);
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

    /** How many messages the company's queue holds. */
    public static int getMessageCountForQueue(AustinContext ctx, int queueId, int companyId) throws AustinException
    {
        return Integer.parseInt(rows(ctx, QueryXML.GET_MESSAGE_COUNT_FOR_QUEUE, Integer.valueOf(queueId),
            Integer.valueOf(companyId))[0][0]);
    }

    /**
     * The company's profiles that took at least the elapsed ms, named like one of the two patterns,
     * the latest first: rows [user name, profile name, profile id, start time in ms, elapsed ms].
     */
    public static String[][] getPerfProfileList(AustinContext ctx, int companyId, int elapsed, String pattern1,
        String pattern2) throws AustinException
    {
        try
        {
            common.gendb.GenPfmPprProfile[] profiles = common.gendb.GenPfmPprProfileTable.getByCompanyNames(ctx, companyId,
                elapsed, pattern1, pattern2);
            java.util.Map<Integer, String> names = new java.util.HashMap<Integer, String>();
            String[][] rows = new String[profiles.length][];
            for (int i = 0; i < profiles.length; i++)
            {
                Integer userId = Integer.valueOf(profiles[i].getUserId());
                if (!names.containsKey(userId))
                {
                    common.gendb.GenSecScuUser user = common.gendb.GenSecScuUserTable.getById(ctx, userId.intValue());
                    names.put(userId, (user == null) ? "" : user.getUsername());
                }
                rows[i] = new String[] {names.get(userId), profiles[i].getName(), String.valueOf(profiles[i].getProfileId()),
                    String.valueOf(profiles[i].getStartTime().getTime()), String.valueOf(profiles[i].getElapsed())};
            }
            return rows;
        }
        catch (java.sql.SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Deletes the company's profiles named like the pattern. */
    public static void delPerfProfiles(AustinContext ctx, int companyId, String pattern) throws AustinException
    {
        try
        {
            common.gendb.GenPfmPprProfileTable.deleteByCompanyName(ctx, companyId, pattern);
        }
        catch (java.sql.SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Deletes the oldest profiles, keeping the latest ones. */
    public static void purgePerfProfiles(AustinContext ctx) throws AustinException
    {
        try
        {
            common.gendb.GenPfmPprProfileTable.purge(ctx);
        }
        catch (java.sql.SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The companies that have page profiles, rows [company name, company code], by name. */
    public static String[][] getPerfCmpList(AustinContext ctx) throws AustinException
    {
        return (String[][]) new Query(ctx, "select cmp_name, cmp_code from tsec_cmp_company where cmp_id in"
            + " (select ppr_company_id from tpfm_ppr_profile where ppr_name like ?) order by cmp_name",
            new Object[] {PAGE_PROFILES}).execute(String2DProcessor.inst());
    }

    /** The names of the page profiles, rows [profile name], in order. */
    public static String[][] getPerfPageList(AustinContext ctx) throws AustinException
    {
        return (String[][]) new Query(ctx, "select distinct ppr_name from tpfm_ppr_profile where ppr_name like ? order by ppr_name",
            new Object[] {PAGE_PROFILES}).execute(String2DProcessor.inst());
    }

    /** The names of the profiles of page requests. */
    private static final String PAGE_PROFILES = "Page::%";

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

    /**
     * The ids of the company's inheritance rules of the source catalog whose attribute collections
     * hold the spec node, as of the versions (rules and collections are not versioned here, so the
     * version arguments and the hierarchy argument choose nothing), by id.
     */
    public static IQuery getInhRuleIdsByNodeIdQ(AustinContext ctx, int nodeId, int catalogId, int ctrId, int ctgVersionId,
        int ctgNextVersionId, int ruleVersionId, int ruleNextVersionId, int groupVersionId, int groupNextVersionId)
    {
        Query q = new Query(ctx, "select distinct ihr_id from tctg_ihr_inheritance_rule, tctg_ihd_inheritance_detail, agd"
            + " where ihr_company_id = ? and ihr_source_type = 'CATALOG' and ihr_source_id = ? and ihd_rule_id = ihr_id"
            + " and ihd_kind = 'G' and agd_attr_group_id = ihd_object_id and agd_node_id = ? order by ihr_id",
            new Object[] {Integer.valueOf(ctx.getCompanyId()), Integer.valueOf(catalogId), Integer.valueOf(nodeId)});
        q.setErrMsg("Query getInhRuleIdsByNodeId failed");
        return q;
    }

    private static IQuery query(AustinContext ctx, int id, Object... params)
    {
        Query q = new Query(ctx, QueryXML.statements[id], params);
        q.setErrMsg("Query " + QueryXML.QueryName[id] + " failed");
        return q;
    }

    /**
     * The company's spec maps by name, each row [id, name, type, source catalog id, source catalog
     * name, destination catalog id, destination catalog name, source spec id, source spec name,
     * destination spec id, destination spec name] ("-1" and "" where the map's type has no such
     * side); the specs are read at the versions given (999999999 for the current ones).
     */
    public static String[][] getSpecMapList(AustinContext ctx, int companyId, int srcVersion, int dstVersion) throws AustinException
    {
        try
        {
            GenCtgSmpSpecMap[] maps = GenCtgSmpSpecMapTable.getByCompany(ctx, companyId);
            String[][] rows = new String[maps.length][];
            for (int i = 0; i < maps.length; i++)
            {
                GenCtgSmpSpecMap m = maps[i];
                SpecMapType type = SpecMapType.getEnumFromDbName(m.getType());
                boolean srcCtg = type == SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM
                    || type == SpecMapType.CATALOG_CATALOG_MAP_ENUM;
                boolean dstCtg = type == SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM
                    || type == SpecMapType.CATALOG_CATALOG_MAP_ENUM;
                String[] src = srcCtg ? new String[] {"-1", ""} : specOf(ctx, m.getSrcObjectId(), srcVersion);
                String[] dst = dstCtg ? new String[] {"-1", ""} : specOf(ctx, m.getDstObjectId(), dstVersion);
                rows[i] = new String[] {String.valueOf(m.getId()), m.getName(), m.getType(),
                    srcCtg ? String.valueOf(m.getSrcObjectId()) : "-1", srcCtg ? catalogName(ctx, m.getSrcObjectId()) : "",
                    dstCtg ? String.valueOf(m.getDstObjectId()) : "-1", dstCtg ? catalogName(ctx, m.getDstObjectId()) : "",
                    src[0], src[1], dst[0], dst[1]};
            }
            return rows;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** [id, name] of the spec at the version. */
    private static String[] specOf(AustinContext ctx, int specId, int version) throws java.sql.SQLException
    {
        GenCtgSpcSpecification spec = GenCtgSpcSpecificationTable.getById(ctx, specId);
        return new String[] {String.valueOf(specId), (spec == null) ? "" : spec.getName()};
    }

    /** The name of the catalog, shown where a map's source or destination is a catalog. */
    private static String catalogName(AustinContext ctx, int ctgId) throws SQLException
    {
        common.gendb.GenCtgCtgCatalog ctg = common.gendb.GenCtgCtgCatalogTable.getById(ctx, ctgId);
        return (ctg == null) ? "" : ctg.getName();
    }

    private static String[][] rows(AustinContext ctx, int id, Object... params) throws AustinException
    {
        return (String[][]) query(ctx, id, params).execute(String2DProcessor.inst());
    }

    /** Removes the company's bookmarks of a catalog (the pattern matches their links, SQL like). */
    public static void deleteBookmarkForCatalog(AustinContext ctx, int companyId, String pattern) throws AustinException
    {
        try
        {
            common.gendb.GenSecLnkMylinksTable.delByCompanyLinkLike(ctx, companyId, pattern);
        }
        catch (java.sql.SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * The categories below the category (children, their children, ...) in the hierarchy, rows
     * [parent id, category id], each level after the one above it. The arguments follow the
     * query's marks: the company, hierarchy and versions of the categories, then again the company
     * and hierarchy with the category and its versions; categories keep one version, so the
     * versions do not narrow the rows.
     */
    public static String[][] getChiBelowCatId(AustinContext ctx, int companyId, int ctrId, int versionId, int nextVersionId,
        int companyId2, int ctrId2, int categoryId, int versionId2, int nextVersionId2) throws AustinException
    {
        String sql = "with recursive chi (chi_parent_id, chi_id, chi_level) as ("
            + " select cat_parent_id, cat_id, 1 from tctg_cat_category where cat_company_id = ? and cat_ctr_id = ? and cat_parent_id = ?"
            + " union all select c.cat_parent_id, c.cat_id, chi.chi_level + 1 from tctg_cat_category c join chi on c.cat_parent_id = chi.chi_id"
            + " where c.cat_company_id = ? and c.cat_ctr_id = ?)"
            + " select chi_parent_id, chi_id from chi order by chi_level, chi_id";
        Query q = new Query(ctx, sql, new Object[] {Integer.valueOf(companyId2), Integer.valueOf(ctrId2), Integer.valueOf(categoryId),
            Integer.valueOf(companyId), Integer.valueOf(ctrId)});
        q.setErrMsg("Query GET_CHI_BELOW_CAT_ID failed");
        return (String[][]) q.execute(String2DProcessor.inst());
    }

    /** The event groups of the company's alerts that are not deleted, rows [group]. */
    public static String[][] getEventGroups(AustinContext ctx, int companyId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_EVENT_GROUPS, Integer.valueOf(companyId),
            common.enum_.gen.ActionableStatusEnum.DELETED_ENUM.db);
    }

    /** The event groups (types) of the actionable messages of the company's queue, rows [group]. */
    public static String[][] getEventGroupsForQueue(AustinContext ctx, int companyId, int queueId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_EVENT_GROUPS_FOR_QUEUE, Integer.valueOf(companyId), Integer.valueOf(queueId));
    }

    /**
     * The company's alerts that are not deleted, each level by its first three letters (ERR, INF,
     * SYS, WAR), by group; read with GenEvtActActionablesTable.inst().
     */
    public static IQuery getOrderedActionablesForCompanyNonQueueQ(AustinContext ctx, int companyId)
    {
        return query(ctx, QueryXML.GET_ORDERED_ACTIONABLES_FOR_COMPANY_NON_QUEUE, Integer.valueOf(companyId),
            common.enum_.gen.ActionableStatusEnum.DELETED_ENUM.db);
    }

    /**
     * The company's alerts that are not deleted whose messages came to the queue, each level by its
     * first three letters (ACT, INF, ...), by group and level; read with GenEvtActActionablesTable.inst().
     */
    public static IQuery getOrderedActionablesForCompanyQueueQ(AustinContext ctx, int companyId, int queueId)
    {
        return query(ctx, QueryXML.GET_ORDERED_ACTIONABLES_FOR_COMPANY_QUEUE, Integer.valueOf(companyId),
            Integer.valueOf(queueId), common.enum_.gen.ActionableStatusEnum.DELETED_ENUM.db);
    }

    /**
     * The message types of the name that the queue has on its own (first queue id and name) and
     * through its protocol (second ones); read with GenQueMsdMessageDefinitionTable.inst().
     */
    public static IQuery getMessageTypeForQueueByNameQ(AustinContext ctx, int queueId, String name, int protocolQueueId,
        String protocolName)
    {
        return query(ctx, QueryXML.GET_MESSAGE_TYPE_FOR_QUEUE_BY_NAME, Integer.valueOf(queueId), name,
            Integer.valueOf(protocolQueueId), protocolName);
    }

    /** The names of the company's feeds that fetch from the data source, rows [name]. */
    public static String[][] getFeedsUsingDataSrc(AustinContext ctx, int companyId, int dataSourceId) throws AustinException
    {
        return rows(ctx, QueryXML.GET_FEEDS_USING_DATA_SRC, Integer.valueOf(companyId), Integer.valueOf(dataSourceId));
    }

    /** The actionable messages of the company's queue, by type; read with GenEvtAcmActionableMessagesTable.inst(). */
    public static IQuery getOrderedActionablesForCompanyQueueExternalQ(AustinContext ctx, int companyId, int queueId)
    {
        return query(ctx, QueryXML.GET_ORDERED_ACTIONABLES_FOR_COMPANY_QUEUE_EXTERNAL, Integer.valueOf(companyId),
            Integer.valueOf(queueId));
    }

    /**
     * The company's selections that are not hidden (the type given is VISIBLESELECTION), by name, rows
     * [catalog id, type, name, id, description, catalog version, hierarchy id, object group id, object group id].
     */
    public static String[][] getSelectionsFullInfoByCompanyHiddenOrderByName(AustinContext ctx, int companyId, String type)
        throws AustinException
    {
        try
        {
            common.gendb.GenCtgSelSelection[] sels = common.gendb.GenCtgSelSelectionTable.getVisibleByCompany(ctx, companyId);
            String[][] rows = new String[sels.length][];
            for (int i = 0; i < sels.length; i++)
            {
                common.gendb.GenCtgSelSelection s = sels[i];
                rows[i] = new String[] {"" + s.getCatalogId(), s.getType(), s.getName(), "" + s.getSelectionId(),
                    (s.getDesc() == null) ? "" : s.getDesc(), "" + s.getVersionId(), "" + s.getCtrId(), "" + s.getObjectGroupId(),
                    "" + s.getObjectGroupId()};
            }
            return rows;
        }
        catch (java.sql.SQLException e)
        {
            throw new AustinException(e);
        }
    }

    // ------------------------------------------------------------------ hierarchies and item lists

    /** A row of the item tables that holds at the version (999999999: the current rows); x is the column prefix. */
    private static String atVersion(String x)
    {
        return " " + x + "_version_id <= ? and (" + x + "_next_version_id > ? or " + x + "_next_version_id = 999999999)";
    }

    /** The number of child categories of the category in the hierarchy (categories keep one version). */
    public static int getChildCatCount(AustinContext ctx, int ctrId, int catId, int versionId, int nextVersionId)
        throws AustinException
    {
        int[] count = (int[]) new Query(ctx, "select count(*) from tctg_cat_category where cat_ctr_id = ? and cat_parent_id = ?",
            new Object[] {Integer.valueOf(ctrId), Integer.valueOf(catId)}).execute(Int1DProcessor.inst());
        return count[0];
    }

    /**
     * The number of items of the catalog (any catalog of the company where ctgId is not valid) in
     * the category of the hierarchy at the version, one row [count]; the category id -3 counts the
     * items in no category of the hierarchy.
     */
    public static IQuery getItemCountInCategoryQ(AustinContext ctx, int catId, int versionId, int nextVersionId, int ctrId, int ctgId)
    {
        Integer ver = Integer.valueOf(versionId);
        Integer next = Integer.valueOf(nextVersionId);
        String inCategory = "select icm_item_id from tctg_icm_item_category_map where icm_category_tree_id = ?"
            + (catId == -3 ? "" : " and icm_category_id = ?") + " and" + atVersion("icm");
        String sql = "select count(*) from tctg_itm_item where itm_company_id = ? and (itm_catalog_id = ? or ? < 0) and"
            + atVersion("itm") + " and itm_id " + (catId == -3 ? "not in (" : "in (") + inCategory + ")";
        Object[] params = (catId == -3)
            ? new Object[] {Integer.valueOf(ctx.getCompanyId()), Integer.valueOf(ctgId), Integer.valueOf(ctgId), ver, next,
                Integer.valueOf(ctrId), ver, next}
            : new Object[] {Integer.valueOf(ctx.getCompanyId()), Integer.valueOf(ctgId), Integer.valueOf(ctgId), ver, next,
                Integer.valueOf(ctrId), Integer.valueOf(catId), ver, next};
        return new Query(ctx, sql, params);
    }

    /**
     * The ids of the categories of the hierarchy whose name, upper-cased, is like the pattern (an
     * upper-case LIKE pattern, '\' escaping), by name; categories keep one version.
     */
    public static IQuery getCategoryIdByDisplayNameQ(AustinContext ctx, int ctrId, String pattern, int versionId, int nextVersionId)
    {
        return new Query(ctx, "select cat_id from tctg_cat_category where cat_ctr_id = ? and upper(cat_name) like ? escape '\\'"
            + " order by cat_name, cat_id", new Object[] {Integer.valueOf(ctrId), pattern});
    }

    /** As getCategoryIdByDisplayNameQ, the leaf categories (without children) only; the second ids are the hierarchy and company again. */
    public static IQuery getLeafCategoryIdsByDisplayNameQ(AustinContext ctx, int ctrId, String pattern, int versionId, int nextVersionId,
        int childVersionId, int childNextVersionId, int childCtrId, int companyId)
    {
        return new Query(ctx, "select c.cat_id from tctg_cat_category c where c.cat_ctr_id = ? and upper(c.cat_name) like ? escape '\\'"
            + " and not exists (select 1 from tctg_cat_category k where k.cat_parent_id = c.cat_id and k.cat_ctr_id = ?"
            + " and k.cat_company_id = ?) order by c.cat_name, c.cat_id",
            new Object[] {Integer.valueOf(ctrId), pattern, Integer.valueOf(childCtrId), Integer.valueOf(companyId)});
    }

    /**
     * The ids of the company's categories of the hierarchy whose system attribute of the name (e.g.
     * the localized display name "locale_display_name_en_US") is like the pattern, ignoring case.
     * Categories keep no such attributes here: their one name stands for each of them.
     */
    public static IQuery getCategoriesBySysAttribIgnoreCaseQ(AustinContext ctx, int companyId, int ctrId, String attributeName,
        String pattern, int versionId, int nextVersionId)
    {
        return new Query(ctx, "select cat_id from tctg_cat_category where cat_company_id = ? and cat_ctr_id = ?"
            + " and upper(cat_name) like upper(?) escape '\\' order by cat_name, cat_id",
            new Object[] {Integer.valueOf(companyId), Integer.valueOf(ctrId), pattern});
    }

    /** As getCategoriesBySysAttribIgnoreCaseQ, the leaf categories only; the last ids are the hierarchy and company again. */
    public static IQuery getLeafCategoriesBySysAttribIgnoreCaseQ(AustinContext ctx, int companyId, int ctrId, String attributeName,
        String pattern, int versionId, int nextVersionId, int childVersionId, int childNextVersionId, int childCtrId, int childCompanyId)
    {
        return new Query(ctx, "select c.cat_id from tctg_cat_category c where c.cat_company_id = ? and c.cat_ctr_id = ?"
            + " and upper(c.cat_name) like upper(?) escape '\\' and not exists (select 1 from tctg_cat_category k"
            + " where k.cat_parent_id = c.cat_id and k.cat_ctr_id = ? and k.cat_company_id = ?) order by c.cat_name, c.cat_id",
            new Object[] {Integer.valueOf(companyId), Integer.valueOf(ctrId), pattern, Integer.valueOf(childCtrId),
                Integer.valueOf(childCompanyId)});
    }

    /** The id of the context's company's web service of the name; ArrayIndexOutOfBoundsException where it has none. */
    public static int getWbsIdForWbsName(AustinContext ctx, String name) throws AustinException
    {
        try
        {
            common.gendb.GenWbsWbsWebservice row = common.gendb.GenWbsWbsWebserviceTable.getByName(ctx, ctx.getCompanyId(), name);
            if (row == null)
            {
                throw new ArrayIndexOutOfBoundsException("No web service " + name);
            }
            return row.getId();
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The number of the company's transactions of the web service. */
    public static int getTransactionCountForWbs(AustinContext ctx, int wbsId, int companyId) throws AustinException
    {
        try
        {
            return common.gendb.GenWbsWbsWebserviceTable.countTransactions(ctx, companyId, wbsId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
