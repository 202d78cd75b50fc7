package com.ibm.ccd.rendering.common;

import java.util.HashMap;
import java.util.Map;

import com.ibm.ccd.rendering.interfaces.IRenderingMgr;
import com.ibm.ccd.rendering.interfaces.IStandAloneWidget;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;

/**
 * The stand-alone widgets of a session, kept in the session by name. The known widget types are
 * "content/ItemDataEntryScreen" (the data entry screen of an item),
 * "content/ItemWorkflowStepScreen" (a step of a collaboration area, where its performers work on its entries)
 * and "content/CategoryDataEntryScreen" (the data entry screen of a category).
 */
public class RenderingMgr implements IRenderingMgr
{
    /** The session key of the map of the session's widgets by name. */
    private static final String SESSION_KEY = "rendering_standalone_widgets";

    public static final String ITEM_DATA_ENTRY_SCREEN = "content/ItemDataEntryScreen";

    public static final String ITEM_WORKFLOW_STEP_SCREEN = "content/ItemWorkflowStepScreen";

    public static final String CATEGORY_DATA_ENTRY_SCREEN = "content/CategoryDataEntryScreen";

    private final AustinContext ctx;

    public RenderingMgr(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    public IStandAloneWidget getNewStandAloneWidget(FuzaoRequest request, String type, String name, int subMenu)
    {
        IStandAloneWidget widget = null;
        if (ITEM_DATA_ENTRY_SCREEN.equals(type))
        {
            widget = new ItemDataEntryScreen(ctx, type, name);
        }
        if (ITEM_WORKFLOW_STEP_SCREEN.equals(type))
        {
            widget = new ItemWorkflowStepScreen(ctx, type, name);
        }
        if (CATEGORY_DATA_ENTRY_SCREEN.equals(type))
        {
            widget = new CategoryDataEntryScreen(ctx, type, name);
        }
        if (widget != null)
        {
            getWidgets().put(name, widget);
        }
        return widget;
    }

    public IStandAloneWidget getExistingStandAloneWidget(FuzaoRequest request, String type, String name, int subMenu)
    {
        IStandAloneWidget widget = getWidgets().get(name);
        if (widget == null || (type != null && !type.equals(widget.getType())))
        {
            return null;
        }
        return widget;
    }

    public void freeStandAloneWidget(IStandAloneWidget widget)
    {
        if (widget != null)
        {
            getWidgets().remove(widget.getName());
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, IStandAloneWidget> getWidgets()
    {
        Object stored = ctx.getSessionContext().getFromSession(SESSION_KEY);
        if (stored instanceof Map)
        {
            return (Map<String, IStandAloneWidget>) stored;
        }
        Map<String, IStandAloneWidget> widgets = new HashMap<String, IStandAloneWidget>();
        ctx.getSessionContext().saveIntoSession(SESSION_KEY, widgets);
        return widgets;
    }
}
