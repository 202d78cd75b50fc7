package common.web.webobjects;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.web.webobjects.controls.InputCtrl;

/**
 * An HTML form's controls, by the form's name. The page writes the form tag; the form reads its
 * controls' values back from the request, checks them against their rules, and writes the
 * browser check function check_&lt;name&gt;() that refuses a submit with the rules' messages.
 */
public class Form
{
    private final AustinContext ctx;
    private String name;
    private final List<InputCtrl> ctrls = new ArrayList<InputCtrl>();

    public Form(AustinContext ctx, String name)
    {
        this.ctx = ctx;
        this.name = name;
    }

    /** A form of these controls with their values read from the request. */
    public Form(AustinContext ctx, HttpServletRequest request, String name, InputCtrl[] ctrls)
    {
        this(ctx, name);
        registerCtrls(ctrls);
        populateCtrls(request);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /** Adds a control; it then belongs to this form. */
    public void addCtrl(InputCtrl ctrl)
    {
        if (ctrl != null && !ctrls.contains(ctrl))
        {
            ctrls.add(ctrl);
        }
        if (ctrl != null)
        {
            ctrl.setForm(this);
        }
    }

    public void registerCtrls(InputCtrl[] ctrls)
    {
        for (int i = 0; ctrls != null && i < ctrls.length; i++)
        {
            addCtrl(ctrls[i]);
        }
    }

    public List getCtrls()
    {
        return ctrls;
    }

    /** Reads each control's value back from the request. */
    public void populateCtrls(HttpServletRequest request)
    {
        for (InputCtrl c : ctrls)
        {
            c.populate(request);
        }
    }

    /** The messages of the rules that the controls' values break; empty when all pass. */
    public List<String> validate()
    {
        List<String> errors = new ArrayList<String>();
        for (InputCtrl c : ctrls)
        {
            errors.addAll(c.validate());
        }
        return errors;
    }

    /** The call of the browser check function, true when the form may be submitted. */
    public String getJSCheckFunction()
    {
        return "check_" + name + "()";
    }

    /** The browser check function: it shows the broken rules' messages and returns false. */
    public String getJSValidationCode()
    {
        StringBuffer sb = new StringBuffer("function ").append(getJSCheckFunction()).append("\n{\n    var s = '';\n");
        for (InputCtrl c : ctrls)
        {
            sb.append(c.getJSValidationCode());
        }
        sb.append("    if (s != '')\n    {\n        alert(s);\n        return false;\n    }\n    return true;\n}\n");
        return sb.toString();
    }

    /** The controls' values as hidden inputs, to carry them in another form. */
    public String getHidden()
    {
        StringBuffer sb = new StringBuffer();
        for (InputCtrl c : ctrls)
        {
            sb.append(c.getHidden()).append('\n');
        }
        return sb.toString();
    }
}
