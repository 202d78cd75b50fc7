package com.ibm.ccd.element.interfaces;

import java.util.Set;

import common.context.AustinContext;
import common.enum_.gen.AttributeGroupTypeEnum;
import common.error.AustinException;

/** An attribute collection: a named group of spec nodes, of a type, with its locales. */
public interface IAttrGroup
{
    int getId();

    String getName();

    String getDescription();

    AttributeGroupTypeEnum getType();

    Set getLocales();

    void setLocales(Set locales);

    void save(AustinContext ctx) throws AustinException;
}
