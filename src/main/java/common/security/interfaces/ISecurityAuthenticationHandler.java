package common.security.interfaces;

/** Logs a user in and tells whether the session has a valid login. */
public interface ISecurityAuthenticationHandler
{
    void validate(String username, String password, String companyCode);

    boolean isValid();

    void setEffCmpUsingCode(String companyCode);
}
