package common.austinBeans;

import java.io.Serializable;

import com.ibm.ccd.element.interfaces.INode;

/** An attribute (spec node) chosen on a selection page, kept in the session basket (or none). */
public class SpecAttributeBean implements Serializable
{
    private INode attribute;

    public INode getAttribute()
    {
        return attribute;
    }

    public void setAttribute(INode attribute)
    {
        this.attribute = attribute;
    }
}
