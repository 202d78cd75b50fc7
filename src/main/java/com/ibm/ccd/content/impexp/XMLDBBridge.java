/*
 * Turns a spec file into a new stored spec. toDB parses the file, names and types the spec, then
 * walks the DOM. Spec XML goes through readSpecChildren, which recurses on node elements. A schema
 * goes through topElement, readSchemaChildren, readParticles and readSchemaElement, which recurse
 * through nested inline complex types. Nodes are made under their parent's path, so a parent
 * always exists before its children. Only after every node exists is the primary key path resolved
 * to a node id, and the spec is stored last.
 */
package com.ibm.ccd.content.impexp;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ibm.ccd.element.common.Spec;
import com.ibm.ccd.element.common.SpecNode;
import com.ibm.ccd.element.interfaces.INode;

import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.CommonAttributesEnum;
import common.enum_.gen.SpecTypeEnum;
import common.error.AustinException;
import common.util.StringUtils;

/**
 * Reads a spec from a file and writes it as a new spec of the context's company. Spec XML:
 * {@code <spec name="..." type="PRIMARY_SPEC" primaryKey="path below the root">}, holding
 * {@code <attribute name="..." value="..."/>} (spec attributes) and nested
 * {@code <node name="..." type="STRING">} elements with their own attribute elements (an
 * enumeration attribute repeats for each value). An XML schema: the elements below the top element
 * become nodes, complex ones groupings; simple types give the type, length, enumeration values,
 * and minOccurs/maxOccurs the occurrences.
 */
public class XMLDBBridge
{
    /**
     * File type values. The factory maps "XSD" in any case to XSD and every other value to XML.
     */
    public static final String XML = "XML";
    public static final String XSD = "XSD";

    /**
     * The XML Schema namespace: children() and readParticles match schema elements only in it,
     * which needs the namespace-aware parser set up in toDB.
     */
    private static final String XS = "http://www.w3.org/2001/XMLSchema";

    private final AustinContext ctx;
    private final String fileName;
    private final String fileType;
    /**
     * When non-empty, the given name and type override those in a spec XML file. A schema has no
     * name of its own, so there an empty specName fails in name().
     */
    private final String specName;
    private final String specType;
    private final String primaryKeyPath;
    private final String topLevelName;

    XMLDBBridge(AustinContext ctx, String fileName, String fileType, String specName, String specType, String primaryKeyPath,
        String topLevelName)
    {
        this.ctx = ctx;
        this.fileName = fileName;
        this.fileType = fileType;
        this.specName = specName;
        this.specType = specType;
        this.primaryKeyPath = primaryKeyPath;
        this.topLevelName = topLevelName;
    }

    /** Reads the file and writes the spec; gives the new spec. */
    public Spec toDB() throws AustinException
    {
        Document doc;
        try
        {
            // Without namespace awareness, getNamespaceURI and getLocalName give null, and no
            // schema element would match.
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            // Refusing a DOCTYPE keeps the parser from reading DTDs or external entities. A file
            // that has one fails to parse and surfaces as the AustinException below.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = f.newDocumentBuilder().parse(new File(fileName));
        }
        catch (Exception e)
        {
            throw new AustinException("The spec file could not be read: " + e.getMessage(), e);
        }
        // The spec stays in memory until spec.toDB at the end, so a failure anywhere before that
        // stores nothing.
        Spec spec = (Spec) ctx.getCatalogMgr().newSpec();
        Element top = doc.getDocumentElement();
        String pk = primaryKeyPath;
        if (XSD.equals(fileType))
        {
            // PRIMARY_SPEC is only the fallback; a non-empty specType still wins in name().
            name(spec, specName, SpecTypeEnum.PRIMARY_SPEC_ENUM.db);
            Element element = topElement(top);
            if (element == null)
            {
                throw new AustinException("The schema has no element " + StringUtils.checkString(topLevelName, ""));
            }
            readSchemaChildren(spec, spec.getRoot(), element);
        }
        else
        {
            // The top element's type attribute is used only when no specType was given.
            name(spec, StringUtils.isEmpty(specName) ? top.getAttribute("name") : specName, top.getAttribute("type"));
            if (StringUtils.isEmpty(pk))
            {
                pk = top.getAttribute("primaryKey");
            }
            readSpecChildren(spec, spec.getRoot(), top);
        }
        // Resolution runs after all nodes are read, since the key node must already exist.
        if (!StringUtils.isEmpty(pk))
        {
            // The path is first read as below the root, joined onto the spec name: spec "Shirt"
            // with key "sku" looks up "Shirt/sku". If that finds nothing, the key is read as a
            // full path.
            INode pkNode = spec.getINode(spec.getName() + "/" + pk);
            if (pkNode == null)
            {
                pkNode = spec.getINode(pk);
            }
            if (pkNode == null)
            {
                throw new AustinException("The primary key " + pk + " is not a node of the spec");
            }
            // The key is stored as the node's id in text, not as its path.
            spec.setAttributeValue(CommonAttributesEnum.PRIMARY_KEY_ENUM.db, Integer.toString(pkNode.getId()));
        }
        spec.toDB(0);
        return spec;
    }

    /** Names the spec (a name is required) and gives it its type (the given one first). */
    private void name(Spec spec, String name, String fileSpecType) throws AustinException
    {
        // The trim check rejects a blank name such as "  ". The name is stored trimmed.
        if (StringUtils.isEmpty(name) || name.trim().length() == 0)
        {
            throw new AustinException("A spec must have a name");
        }
        // Node paths are built by joining names with '/', so a '/' in a name would break every
        // lookup by path.
        if (name.indexOf('/') >= 0)
        {
            throw new AustinException("A spec name may not contain '/'");
        }
        // If neither the given type nor the file's names a known SpecTypeEnum, PRIMARY_SPEC is
        // used: type="FOO" gives a primary spec.
        String type = StringUtils.isEmpty(specType) ? fileSpecType : specType;
        if (StringUtils.isEmpty(type) || SpecTypeEnum.getEnumFromDbName(type) == null)
        {
            type = SpecTypeEnum.PRIMARY_SPEC_ENUM.db;
        }
        spec.setName(name.trim());
        spec.setType(type);
        spec.ensureRoot();
    }

    /**
     * Recursive: each node element becomes a node under parent, and its own children are read
     * under that node.
     */
    private void readSpecChildren(Spec spec, SpecNode parent, Element e) throws AustinException
    {
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
        {
            if (!(c instanceof Element))
            {
                continue;
            }
            Element ce = (Element) c;
            // Both checks let the element match by local name in any namespace, or by its plain
            // node name.
            if ("attribute".equals(ce.getLocalName()) || "attribute".equals(ce.getNodeName()))
            {
                // Attribute elements directly under the top element describe the spec itself;
                // deeper ones describe the enclosing node.
                if (parent == spec.getRoot())
                {
                    spec.setAttributeValue(ce.getAttribute("name"), ce.getAttribute("value"));
                }
                else
                {
                    setNodeAttribute(parent, ce.getAttribute("name"), ce.getAttribute("value"));
                }
            }
            else if ("node".equals(ce.getLocalName()) || "node".equals(ce.getNodeName()))
            {
                SpecNode n = newNode(spec, parent, ce.getAttribute("name"));
                String type = ce.getAttribute("type");
                // A missing or unknown type falls back to STRING: type="" or "FOO" gives STRING.
                n.setAttributeValue("TYPE", BasicTypeEnum.getEnumFromDbName(type) == null ? BasicTypeEnum.STRING_ENUM.db : type);
                readSpecChildren(spec, n, ce);
            }
        }
    }

    /**
     * Enumeration attributes accumulate, so two STRING_ENUMERATION elements "S" and "M" give both
     * values. Any other attribute is replaced, so its last element wins.
     */
    private static void setNodeAttribute(SpecNode n, String name, String value)
    {
        if (name.equals("STRING_ENUMERATION") || name.equals("NUMBER_ENUMERATION"))
        {
            n.addToAttributeValues(name, value);
        }
        else
        {
            n.setAttributeValue(name, value);
        }
    }

    /**
     * For parent "Shirt" and name "size" the new path is "Shirt/size". A second "size" under the
     * same parent throws before anything is made.
     */
    private SpecNode newNode(Spec spec, SpecNode parent, String name) throws AustinException
    {
        if (StringUtils.isEmpty(name) || name.indexOf('/') >= 0)
        {
            throw new AustinException("A node of " + parent.getPath() + " has no name or a name with '/'");
        }
        if (spec.getINode(parent.getPath() + "/" + name) != null)
        {
            throw new AustinException("The node " + parent.getPath() + "/" + name + " is given twice");
        }
        return (SpecNode) spec.newNode(parent.getPath() + "/" + name);
    }

    /** The schema's top element of the top level name (the first top element if no name is given). */
    private Element topElement(Element schema)
    {
        // Only direct xs:element children of the schema are searched, so only top-level elements
        // qualify. The first that matches wins, and with no name given that is the first one.
        for (Element e : children(schema, "element"))
        {
            if (StringUtils.isEmpty(topLevelName) || topLevelName.equals(e.getAttribute("name")))
            {
                return e;
            }
        }
        return null;
    }

    /** The nodes of the elements of the element's complex type. */
    private void readSchemaChildren(Spec spec, SpecNode parent, Element element) throws AustinException
    {
        // Only inline xs:complexType children are read. An element with no such child adds no
        // nodes here.
        for (Element ct : children(element, "complexType"))
        {
            readParticles(spec, parent, ct);
        }
    }

    /**
     * sequence, all and choice are flattened by recursing with the same parent, so their elements
     * all become siblings. Other schema children, such as xs:attribute, are passed over.
     */
    private void readParticles(Spec spec, SpecNode parent, Element group) throws AustinException
    {
        for (Node c = group.getFirstChild(); c != null; c = c.getNextSibling())
        {
            if (!(c instanceof Element) || !XS.equals(c.getNamespaceURI()))
            {
                continue;
            }
            Element ce = (Element) c;
            String kind = ce.getLocalName();
            if (kind.equals("sequence") || kind.equals("all") || kind.equals("choice"))
            {
                readParticles(spec, parent, ce);
            }
            else if (kind.equals("element"))
            {
                readSchemaElement(spec, parent, ce);
            }
        }
    }

    private void readSchemaElement(Spec spec, SpecNode parent, Element e) throws AustinException
    {
        SpecNode n = newNode(spec, parent, e.getAttribute("name"));
        if (e.hasAttribute("minOccurs"))
        {
            n.setAttributeValue("MIN_OCCURRENCE", e.getAttribute("minOccurs"));
        }
        // maxOccurs="unbounded" is stored as "-1"; numbers are copied as written.
        if (e.hasAttribute("maxOccurs"))
        {
            n.setAttributeValue("MAX_OCCURRENCE", "unbounded".equals(e.getAttribute("maxOccurs")) ? "-1" : e.getAttribute("maxOccurs"));
        }
        // An element with an inline complex type becomes a grouping. The return skips the
        // simple-type handling below.
        if (!children(e, "complexType").isEmpty())
        {
            n.setAttributeValue("TYPE", BasicTypeEnum.GROUPING_ENUM.db);
            readSchemaChildren(spec, n, e);
            return;
        }
        // The type attribute gives the base; an inline restriction's base replaces it. A missing
        // attribute gives "", which basicType maps to STRING.
        String base = e.getAttribute("type");
        java.util.List<String> values = new java.util.ArrayList<String>();
        // enumeration values are collected, maxLength becomes MAXLENGTH and fractionDigits
        // PRECISION. If a facet repeats, its last value wins.
        for (Element st : children(e, "simpleType"))
        {
            for (Element r : children(st, "restriction"))
            {
                base = r.getAttribute("base");
                for (Element f : children(r, "enumeration"))
                {
                    values.add(f.getAttribute("value"));
                }
                for (Element f : children(r, "maxLength"))
                {
                    n.setAttributeValue("MAXLENGTH", f.getAttribute("value"));
                }
                for (Element f : children(r, "fractionDigits"))
                {
                    n.setAttributeValue("PRECISION", f.getAttribute("value"));
                }
            }
        }
        BasicTypeEnum type = basicType(base);
        // Values make it an enumeration, numeric only for a NUMBER or INTEGER base. xs:int with 1
        // and 2 gives NUMBER_ENUMERATION holding "1" and "2"; xs:date with values gives
        // STRING_ENUMERATION.
        if (!values.isEmpty())
        {
            type = (type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.INTEGER_ENUM)
                ? BasicTypeEnum.NUMBER_ENUMERATION_ENUM : BasicTypeEnum.STRING_ENUMERATION_ENUM;
            for (String v : values)
            {
                n.addToAttributeValues(type.db, v);
            }
        }
        // TYPE is set last, after the enumeration may have replaced the base type.
        n.setAttributeValue("TYPE", type.db);
    }

    private static BasicTypeEnum basicType(String xsType)
    {
        // The prefix is dropped: "xs:decimal" gives "decimal". With no colon, indexOf gives -1, so
        // the whole name is kept.
        String t = xsType.substring(xsType.indexOf(':') + 1);
        if (t.equals("decimal") || t.equals("double") || t.equals("float"))
        {
            return BasicTypeEnum.NUMBER_ENUM;
        }
        if (t.equals("int") || t.equals("integer") || t.equals("long") || t.equals("short"))
        {
            return BasicTypeEnum.INTEGER_ENUM;
        }
        if (t.equals("date") || t.equals("dateTime"))
        {
            return BasicTypeEnum.DATE_ENUM;
        }
        return BasicTypeEnum.STRING_ENUM;
    }

    /**
     * Only direct children in the schema namespace are collected, in document order; deeper
     * descendants are not searched.
     */
    private static java.util.List<Element> children(Element e, String localName)
    {
        java.util.List<Element> list = new java.util.ArrayList<Element>();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
        {
            Node c = nl.item(i);
            if (c instanceof Element && XS.equals(c.getNamespaceURI()) && localName.equals(c.getLocalName()))
            {
                list.add((Element) c);
            }
        }
        return list;
    }
}
