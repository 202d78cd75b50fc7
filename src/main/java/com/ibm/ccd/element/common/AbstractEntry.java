package com.ibm.ccd.element.common;

import com.ibm.ccd.element.interfaces.IEntry;

/** The base of the entries of containers (items, categories); the parts that write them fill it in. */
public abstract class AbstractEntry implements IEntry
{
}
