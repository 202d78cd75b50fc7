package common.security.interfaces;

import java.sql.SQLException;

/** Logs a user in and tells whether the session has a valid login. */
public interface ISecurityAuthenticationHandler
{
    /** Logs the user of the company in when the password is right; isValid tells whether it was. */
    void validate(String username, String password, String companyCode);

    boolean isValid();

    /** Makes the company of this code the effective one; false when the user may not or it has no company. */
    boolean setEffCmpUsingCode(String companyCode);

    /** The data of another user of the company, or null. */
    IUserData getUserData(int userId, int companyId) throws SQLException;
}
