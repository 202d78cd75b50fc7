package common.security.interfaces;

/** Tells what the logged-in user may do. */
public interface ISecurityAccessHandler
{
    boolean hasAccess(int objectActionId);
}
