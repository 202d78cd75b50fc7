package common.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

import common.menu.Look;
import common.menu.interfaces.IColorScheme;

/** The user's look and colour schemes, the current menu, and where a page forwards to next. */
public class GUIContext implements Serializable
{
    private final AustinContext ctx;
    private Look look;
    private String forwardURL;
    private HashMap forwardParams = new LinkedHashMap();
    private int currentSubMenu = -1;

    GUIContext(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    public Look getLook()
    {
        if (look == null)
        {
            buildLook(null);
        }
        return look;
    }

    /** Builds the named look, or the default look where the name is null or unknown. */
    public void buildLook(String lookName)
    {
        look = Look.build(ctx, lookName);
    }

    public IColorScheme getColorScheme(String name)
    {
        return getLook().getColorScheme(name);
    }

    public int getCurrentSubMenu()
    {
        return currentSubMenu;
    }

    public void setCurrentSubMenu(int subMenu)
    {
        currentSubMenu = subMenu;
    }

    public boolean isJSPForwardSet()
    {
        return forwardURL != null;
    }

    public String getJSPForwardURL()
    {
        return forwardURL;
    }

    /** Sets the page to forward to; null clears it and its parameters. */
    public void setJSPForwardURL(String url)
    {
        forwardURL = url;
        if (url == null)
        {
            forwardParams = new LinkedHashMap();
        }
    }

    public HashMap getJSPForwardParams()
    {
        return forwardParams;
    }

    public void setJSPForwardParam(String name, String value)
    {
        forwardParams.put(name, value);
    }
}
