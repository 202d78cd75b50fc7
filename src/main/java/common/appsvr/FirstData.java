package common.appsvr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import common.util.Configuration;

/** The first company and its administrator, from the settings, made on the first start. */
class FirstData
{
    static void create(Connection conn) throws SQLException
    {
        try (PreparedStatement ps = conn.prepareStatement(
            "insert into tsec_cmp_company (cmp_id, cmp_code, cmp_name, cmp_is_vendor) values (?, ?, ?, 0)"))
        {
            ps.setInt(1, 1);
            ps.setString(2, Configuration.getValue("first_company_code"));
            ps.setString(3, Configuration.getValue("first_company_name"));
            ps.executeUpdate();
        }
        try (PreparedStatement ps = conn.prepareStatement(
            "insert into tsec_scu_user (scu_user_id, scu_company_id, scu_username, scu_password, scu_first_name, scu_last_name, scu_log_flag, scu_disabled) values (?, ?, ?, ?, ?, ?, 0, 0)"))
        {
            ps.setInt(1, 1);
            ps.setInt(2, 1);
            ps.setString(3, Configuration.getValue("first_user_name"));
            ps.setString(4, Configuration.getValue("first_user_password"));
            ps.setString(5, Configuration.getValue("first_user_name"));
            ps.setString(6, "");
            ps.executeUpdate();
        }
    }
}
