package common.gendb;

import java.util.Date;

/**
 * A row of tsec_lot_login_times: one login session of a user. The logout method is "U" for a
 * sign-out by the user and "T" for a session that timed out.
 */
public class GenSecLotLoginTimes
{
    int lot_session_id;
    int lot_user_id;
    int lot_company_id;
    Date lot_login_time;
    Date lot_logout_time;
    String lot_logout_method;
    String lot_service_name;

    public GenSecLotLoginTimes(int sessionId, int userId, int companyId, Date loginTime, Date logoutTime,
        String logoutMethod, String serviceName)
    {
        lot_session_id = sessionId;
        lot_user_id = userId;
        lot_company_id = companyId;
        lot_login_time = loginTime;
        lot_logout_time = logoutTime;
        lot_logout_method = logoutMethod;
        lot_service_name = serviceName;
    }

    public Date getLoginTime()
    {
        return lot_login_time;
    }

    public Date getLogoutTime()
    {
        return lot_logout_time;
    }

    public String getLogoutMethod()
    {
        return lot_logout_method;
    }

    public String getServiceName()
    {
        return lot_service_name;
    }
}
