package common.security.interfaces;

/** The logged-in user, the user's own company and the effective company the user works in. */
public interface IUserData
{
    int getUserId();

    String getUsername();

    int getCompanyId();

    void setCompanyId(int companyId);

    String getCompanyCode();

    /** Bit 1 set: the user's page visits are written to the activity log. */
    int getLogFlag();

    int getEffCmpId();

    String getEffCmpCode();

    String getEffCmpName();

    String getFirstName();

    String getLastName();

    String getUserTitle();

    String getUserEmail();

    String getUserAddress();

    String getUserPhone();

    String getUserFax();
}
