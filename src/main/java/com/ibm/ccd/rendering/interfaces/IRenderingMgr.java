package com.ibm.ccd.rendering.interfaces;

import common.appsvr.current.context.FuzaoRequest;

/** Creates the stand-alone widgets of a session, finds them again by type and name, and frees them. */
public interface IRenderingMgr
{
    /** A new widget of the type under the name (replacing one of the same name), or null for an unknown type. */
    IStandAloneWidget getNewStandAloneWidget(FuzaoRequest request, String type, String name, int subMenu);

    /** The session's widget of the type and name, or null. */
    IStandAloneWidget getExistingStandAloneWidget(FuzaoRequest request, String type, String name, int subMenu);

    /** Forgets the widget. */
    void freeStandAloneWidget(IStandAloneWidget widget);
}
