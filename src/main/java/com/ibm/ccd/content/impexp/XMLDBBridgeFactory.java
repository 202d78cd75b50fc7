package com.ibm.ccd.content.impexp;

import common.context.AustinContext;

/**
 * Gives the bridge that reads a spec file (the spec XML of the spec pages, or an XML schema) and
 * writes it to the database as a new spec.
 */
public class XMLDBBridgeFactory
{
    /** The bridge of a spec XML file, which names the spec and its type itself. */
    public static XMLDBBridge getBridge(AustinContext ctx, String fileName)
    {
        return new XMLDBBridge(ctx, fileName, XMLDBBridge.XML, null, null, null, null);
    }

    /**
     * The bridge of an uploaded file of the type ("XSD" for an XML schema, any other value for
     * spec XML); the name, type and primary key path given override the file's, and the top level
     * name picks the schema's top element (the first one otherwise). The number of ancestors, the
     * top level namespace and the archived file name are not needed to read the file.
     */
    public static XMLDBBridge getBridge(AustinContext ctx, String fileName, String fileType, String specName, String specType,
        String primaryKeyPath, String maxAncestors, String topLevelNamespace, String topLevelName, String archivedFileName)
    {
        String type = XMLDBBridge.XSD.equalsIgnoreCase(fileType) ? XMLDBBridge.XSD : XMLDBBridge.XML;
        return new XMLDBBridge(ctx, fileName, type, specName, specType, primaryKeyPath, topLevelName);
    }
}
