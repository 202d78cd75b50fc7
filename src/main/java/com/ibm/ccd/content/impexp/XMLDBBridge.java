/*
 * Reads a spec file into a new stored spec of the context's company, and writes specs out again as
 * spec XML or as an XML schema. The public toDB parses the file and hands each spec element, or
 * the schema's top element, to the private toDB, which names the spec, builds its nodes
 * recursively (readSpecChildren for spec XML; topElement, readSchemaChildren, readParticles and
 * readSchemaElement for a schema), resolves the primary key path to a node id and stores the spec.
 * writeXML and writeXSD build a DOM with the named and xs helpers and serialize it through write.
 * The fields are fixed for one import; non-empty specName and specType take precedence over the
 * file's own values.
 */
package com.ibm.ccd.content.impexp;

import java.io.File;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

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
import common.enum_.gen.SpecAttributeEnum;
import common.enum_.gen.SpecTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgSpcSpecificationTable;
import common.util.StringUtils;

/**
 * Reads a spec from a file and writes it as a new spec of the context's company (writeXML and
 * writeXSD write specs so). Spec XML (or a {@code <specs>} element holding several):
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
     * Values of fileType; toDB treats any fileType other than XSD, null included, as spec XML.
     */
    public static final String XML = "XML";
    public static final String XSD = "XSD";

    /**
     * The XML Schema namespace: children and readParticles match only elements in it, so
     * unqualified or otherwise qualified schema elements are skipped, and xs creates every written
     * schema element in it.
     */
    private static final String XS = "http://www.w3.org/2001/XMLSchema";

    private final AustinContext ctx;
    private final String fileName;
    private final String fileType;
    /**
     * Empty specName, specType, primaryKeyPath or topLevelName means the file decides: the spec
     * element's name, type and primaryKey attributes, or the schema's first top element; a schema
     * import has no file name to fall back on, so name throws without specName.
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

    /** Reads the file and writes its spec (each spec of a specs element); gives the (last) new spec. */
    public Spec toDB() throws AustinException
    {
        Document doc;
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed because the code reads getLocalName and
            // getNamespaceURI; without it DOM gives null local names and no element would match.
            f.setNamespaceAware(true);
            // A file with a DOCTYPE declaration fails to parse and is reported as unreadable, so
            // no DTD or external entity is read.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = f.newDocumentBuilder().parse(new File(fileName));
        }
        catch (Exception e)
        {
            throw new AustinException("The spec file could not be read: " + e.getMessage(), e);
        }
        Element specs = doc.getDocumentElement();
        // A schema or a lone spec root goes straight to the private toDB; only a specs root of
        // spec XML loops, e.g. a specs element with three spec children stores three specs and
        // returns the third.
        if (XSD.equals(fileType) || !"specs".equals(specs.getLocalName()))
        {
            return toDB(specs);
        }
        Spec spec = null;
        for (Node c = specs.getFirstChild(); c != null; c = c.getNextSibling())
        {
            // Text, comments and other child elements of specs are skipped.
            if (c instanceof Element && "spec".equals(c.getLocalName()))
            {
                spec = toDB((Element) c);
            }
        }
        // Reached only when the specs element holds no spec element, so nothing was stored.
        if (spec == null)
        {
            throw new AustinException("The file holds no spec");
        }
        return spec;
    }

    /** Writes the spec of the spec element (or of the schema) as a new spec. */
    private Spec toDB(Element top) throws AustinException
    {
        Spec spec = (Spec) ctx.getCatalogMgr().newSpec();
        // A local copy, so a primaryKey read from one spec element does not carry over to the next
        // spec of the same specs element.
        String pk = primaryKeyPath;
        if (XSD.equals(fileType))
        {
            // A schema is always given the primary spec type unless specType names another valid
            // one.
            name(spec, specName, SpecTypeEnum.PRIMARY_SPEC_ENUM.db);
            Element element = topElement(top);
            if (element == null)
            {
                throw new AustinException("The schema has no element " + StringUtils.checkString(topLevelName, ""));
            }
            // Nodes are built under the root from the top element's inline complex type.
            readSchemaChildren(spec, spec.getRoot(), element);
        }
        else
        {
            name(spec, StringUtils.isEmpty(specName) ? top.getAttribute("name") : specName, top.getAttribute("type"));
            if (StringUtils.isEmpty(pk))
            {
                pk = top.getAttribute("primaryKey");
            }
            readSpecChildren(spec, spec.getRoot(), top);
        }
        if (!StringUtils.isEmpty(pk))
        {
            // The path is tried below the spec's name first, then as given, e.g. spec "Prod" with
            // pk "id" looks up "Prod/id"; a pk already given as "Prod/id" is found by the second
            // lookup.
            INode pkNode = spec.getINode(spec.getName() + "/" + pk);
            if (pkNode == null)
            {
                pkNode = spec.getINode(pk);
            }
            if (pkNode == null)
            {
                throw new AustinException("The primary key " + pk + " is not a node of the spec");
            }
            // The primary key is recorded as the node's id in text form, not as its path.
            spec.setAttributeValue(CommonAttributesEnum.PRIMARY_KEY_ENUM.db, Integer.toString(pkNode.getId()));
        }
        // Stored only after all nodes and attributes are set, so an exception earlier leaves this
        // spec unstored.
        spec.toDB(0);
        return spec;
    }

    /** Names the spec (a name is required) and gives it its type (the given one first). */
    private void name(Spec spec, String name, String fileSpecType) throws AustinException
    {
        // Blank names such as "  " are rejected as well as empty ones.
        if (StringUtils.isEmpty(name) || name.trim().length() == 0)
        {
            throw new AustinException("A spec must have a name");
        }
        // '/' separates node path segments, which are built as parent path + "/" + name.
        if (name.indexOf('/') >= 0)
        {
            throw new AustinException("A spec name may not contain '/'");
        }
        String type = StringUtils.isEmpty(specType) ? fileSpecType : specType;
        // A missing or unknown type, e.g. "FOO", falls back to the primary spec type.
        if (StringUtils.isEmpty(type) || SpecTypeEnum.getEnumFromDbName(type) == null)
        {
            type = SpecTypeEnum.PRIMARY_SPEC_ENUM.db;
        }
        spec.setName(name.trim());
        spec.setType(type);
        // The root must exist before readSpecChildren and readSchemaChildren call getRoot.
        spec.ensureRoot();
    }

    private void readSpecChildren(Spec spec, SpecNode parent, Element e) throws AustinException
    {
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
        {
            if (!(c instanceof Element))
            {
                continue;
            }
            Element ce = (Element) c;
            // Attribute elements directly under the spec element set spec attributes; inside a
            // node element they set that node's attributes.
            if ("attribute".equals(ce.getLocalName()) || "attribute".equals(ce.getNodeName()))
            {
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
                // A missing or unknown type becomes STRING, e.g. type="" gives a STRING node.
                n.setAttributeValue("TYPE", BasicTypeEnum.getEnumFromDbName(type) == null ? BasicTypeEnum.STRING_ENUM.db : type);
                // The node is created before its children so their paths below it resolve.
                readSpecChildren(spec, n, ce);
            }
        }
    }

    private static void setNodeAttribute(SpecNode n, String name, String value)
    {
        // Enumeration attributes accumulate, so three STRING_ENUMERATION elements give three
        // values; any other repeated attribute keeps the last value.
        if (name.equals("STRING_ENUMERATION") || name.equals("NUMBER_ENUMERATION"))
        {
            n.addToAttributeValues(name, value);
        }
        else
        {
            n.setAttributeValue(name, value);
        }
    }

    private SpecNode newNode(Spec spec, SpecNode parent, String name) throws AustinException
    {
        if (StringUtils.isEmpty(name) || name.indexOf('/') >= 0)
        {
            throw new AustinException("A node of " + parent.getPath() + " has no name or a name with '/'");
        }
        // A repeated sibling name is refused rather than merged.
        if (spec.getINode(parent.getPath() + "/" + name) != null)
        {
            throw new AustinException("The node " + parent.getPath() + "/" + name + " is given twice");
        }
        return (SpecNode) spec.newNode(parent.getPath() + "/" + name);
    }

    /** The schema's top element of the top level name (the first top element if no name is given). */
    private Element topElement(Element schema)
    {
        for (Element e : children(schema, "element"))
        {
            // With no topLevelName the first top-level element is taken.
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
        // Only inline complexType children are read; an element's type attribute never leads to
        // nested nodes.
        for (Element ct : children(element, "complexType"))
        {
            readParticles(spec, parent, ct);
        }
    }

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
            // Sequence, all and choice contents are flattened into siblings of the same parent;
            // the nodes do not record which compositor held them.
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
        if (e.hasAttribute("maxOccurs"))
        {
            // "unbounded" is stored as -1, the value writeSchemaNodes turns back into "unbounded".
            n.setAttributeValue("MAX_OCCURRENCE", "unbounded".equals(e.getAttribute("maxOccurs")) ? "-1" : e.getAttribute("maxOccurs"));
        }
        // A complex element becomes a grouping whose nodes come from its own complex type; the
        // simple type handling below is skipped.
        if (!children(e, "complexType").isEmpty())
        {
            n.setAttributeValue("TYPE", BasicTypeEnum.GROUPING_ENUM.db);
            readSchemaChildren(spec, n, e);
            return;
        }
        String base = e.getAttribute("type");
        java.util.List<String> values = new java.util.ArrayList<String>();
        for (Element st : children(e, "simpleType"))
        {
            for (Element r : children(st, "restriction"))
            {
                // A restriction's base replaces the element's type attribute.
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
        if (!values.isEmpty())
        {
            // Enumerations on a numeric or integer base become NUMBER_ENUMERATION, any other base
            // STRING_ENUMERATION, e.g. an xs:date enumeration; the values are stored under the
            // attribute named by that type.
            type = (type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.INTEGER_ENUM)
                ? BasicTypeEnum.NUMBER_ENUMERATION_ENUM : BasicTypeEnum.STRING_ENUMERATION_ENUM;
            for (String v : values)
            {
                n.addToAttributeValues(type.db, v);
            }
        }
        n.setAttributeValue("TYPE", type.db);
    }

    private static BasicTypeEnum basicType(String xsType)
    {
        // The prefix is dropped, "xs:int" giving "int"; without a colon indexOf is -1 and the
        // whole text is kept, and an absent type gives "" and so STRING.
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
        // Every other name, such as boolean or a named type, falls back to STRING.
        return BasicTypeEnum.STRING_ENUM;
    }

    /** Writes the specs as spec XML, a specs element holding a spec element of each, as toDB reads it. */
    public static void writeXML(AustinContext ctx, Spec[] specs, Writer out) throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element top = (Element) doc.appendChild(doc.createElement("specs"));
        for (Spec spec : specs)
        {
            Element e = named(top, "spec", spec.getName());
            e.setAttribute("type", spec.getType());
            INode pk = spec.getPrimaryKeyNode();
            if (pk != null)
            {
                // The path is made relative to the root, e.g. root "Prod" and pk "Prod/id" give
                // "id", the form toDB looks up.
                e.setAttribute("primaryKey", pk.getPath().substring(spec.getRoot().getPath().length() + 1));
            }
            for (String[] a : GenCtgSpcSpecificationTable.getAttributes(ctx, spec.getId()))
            {
                // TYPE and PRIMARY_KEY are left out because the spec element carries them as its
                // type and primaryKey attributes, the key as a path.
                if (!a[0].equals(SpecAttributeEnum.TYPE_ENUM.db) && !a[0].equals(CommonAttributesEnum.PRIMARY_KEY_ENUM.db))
                {
                    named(e, "attribute", a[0]).setAttribute("value", a[1]);
                }
            }
            writeNodes(spec.getRoot(), e);
        }
        write(doc, out);
    }

    private static void writeNodes(SpecNode parent, Element e)
    {
        for (SpecNode n : parent.getChildren())
        {
            Element ne = named(e, "node", n.getName());
            ne.setAttribute("type", n.getType());
            for (Object o : n.getAttributes().entrySet())
            {
                Map.Entry a = (Map.Entry) o;
                // A single value is wrapped so every attribute writes one element per value,
                // matching how setNodeAttribute accumulates enumerations on import.
                Collection values = (a.getValue() instanceof Collection) ? (Collection) a.getValue() : Collections.singleton(a.getValue());
                // TYPE is skipped here since the node element carries it as its type attribute.
                for (Object v : "TYPE".equals(a.getKey()) ? Collections.emptySet() : values)
                {
                    named(ne, "attribute", (String) a.getKey()).setAttribute("value", String.valueOf(v));
                }
            }
            writeNodes(n, ne);
        }
    }

    /** Writes the specs as an XML schema, a top element of each spec, as toDB reads it. */
    public static void writeXSD(Spec[] specs, Writer out) throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element schema = (Element) doc.appendChild(doc.createElementNS(XS, "xs:schema"));
        for (Spec spec : specs)
        {
            // Each spec becomes a top-level element of its name; an import picks one of them
            // through topLevelName.
            writeSchemaNodes(spec.getRoot(), named(schema, "xs:element", spec.getName()));
        }
        write(doc, out);
    }

    private static void writeSchemaNodes(SpecNode parent, Element element)
    {
        // Every level nests its children in complexType and sequence, which readSchemaChildren and
        // readParticles read back.
        Element sequence = xs(xs(element, "complexType"), "sequence");
        for (SpecNode n : parent.getChildren())
        {
            Element e = named(sequence, "xs:element", n.getName());
            if (n.getAttributeValue("MIN_OCCURRENCE") != null)
            {
                e.setAttribute("minOccurs", n.getAttributeValue("MIN_OCCURRENCE"));
            }
            if (n.getAttributeValue("MAX_OCCURRENCE") != null)
            {
                e.setAttribute("maxOccurs", "-1".equals(n.getAttributeValue("MAX_OCCURRENCE")) ? "unbounded" : n.getAttributeValue("MAX_OCCURRENCE"));
            }
            BasicTypeEnum type = n.getAttrType();
            if (type == BasicTypeEnum.GROUPING_ENUM)
            {
                writeSchemaNodes(n, e);
                continue;
            }
            boolean number = type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.NUMBER_ENUMERATION_ENUM;
            Element r = xs(xs(e, "simpleType"), "restriction");
            // NUMBER and NUMBER_ENUMERATION map to xs:decimal, INTEGER to xs:integer, DATE to
            // xs:dateTime and everything else to xs:string, so basicType reads each back as the
            // same basic type apart from the enumeration kinds.
            r.setAttribute("base", number ? "xs:decimal" : (type == BasicTypeEnum.INTEGER_ENUM) ? "xs:integer"
                : (type == BasicTypeEnum.DATE_ENUM) ? "xs:dateTime" : "xs:string");
            // Enumeration values sit under the attribute named by the type's stored name; only
            // collections write enumeration facets.
            Object values = (type == null) ? null : n.getAttributes().get(type.db);
            for (Object v : (values instanceof Collection) ? (Collection) values : Collections.emptySet())
            {
                xs(r, "enumeration").setAttribute("value", String.valueOf(v));
            }
            // Numbers get PRECISION as fractionDigits, string bases MAXLENGTH as maxLength,
            // integers and dates no facet.
            String facet = number ? n.getAttributeValue("PRECISION") : r.getAttribute("base").equals("xs:string") ? n.getAttributeValue("MAXLENGTH") : null;
            if (facet != null)
            {
                xs(r, number ? "fractionDigits" : "maxLength").setAttribute("value", facet);
            }
        }
    }

    /** A new element of the name (an xs: name in the schema's namespace) with a name attribute, last in the parent. */
    private static Element named(Element parent, String tag, String name)
    {
        // xs: tags are created in the schema namespace through xs; other tags are plain
        // unqualified elements.
        Element e = tag.startsWith("xs:") ? xs(parent, tag.substring(3)) : (Element) parent.appendChild(parent.getOwnerDocument().createElement(tag));
        e.setAttribute("name", name);
        return e;
    }

    private static Element xs(Element parent, String localName)
    {
        return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(XS, "xs:" + localName));
    }

    private static void write(Document doc, Writer out) throws Exception
    {
        // An identity transform of the DOM with indentation, written to the caller's writer.
        Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(out));
    }

    /**
     * Only direct children in the schema namespace with the local name match, not deeper
     * descendants.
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
