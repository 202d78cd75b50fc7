package common.appsvr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import common.context.SecurityContext;
import common.enum_.gen.CategoryTreeTypeEnum;
import common.gendb.GenSecOacObjectAction;
import common.gendb.GenSecObgObjectGroupTable;
import common.security.ObjectActionInfo;
import common.util.Configuration;

/**
 * The first company (not the vendor's), its default access control group, its administrator and an
 * Admin role with every object action, its organization hierarchy with the administrator in its
 * root organization, from the settings, made on the first start; and the vendor's own company with
 * its user Admin, who has no password.
 */
class FirstData
{
    /** The names of the company's organization hierarchy and of its root organization. */
    static final String DEFAULT_ORGANIZATION_TREE = "Default Organization Hierarchy";
    static final String DEFAULT_ORGANIZATION = "Default Organization";
    /** The vendor's own company and its user. */
    static final int VENDOR_COMPANY_ID = 1;
    static final String VENDOR_COMPANY_CODE = "trigo";
    static final String VENDOR_USER = "Admin";

    static void create(Connection conn) throws SQLException
    {
        int cmpId = nextId(conn, "seq_sec_cmp");
        int userId = nextId(conn, "seq_sec_scu");
        int roleId = nextId(conn, "seq_sec_rol");
        int obgId = nextId(conn, "seq_sec_obg");
        String username = Configuration.getValue("first_user_name");
        insert(conn, "insert into tsec_cmp_company (cmp_id, cmp_code, cmp_name, cmp_is_vendor) values (?, ?, ?, 0)",
            cmpId, Configuration.getValue("first_company_code"), Configuration.getValue("first_company_name"));
        insert(conn, "insert into tsec_obg_object_group (obg_id, obg_company_id, obg_name, obg_desc) values (?, ?, ?, ?)",
            obgId, cmpId, GenSecObgObjectGroupTable.DEFAULT_GROUP_NAME, GenSecObgObjectGroupTable.DEFAULT_GROUP_NAME);
        insert(conn, "insert into tsec_scu_user (scu_user_id, scu_company_id, scu_username, scu_password, scu_first_name, scu_last_name) values (?, ?, ?, ?, ?, ?)",
            userId, cmpId, username, SecurityContext.hashPassword(Configuration.getValue("first_user_password")), username, "");
        insert(conn, "insert into tsec_rol_role (rol_role_id, rol_company_id, rol_role_name, rol_role_desc) values (?, ?, ?, ?)",
            roleId, cmpId, "Admin", "Administrator");
        insert(conn, "insert into tsec_urm_user_role_map (urm_user_id, urm_role_id) values (?, ?)", userId, roleId);
        int ctrId = nextId(conn, "seq_ctg_ctr");
        int orgId = nextId(conn, "seq_ctg_cat");
        insert(conn, "insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type) values (?, ?, ?, ?)",
            ctrId, cmpId, DEFAULT_ORGANIZATION_TREE, CategoryTreeTypeEnum.ORGANIZATION_TREE_ENUM.db);
        insert(conn, "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (?, ?, ?, null, ?)",
            orgId, cmpId, ctrId, DEFAULT_ORGANIZATION);
        insert(conn, "insert into tsec_uom_user_organization_map (uom_user_id, uom_category_id) values (?, ?)", userId, orgId);
        for (GenSecOacObjectAction action : ObjectActionInfo.getObjectActions())
        {
            insert(conn, "insert into tsec_rac_role_access (rac_company_id, rac_role_id, rac_obg_id, rac_oac_name) values (?, ?, ?, ?)",
                cmpId, roleId, obgId, action.getName());
        }
        // the vendor's own company (id 1, code trigo) and its user Admin without a password: no login
        // takes it; only AustinContext.getInitializedContext (the invoker, the uploader) acts for it
        insert(conn, "insert into tsec_cmp_company (cmp_id, cmp_code, cmp_name, cmp_is_vendor) values (?, ?, ?, 1)",
            VENDOR_COMPANY_ID, VENDOR_COMPANY_CODE, VENDOR_COMPANY_CODE);
        insert(conn, "insert into tsec_obg_object_group (obg_id, obg_company_id, obg_name, obg_desc) values (?, ?, ?, ?)",
            nextId(conn, "seq_sec_obg"), VENDOR_COMPANY_ID, GenSecObgObjectGroupTable.DEFAULT_GROUP_NAME,
            GenSecObgObjectGroupTable.DEFAULT_GROUP_NAME);
        insert(conn, "insert into tsec_scu_user (scu_user_id, scu_company_id, scu_username, scu_password) values (?, ?, ?, null)",
            nextId(conn, "seq_sec_scu"), VENDOR_COMPANY_ID, VENDOR_USER);
    }

    private static int nextId(Connection conn, String sequence) throws SQLException
    {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select nextval('" + sequence + "')"))
        {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static void insert(Connection conn, String sql, Object... params) throws SQLException
    {
        try (PreparedStatement ps = conn.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
            {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }
}
