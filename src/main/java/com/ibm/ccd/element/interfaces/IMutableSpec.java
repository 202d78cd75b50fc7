package com.ibm.ccd.element.interfaces;

/** A spec that can be changed and saved. */
public interface IMutableSpec extends ISpec
{
    /** Saves the spec: 1 deletes it, any other mode writes it as a new version. Gives the objects written. */
    int toDB(int mode) throws Exception;

    void setName(String name);

    void setType(String type);

    void setCompanyId(int companyId);

    void setAttributeValue(String name, String value);

    /** A new node at the path (its parent must exist, the root excepted). */
    IMutableNode newNode(String path);

    /** Removes the node at the path and the nodes below it. */
    void removeNode(String path);
}
