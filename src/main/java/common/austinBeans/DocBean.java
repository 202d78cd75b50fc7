package common.austinBeans;

import common.context.AustinContext;
import common.error.AustinException;

/**
 * A document of the document store held by a page: its name under the bean's folder, its path
 * (folder + name) and its text, read with fromDb and written with toDB.
 */
public interface DocBean
{
    /** The folder the bean's documents are kept in. */
    String getDir();

    String getPath();

    /** The path below the bean's folder. */
    String getName();

    void setName(String name);

    String getContent();

    void setContent(String content);

    void fromDb(AustinContext ctx) throws AustinException;

    void toDB(AustinContext ctx) throws AustinException;
}
