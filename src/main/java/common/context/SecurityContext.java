package common.context;

import java.io.Serializable;

import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;

/** The session's login: the user, the company, the effective company and the user's rights. */
public class SecurityContext implements ISecurityAuthenticationHandler, ISecurityAccessHandler, IUserData, Serializable
{
    private final AustinContext ctx;
    private boolean valid;
    private int userId = -1;
    private String username;
    private int companyId = -1;
    private String companyCode;
    private int effCmpId = -1;
    private int logFlag;
    private boolean vendorUser;

    SecurityContext(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    public void validate(String username, String password, String companyCode)
    {
        valid = false;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setEffCmpUsingCode(String companyCode)
    {
    }

    public boolean hasAccess(int objectActionId)
    {
        return false;
    }

    public int getUserId()
    {
        return userId;
    }

    public String getUsername()
    {
        return username;
    }

    public int getCompanyId()
    {
        return companyId;
    }

    public String getCompanyCode()
    {
        return companyCode;
    }

    public int getLogFlag()
    {
        return logFlag;
    }

    public int getEffCmpId()
    {
        return effCmpId;
    }

    /** True for a user of the company whose record says it is the vendor's own company. */
    public boolean isVendorUser()
    {
        return vendorUser;
    }
}
