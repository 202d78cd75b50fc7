/*
 * Parses XML from a Reader into a DOM Document, with validation and namespace awareness set by the
 * caller; any parser, configuration or I/O failure comes back as an AustinException.
 */
package common.util;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import common.error.AustinException;

/** Reads XML text into a DOM document. */
public class XMLUtils
{
    /** The document of the text; validating against its DTD where asked. */
    public static Document read(Reader in, boolean validate) throws AustinException
    {
        // Namespace awareness stays off in this form.
        return read(in, validate, false);
    }

    /** The document of the text; validating where asked, and aware of name spaces where asked. */
    public static Document read(Reader in, boolean validate, boolean namespaceAware) throws AustinException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validate);
            factory.setNamespaceAware(namespaceAware);
            // Entity references are left unexpanded, and the external DTD is not loaded unless
            // validating; a parser that lacks this feature throws ParserConfigurationException,
            // caught below.
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // When validating, errors and fatal errors are rethrown, so an invalid document fails
            // the parse; warnings are ignored.
            builder.setErrorHandler(validate ? new ErrorHandler()
            {
                public void warning(SAXParseException e) {}
                public void error(SAXParseException e) throws SAXException { throw e; }
                public void fatalError(SAXParseException e) throws SAXException { throw e; }
            } : null);
            return builder.parse(new InputSource(in));
        }
        catch (ParserConfigurationException | SAXException | IOException e)
        {
            // The message carries the cause's text, and the cause itself is kept.
            throw new AustinException("cannot read the XML: " + e.getMessage(), e);
        }
    }
}
