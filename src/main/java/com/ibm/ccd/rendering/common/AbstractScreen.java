package com.ibm.ccd.rendering.common;

import java.io.Serializable;

import com.ibm.ccd.rendering.interfaces.IRenderer;
import com.ibm.ccd.rendering.interfaces.IStandAloneWidget;

import common.context.AustinContext;

/**
 * The base of the program's stand-alone screens (widgets that render themselves): the context
 * they render in, their type and name as the rendering manager made them, and the debug flag.
 */
public abstract class AbstractScreen implements IStandAloneWidget, IRenderer, Serializable
{
    protected final transient AustinContext ctx;
    protected final String type;
    protected final String name;
    protected boolean debug;

    protected AbstractScreen(AustinContext ctx, String type, String name)
    {
        this.ctx = ctx;
        this.type = type;
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public IRenderer getRenderer()
    {
        return this;
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public boolean isDebug()
    {
        return debug;
    }
}
