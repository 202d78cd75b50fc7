package common.db;

/**
 * The named queries of the program: QueryName[id] is a query's name and statements[id] its SQL
 * text, whose '?' marks take the values. QueryExec runs them by id; the database query page shows
 * a query's text by its id and fills its marks from the arguments it is given.
 */
public class QueryXML
{
    public static final int GET_LOGGEDIN_USERS = 0;
    public static final int GET_LOGGEDIN_USERS_COMPANY = 1;
    public static final int GET_ALL_USER_ORDERBY_LASTNAME = 2;
    public static final int GET_COMPANY_USER_ORDERBY_LASTNAME = 3;
    public static final int GET_ALL_USER_ORDERBY_COMPANY = 4;
    public static final int GET_COMPANY_USER_ORDERBY_COMPANY = 5;
    public static final int GET_LOG_ACTIVITY_SUMM = 6;
    public static final int GET_FROM_USG_SCU = 7;
    public static final int VIEW_NODE_SEARCH = 8;
    public static final int INSERT_USAGE_EVENT = 9;
    public static final int GET_USAGE_COUNTS = 10;
    public static final int GET_SPECS_BY_COMPANY_AND_TYPE = 11;
    public static final int GET_SPECS_BY_COMPANY_TYPE_AND_OTHER = 12;
    public static final int GET_SPECS_BY_COMPANY_TYPE_AND_ALPHA = 13;
    public static final int GET_CURRENT_DB_TIME = 14;
    public static final int GET_ORM_BY_OBG_ID = 15;
    public static final int GET_ORM_BY_ROLE_ID = 16;
    public static final int GET_MESSAGE_COUNT_FOR_QUEUE = 17;
    public static final int GET_ALL_ROLE_LOCALES = 18;
    public static final int GET_ATTR_GROUP_DATA_SOURCE = 19;
    public static final int GET_EVENT_GROUPS = 20;
    public static final int GET_EVENT_GROUPS_FOR_QUEUE = 21;
    public static final int GET_ORDERED_ACTIONABLES_FOR_COMPANY_NON_QUEUE = 22;
    public static final int GET_ORDERED_ACTIONABLES_FOR_COMPANY_QUEUE_EXTERNAL = 23;
    public static final int GET_ORDERED_ACTIONABLES_FOR_COMPANY_QUEUE = 24;
    public static final int GET_MESSAGE_TYPE_FOR_QUEUE_BY_NAME = 25;
    public static final int GET_FEEDS_USING_DATA_SRC = 26;

    /** The current specs of two companies with a spec attribute of a value: id, name, company id. */
    private static final String SPEC_ROWS =
        "select spc_id, spc_name, spc_company_id from spc, spa where spc_company_id in (?, ?) and spc_next_version_id = 999999999"
        + " and spa_spec_id = spc_id and spa_next_version_id = 999999999 and spa_name = ? and spa_value = ?";

    /** The columns of a user row of the activity log: id, company name, log flag, the address to mail (the notify e-mail, else the e-mail), notify e-mail. */
    private static final String USER_ROW =
        "select scu_user_id, cmp_name, scu_log_flag, nvl(scu_notify_email, scu_email), scu_notify_email from tsec_scu_user, tsec_cmp_company"
        + " where scu_company_id = cmp_id";

    public static final String[] QueryName = {
        "getLoggedinUsers",
        "getLoggedinUsersCompany",
        "getAllUserOrderbyLastname",
        "getCompanyUserOrderbyLastname",
        "getAllUserOrderbyCompany",
        "getCompanyUserOrderbyCompany",
        "getLogActivitySumm",
        "getFromUsgScu",
        "viewNodeSearch",
        "insertUsageEvent",
        "getUsageCounts",
        "getSpecsByCompanyAndType",
        "getSpecsByCompanyTypeAndOther",
        "getSpecsByCompanyTypeAndAlpha",
        "getCurrentDbTime",
        "getOrmByObgId",
        "getOrmByRoleId",
        "getMessageCountForQueue",
        "getAllRoleLocales",
        "getAttrGroupDataSource",
        "getEventGroups",
        "getEventGroupsForQueue",
        "getOrderedActionablesForCompanyNonQueue",
        "getOrderedActionablesForCompanyQueueExternal",
        "getOrderedActionablesForCompanyQueue",
        "getMessageTypeForQueueByName",
        "getFeedsUsingDataSrc",
    };

    public static final String[] statements = {
        // the users with an open session (logged in, not yet out)
        "select distinct lot_user_id from tsec_lot_login_times where lot_logout_time is null",
        "select distinct lot_user_id from tsec_lot_login_times where lot_logout_time is null and lot_company_id = ?",
        USER_ROW + " order by upper(scu_last_name), upper(scu_first_name), upper(scu_username)",
        USER_ROW + " and scu_company_id = ? order by upper(scu_last_name), upper(scu_first_name), upper(scu_username)",
        USER_ROW + " order by upper(cmp_name), upper(scu_last_name), upper(scu_username)",
        USER_ROW + " and scu_company_id = ? order by upper(cmp_name), upper(scu_last_name), upper(scu_username)",
        // the pages a user visited and how often, the most visited first
        "select log_page_id, count(*) hits from tsec_log_useractivity where log_user_id = ?"
        + " group by log_page_id order by hits desc, log_page_id",
        // a company's usage events of one name: name, time, description, user id, user name
        "select evt_name, evt_date, evt_desc, evt_user_id, scu_username from tusg_evt_event left join tsec_scu_user"
        + " on scu_user_id = evt_user_id where evt_company_id = ? and evt_name = ? order by evt_date desc",
        // the attributes of a data entry view (of a view type: item edit, category edit, ...) whose name has the text: tab, attribute, spec
        "select distinct etp_tab_name, nod_name, spc_name from tctg_etp_entry_tabbed_pane, tctg_tpa_tabbed_pane_attr, agd, nod, spc"
        + " where etp_view_id = ? and etp_sub_view_id = ? and tpa_tab_id = etp_tab_id"
        + " and agd_attr_group_id = tpa_attr_group_id and nod_id = agd_node_id and nod_next_version_id = 999999999"
        + " and spc_id = nod_spec_id and spc_next_version_id = 999999999 and upper(nod_name) like '%' || ? || '%'",
        "insert into tusg_evt_event (evt_company_id, evt_user_id, evt_name, evt_date, evt_desc) values (?, ?, ?, ?, ?)",
        // how many usage events of each name a company has
        "select evt_name, count(*) from tusg_evt_event where evt_company_id = ? group by evt_name order by evt_name",
        // the current specs of a company and of the system company whose spec attribute (TYPE) has
        // the value: id, name, company id; all of them, those whose names start with no letter,
        // and those whose names are like the pattern
        SPEC_ROWS + " order by upper(spc_name)",
        SPEC_ROWS + " and upper(substr(spc_name, 1, 1)) not between 'A' and 'Z' order by upper(spc_name)",
        SPEC_ROWS + " and upper(spc_name) like upper(?) order by upper(spc_name)",
        // the database's time, as the database writes it
        "select to_char(current_timestamp, 'YYYY-MM-DD HH24:MI:SS') from dual",
        // the roles that have access to an access control group (role id, role name, the names of
        // the role's actions in the group as a list, group id), and the groups of a role
        "select rac_role_id, rol_role_name, listagg(rac_oac_name, ',') within group (order by rac_oac_name), rac_obg_id"
        + " from tsec_rac_role_access, tsec_rol_role where rac_obg_id = ? and rac_company_id = ? and rol_role_id = rac_role_id"
        + " group by rac_role_id, rol_role_name, rac_obg_id order by rac_role_id",
        "select distinct rac_obg_id from tsec_rac_role_access where rac_role_id = ? and rac_company_id = ? order by rac_obg_id",
        // how many messages a queue of a company holds
        "select count(*) from tque_msg_message where msg_queue_id = ? and msg_company_id = ?",
        // the attributes of a role whose names are like the pattern (the role's locales: ROLE_LOCALES%)
        "select * from tsec_rat_role_attributes where rat_company_id = ? and rat_role_id = ? and rat_name like ? order by rat_name",
        // the attribute collections of the two companies and how each holds a spec node: the node
        // listed (L), by its whole spec (R, unless the node was taken out), or not (null); then the
        // collection's name and id. The values: spec, node, version (twice), the two companies.
        "select agn_included, atg_name, ag_id from (select (select max(a.agn_included) from agn a where a.agn_attr_group_id = agr_attr_group_id"
        + " and a.agn_spec_id = p_spec and a.agn_version_id <= p_version and a.agn_next_version_id >= p_next_version"
        + " and ((a.agn_included = 'L' and a.agn_node_id = p_node) or (a.agn_included = 'R' and not exists (select 1 from agn n"
        + " where n.agn_attr_group_id = agr_attr_group_id and n.agn_spec_id = p_spec and n.agn_node_id = p_node and n.agn_included = 'N'))))"
        + " agn_included, agr_attr_group_name atg_name, agr_attr_group_id ag_id from agr, (select cast(? as int) p_spec, cast(? as int) p_node,"
        + " cast(? as int) p_version, cast(? as int) p_next_version, cast(? as int) p_company, cast(? as int) p_other_company from dual) p"
        + " where agr_company_id in (p_company, p_other_company)) q_groups",
        // the event groups of a company's alerts that are not of a status (DELETED), and of the
        // actionable messages of one of its queues
        "select distinct act_event_group_name from tevt_act_actionables where act_company_id = ?"
        + " and (act_status is null or act_status <> ?) order by act_event_group_name",
        "select distinct acm_type from tevt_acm_actionable_messages where acm_company_id = ? and acm_queue_id = ? order by acm_type",
        // a company's alerts that are not of a status, each level by its first three letters (ERR,
        // INF, SYS, WAR), by group, newest first; and the actionable messages of one of its queues
        "select act_id, act_company_id, act_type, act_desc_sub_id, act_event_group_name, upper(substr(act_level, 1, 3)) act_level,"
        + " act_timestamp, act_text, act_status from tevt_act_actionables where act_company_id = ?"
        + " and (act_status is null or act_status <> ?) order by act_event_group_name, act_timestamp desc",
        "select * from tevt_acm_actionable_messages where acm_company_id = ? and acm_queue_id = ? order by acm_type, acm_timestamp desc",
        // the alerts of a company whose messages came to one of its queues (not of a status: DELETED),
        // each level by its first three letters (ACT, INF, ...), by group and level, newest first
        "select act_id, act_company_id, act_type, act_desc_sub_id, act_event_group_name, upper(substr(act_level, 1, 3)) act_level,"
        + " act_timestamp, act_text, act_status, act_event_name from tevt_act_actionables, tque_msg_message"
        + " where act_company_id = ? and msg_company_id = act_company_id and msg_message_id = act_desc_sub_id and msg_queue_id = ?"
        + " and (act_status is null or act_status <> ?) order by act_event_group_name, act_level, act_timestamp desc",
        // the message types of a name that a queue has on its own, and through its protocol
        "select msd_type_id, msd_company_id, msd_message_type from tque_msd_message_definition, tque_qmm_queue_message_map"
        + " where qmm_queue_id = ? and qmm_msg_type_id = msd_type_id and msd_message_type = ?"
        + " union select msd_type_id, msd_company_id, msd_message_type from tque_msd_message_definition,"
        + " tque_qtm_que_type_message_map, tque_mqu_queue where mqu_queue_id = ? and qtm_queue_type = mqu_protocol"
        + " and qtm_msg_type_id = msd_type_id and msd_message_type = ?",
        // the names of a company's feeds that fetch from a data source
        "select fee_name from tctg_fee_feed where fee_company_id = ? and fee_data_source_id = ? order by upper(fee_name)",
    };
}
