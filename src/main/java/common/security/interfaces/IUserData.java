package common.security.interfaces;

/** The logged-in user and company. */
public interface IUserData
{
    int getUserId();

    String getUsername();

    int getCompanyId();

    String getCompanyCode();

    int getLogFlag();

    int getEffCmpId();
}
