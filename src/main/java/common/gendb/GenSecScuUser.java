/*
 * Holds one user row as fields named after the columns of tsec_scu_user, which GenTable reads into
 * and inserts from by reflection. The getters and setters pass values straight through, except the
 * disabled flag, which is kept as an int and shown as a boolean.
 */
package common.gendb;

/** A row of tsec_scu_user: a user of a company. */
public class GenSecScuUser
{
    /**
     * Each field name is a column name. GenTable matches fields to lowercased column labels, so
     * renaming a field drops it from reads and inserts.
     */
    int scu_user_id;
    int scu_company_id;
    String scu_username;
    String scu_password;
    String scu_first_name;
    String scu_last_name;
    String scu_title;
    String scu_email;
    String scu_phone;
    String scu_fax;
    String scu_address;
    String scu_notify_email;
    /**
     * The flag is written on its own by the setActivityLogging methods of GenSecScuUserTable;
     * updateProfile leaves it alone.
     */
    int scu_log_flag;
    /**
     * 0 means enabled. isDisabled counts any nonzero value as disabled, while setDisabled stores
     * only 1 or 0.
     */
    int scu_disabled;

    public int getUserId()
    {
        return scu_user_id;
    }

    public void setUserId(int userId)
    {
        scu_user_id = userId;
    }

    public int getCompanyId()
    {
        return scu_company_id;
    }

    public void setCompanyId(int companyId)
    {
        scu_company_id = companyId;
    }

    public String getUsername()
    {
        return scu_username;
    }

    public String getPassword()
    {
        return scu_password;
    }

    public String getFirstName()
    {
        return scu_first_name;
    }

    public String getLastName()
    {
        return scu_last_name;
    }

    public String getUserTitle()
    {
        return scu_title;
    }

    public String getUserEmail()
    {
        return scu_email;
    }

    public String getUserPhone()
    {
        return scu_phone;
    }

    public String getUserFax()
    {
        return scu_fax;
    }

    public String getUserAddress()
    {
        return scu_address;
    }

    public String getNotifyEmail()
    {
        return scu_notify_email;
    }

    public void setNotifyEmail(String notifyEmail)
    {
        scu_notify_email = notifyEmail;
    }

    /** Bit 1 set: the user's page visits are written to the activity log. */
    public int getLogFlag()
    {
        return scu_log_flag;
    }

    public void setLogFlag(int logFlag)
    {
        scu_log_flag = logFlag;
    }

    public boolean isDisabled()
    {
        // Any nonzero value read from the column, not just 1, makes the user disabled.
        return scu_disabled != 0;
    }

    public void setUsername(String username)
    {
        scu_username = username;
    }

    /** Sets the stored password (as SecurityContext.hashPassword makes it). */
    public void setPassword(String password)
    {
        scu_password = password;
    }

    public void setFirstName(String firstName)
    {
        scu_first_name = firstName;
    }

    public void setLastName(String lastName)
    {
        scu_last_name = lastName;
    }

    public void setUserTitle(String title)
    {
        scu_title = title;
    }

    public void setUserEmail(String email)
    {
        scu_email = email;
    }

    public void setUserPhone(String phone)
    {
        scu_phone = phone;
    }

    public void setUserFax(String fax)
    {
        scu_fax = fax;
    }

    public void setUserAddress(String address)
    {
        scu_address = address;
    }

    public void setDisabled(boolean disabled)
    {
        // Stored as an int because the column holds a number; true becomes 1 and false becomes 0.
        scu_disabled = disabled ? 1 : 0;
    }
}
