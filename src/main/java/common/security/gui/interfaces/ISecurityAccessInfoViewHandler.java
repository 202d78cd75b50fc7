package common.security.gui.interfaces;

import common.context.AustinContext;

/** Saves what a view of a role's access posted (the request is the first argument); returns the message to show. */
public interface ISecurityAccessInfoViewHandler
{
    String handleSecurityAccessInfo(AustinContext ctx, Object[] args) throws Exception;
}
