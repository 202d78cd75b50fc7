package common.security;

import java.util.ArrayList;

import common.gendb.GenSecOacObjectAction;
import common.gendb.GenSecObtObjectType;

/**
 * The object types that rights are given on. An object action belongs to the type named before
 * its "__"; the page view actions belong to Screen.
 */
public class ObjectTypeInfo
{
    public static final int Admin = 1;
    public static final int Catalog = 2;
    public static final int CollaborationArea = 3;
    public static final int DocStore = 4;
    public static final int Hierarchy = 5;
    public static final int Import = 6;
    public static final int ObjectType = 7;
    public static final int Scheduler = 8;
    public static final int Screen = 9;
    public static final int Script = 10;
    public static final int Security = 11;
    public static final int Selection = 12;
    public static final int SelectionMembers = 13;
    public static final int Spec = 14;
    public static final int Workflow = 15;

    /** By id; default obg "N" for the types whose objects are put in access control groups. */
    private static final GenSecObtObjectType[] TYPES = {
        null,
        new GenSecObtObjectType(Admin, "Admin", "Administration", "Y"),
        new GenSecObtObjectType(Catalog, "Catalog", "Catalogs", "N"),
        new GenSecObtObjectType(CollaborationArea, "CollaborationArea", "Collaboration areas", "N"),
        new GenSecObtObjectType(DocStore, "DocStore", "Document store", "N"),
        new GenSecObtObjectType(Hierarchy, "Hierarchy", "Hierarchies", "N"),
        new GenSecObtObjectType(Import, "Import", "Imports", "N"),
        new GenSecObtObjectType(ObjectType, "ObjectType", "Object types", "Y"),
        new GenSecObtObjectType(Scheduler, "Scheduler", "Scheduler", "Y"),
        new GenSecObtObjectType(Screen, "Screen", "Screens", "Y"),
        new GenSecObtObjectType(Script, "Script", "Scripts", "Y"),
        new GenSecObtObjectType(Security, "Security", "Security", "Y"),
        new GenSecObtObjectType(Selection, "Selection", "Selections", "N"),
        new GenSecObtObjectType(SelectionMembers, "SelectionMembers", "Selection members", "Y"),
        new GenSecObtObjectType(Spec, "Spec", "Specs", "Y"),
        new GenSecObtObjectType(Workflow, "Workflow", "Workflows", "N"),
    };

    public static GenSecObtObjectType getObjectType(int objectTypeId)
    {
        return (objectTypeId > 0 && objectTypeId < TYPES.length) ? TYPES[objectTypeId] : null;
    }

    /** The id of the type of this name, or -1. */
    public static int getObjectTypeId(String name)
    {
        for (int i = 1; i < TYPES.length; i++)
        {
            if (TYPES[i].getName().equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    /** The ids of all types, as Integers. */
    public static ArrayList getObjectTypeIds()
    {
        ArrayList ids = new ArrayList();
        for (int i = 1; i < TYPES.length; i++)
        {
            ids.add(Integer.valueOf(i));
        }
        return ids;
    }

    /** The ids of the object actions of a type, as Integers. */
    public static ArrayList getObjectActionsForObjectType(int objectTypeId)
    {
        ArrayList ids = new ArrayList();
        for (GenSecOacObjectAction action : ObjectActionInfo.getObjectActions())
        {
            if (action.getObjectTypeId() == objectTypeId)
            {
                ids.add(Integer.valueOf(action.getId()));
            }
        }
        return ids;
    }
}
