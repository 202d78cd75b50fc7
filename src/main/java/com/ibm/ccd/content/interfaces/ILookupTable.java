package com.ibm.ccd.content.interfaces;

import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.ISpecDriven;
import com.ibm.ccd.element.interfaces.IUnique;

/**
 * A lookup table of the company: a named table whose rows its spec (of type LKP_SPEC) describes,
 * keyed by the spec's primary key attribute. Its type (getType) is LOOKUP_TABLE for a plain table
 * or a range type of CatalogAttributeEnum.
 */
public interface ILookupTable extends ISpecDriven, INamed, IUnique
{
}
