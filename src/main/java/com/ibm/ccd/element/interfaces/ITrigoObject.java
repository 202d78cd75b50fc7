package com.ibm.ccd.element.interfaces;

import common.enum_.gen.ScriptContextEnum;

/** An object that scripts can reach, with named attributes. */
public interface ITrigoObject
{
    String getAttributeValue(String name);

    ScriptContextEnum getScriptContextType();
}
