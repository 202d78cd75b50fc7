package common.web.webobjects.controls;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.validators.IInputValidator;

/**
 * The base of the form controls: a named field with a value, the rules its value must
 * pass and the JavaScript it runs on its events. toString writes the field's HTML; populate reads
 * the posted value back from the request; validate checks it against the rules.
 */
public abstract class InputCtrl
{
    /** Which dates a date control accepts. */
    public static final int DATES_ALL = 0;
    public static final int DATES_PAST = 1;
    public static final int DATES_FUTURE = 2;

    /** The browser events a handler is added for, by number (see addJSEventHandler). */
    public static final int EVENT_ON_CHANGE = 0;
    public static final int EVENT_ON_DBLCLICK = 1;
    public static final int EVENT_ON_SELECT = 2;
    public static final int EVENT_ON_CLICK = 3;
    protected static final String[] EVENT_ATTRS = {"onChange", "onDblClick", "onSelect", "onClick"};

    protected final AustinContext ctx;
    protected String name;
    protected String value;
    protected Form form;
    protected boolean disabled;
    protected final List<IInputValidator> validators = new ArrayList<IInputValidator>();
    protected final JSEventHandler[] handlers = new JSEventHandler[EVENT_ATTRS.length];

    protected InputCtrl(AustinContext ctx, String name, String value)
    {
        this.ctx = ctx;
        this.name = name;
        this.value = (value == null) ? "" : value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = (value == null) ? "" : value;
    }

    public Form getForm()
    {
        return form;
    }

    public void setForm(Form form)
    {
        this.form = form;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    /** True when a check box or radio button is checked; other fields are never checked. */
    public boolean isChecked()
    {
        return false;
    }

    /** The JavaScript expression for the field's element in the page. */
    public String getJSHandle()
    {
        if (form != null && form.getName() != null)
        {
            return "document." + form.getName() + "." + name;
        }
        return "document.getElementsByName('" + name + "')[0]";
    }

    /** The JavaScript expression for the field's current value. */
    public String getJSValueExp()
    {
        return getJSHandle() + ".value";
    }

    public void addValidator(IInputValidator validator)
    {
        validators.add(validator);
    }

    /** The control's own rule on its value (a date control checks its format), or null. */
    public IInputValidator getCtrlValidator()
    {
        return null;
    }

    /**
     * Adds code run on an event: 0 change, 1 double click, 2 select, 3 click. A second handler
     * for the same event runs after the first.
     */
    public void addJSEventHandler(int event, JSEventHandler handler)
    {
        if (handlers[event] == null)
        {
            handlers[event] = handler;
        }
        else
        {
            handlers[event] = new JSEventHandler(handlers[event].toString() + ";" + handler.toString());
        }
    }

    /** The handler attributes of the field's tag. */
    protected String getEventAttributes()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < handlers.length; i++)
        {
            if (handlers[i] != null)
            {
                sb.append(' ').append(EVENT_ATTRS[i]).append("=\"")
                    .append(StringUtils.escapeForHTML(handlers[i].toString())).append('"');
            }
        }
        if (disabled)
        {
            sb.append(" disabled");
        }
        return sb.toString();
    }

    /** Reads the posted value; a field that was not posted keeps its value. */
    public void populate(HttpServletRequest request)
    {
        String posted = request.getParameter(name);
        if (posted != null)
        {
            value = posted;
        }
    }

    /** The messages of the rules the value breaks; empty when it passes. */
    public List<String> validate()
    {
        List<String> errors = new ArrayList<String>();
        IInputValidator own = getCtrlValidator();
        if (own != null && own.isActive())
        {
            addError(errors, own.validate(value));
        }
        for (IInputValidator v : validators)
        {
            if (v.isActive())
            {
                addError(errors, v.validate(value));
            }
        }
        return errors;
    }

    private static void addError(List<String> errors, String message)
    {
        if (message != null)
        {
            errors.add(message);
        }
    }

    /** JavaScript statements that add the messages of the broken rules to the variable s. */
    public String getJSValidationCode()
    {
        StringBuffer sb = new StringBuffer();
        IInputValidator own = getCtrlValidator();
        if (own != null)
        {
            sb.append("    s += (");
            own.render(sb);
            sb.append(")();\n");
        }
        for (IInputValidator v : validators)
        {
            sb.append("    s += (");
            v.render(sb);
            sb.append(")();\n");
        }
        return sb.toString();
    }

    /** The field as a hidden input with its value. */
    public String getHidden()
    {
        return "<input type=hidden name=\"" + StringUtils.escapeForHTML(name) + "\" value=\""
            + StringUtils.escapeForHTML(value) + "\">";
    }

    /** The field's HTML. */
    public abstract String toString();
}
