package common.security.interfaces;

import java.sql.SQLException;

/** The settings of a user, each by name and instance ("DEFAULT_INSTANCE" for most). */
public interface IUserSettingMgr
{
    /** The logged-in user's value, or null when it was never set. */
    String getUserSettingValue(String name, String instance) throws SQLException;

    void setUserSettingValue(String name, String instance, String value) throws SQLException;

    String directGetUserSettingValue(int userId, String name, String instance) throws SQLException;

    void directSetUserSettingValue(int userId, String name, String instance, String value) throws SQLException;
}
