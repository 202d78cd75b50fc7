package com.ibm.ccd.rendering.interfaces;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import common.appsvr.current.context.FuzaoRequest;

/** A widget that a page shows on its own (a screen), known in the session by its type and name. */
public interface IStandAloneWidget
{
    /** The widget's type, e.g. "content/ItemDataEntryScreen". */
    String getType();

    /** The widget's name (a path starting with "/"). */
    String getName();

    IRenderer getRenderer();

    /** Takes the request's values and writes the widget's html to the page. */
    void plug(FuzaoRequest request, JspWriter out) throws IOException;
}
