package common.security;

import java.io.Serializable;
import java.util.Date;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import common.context.AustinContext;
import common.context.DBContext;
import common.gendb.GenSecLotLoginTimes;
import common.gendb.GenSecLotLoginTimesTable;
import common.logger.Logger;
import common.security.interfaces.IUserData;
import common.util.Configuration;

/**
 * Kept in the session from the login on: writes the login time to tsec_lot_login_times when it is
 * put in the session, and the logout time when it leaves it, with "U" when the user signed out and
 * "T" when the session timed out. It writes through a context of its own, since the request's
 * connection may be gone or in the middle of a transaction.
 */
public class LoginLogoutListener implements HttpSessionBindingListener, Serializable
{
    private final int userId;
    private final int companyId;
    private int sessionId = -1;
    private boolean userLoggedOutManually;

    public LoginLogoutListener(AustinContext ctx)
    {
        this.userId = ((IUserData) ctx.getSecurityContext()).getUserId();
        this.companyId = ((IUserData) ctx.getSecurityContext()).getCompanyId();
    }

    /** Set by the sign-out page before it ends the session. */
    public void setUserLoggedOutManually(boolean manually)
    {
        userLoggedOutManually = manually;
    }

    public void valueBound(HttpSessionBindingEvent event)
    {
        AustinContext own = new AustinContext();
        DBContext db = own.getDBContext();
        try
        {
            sessionId = GenSecLotLoginTimesTable.getSequence(own);
            GenSecLotLoginTimesTable.insert(own, new GenSecLotLoginTimes(sessionId, userId, companyId, new Date(), null, null,
                Configuration.getValue("service_name", "appsvr")));
        }
        catch (Exception e)
        {
            Logger.getLogger("security").error("login time", e);
        }
        finally
        {
            db.cleanUp();
        }
    }

    public void valueUnbound(HttpSessionBindingEvent event)
    {
        AustinContext own = new AustinContext();
        DBContext db = own.getDBContext();
        try
        {
            GenSecLotLoginTimesTable.updateLogout(own, new GenSecLotLoginTimes(sessionId, userId, companyId, null, new Date(),
                userLoggedOutManually ? "U" : "T", null));
        }
        catch (Exception e)
        {
            Logger.getLogger("security").error("logout time", e);
        }
        finally
        {
            db.cleanUp();
        }
    }
}
