package common.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node of an XML document as the pages and scripts walk it: the elements of a name below it,
 * and the text of a child element.
 */
public class AustinNode
{
    private final Node node;

    public AustinNode(Document doc)
    {
        this.node = doc;
    }

    public AustinNode(Element element)
    {
        this.node = element;
    }

    /**
     * The elements of the name below this node: with onlyChildren, its child elements of that name;
     * otherwise those at any depth, in document order. Null where there is none.
     */
    public AustinNode[] getNodes(String name, boolean onlyChildren)
    {
        List<AustinNode> found = new ArrayList<AustinNode>();
        if (onlyChildren)
        {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node child = children.item(i);
                if (child instanceof Element && name.equals(child.getNodeName()))
                {
                    found.add(new AustinNode((Element) child));
                }
            }
        }
        else
        {
            NodeList all = (node instanceof Document) ? ((Document) node).getElementsByTagName(name)
                : ((Element) node).getElementsByTagName(name);
            for (int i = 0; i < all.getLength(); i++)
            {
                found.add(new AustinNode((Element) all.item(i)));
            }
        }
        return found.isEmpty() ? null : found.toArray(new AustinNode[found.size()]);
    }

    /** The text of the first child element of the name, or of the attribute of the name; null where there is neither. */
    public String getValue(String name)
    {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child instanceof Element && name.equals(child.getNodeName()))
            {
                return child.getTextContent();
            }
        }
        if (node instanceof Element && ((Element) node).hasAttribute(name))
        {
            return ((Element) node).getAttribute(name);
        }
        return null;
    }
}
