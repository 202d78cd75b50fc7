package com.ibm.ccd.element.interfaces;

import common.appsvr.current.context.FuzaoRequest;
import common.util.ButtonList;

/** The editor of a spec kept in the session: shows its tree and applies the posted changes. */
public interface ISpecView
{
    ISpec getSpec();

    /** Applies the request's action to the spec and gives the editor's HTML; adds its buttons. */
    String getHTML(FuzaoRequest request, ButtonList buttons);

    /** The scripts of the editor's form. */
    String getFormJS(FuzaoRequest request);
}
