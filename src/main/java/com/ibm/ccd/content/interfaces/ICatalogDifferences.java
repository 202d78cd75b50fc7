package com.ibm.ccd.content.interfaces;

import java.util.HashMap;

import common.context.AustinContext;
import common.enum_.gen.DiffTypeEnum;
import common.error.AustinException;

/**
 * The differences between two versions of a catalog: its items added, deleted, modified and
 * unchanged from the older version to the newer one.
 */
public interface ICatalogDifferences
{
    /** The items of the kind: item id (Integer) to the item's catalog row (GenCtgItmItem) in the version it is read from. */
    HashMap getItems(AustinContext ctx, DiffTypeEnum type) throws AustinException;

    /** How many items are of the kind. */
    int getItemsCount(AustinContext ctx, DiffTypeEnum type) throws AustinException;
}
