package com.ibm.ccd.rendering.interfaces;

/** The renderer of a widget: writes the widget's html; in debug mode it also writes comments naming the widget. */
public interface IRenderer
{
    void setDebug(boolean debug);

    boolean isDebug();
}
