package com.ibm.ccd.element.common;

/**
 * A container (catalog or hierarchy) as its database row gives it: the rows of tctg_ctg_catalog
 * and tctg_ctr_category_tree are read as DbContainer where a page only needs the id and name.
 */
public abstract class DbContainer
{
    public abstract int getId();

    public abstract String getName();
}
