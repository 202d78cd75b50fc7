package common.security.gui.interfaces;

import common.context.AustinContext;

/** A view of a role's access (its screens, its rights): getView writes it from the arguments the page passes. */
public interface ISecurityAccessInfoView
{
    /** The view as HTML (or "" where it fills the page's tables given in the arguments). */
    String getView(AustinContext ctx, Object[] args) throws Exception;
}
