// The tree of a catalog explorer: its model (MultiParentTreeModel), the categories and items of a
// hierarchy, where one category or item may have several parents, and the tree that draws it
// (TrigoTree) as nodes (TreeNode) that open and close. The explorer's server fills the model
// (addCategory, addItem) and asks for a category to be drawn again (renderNodes).

// A category of the model: its children are filled in when the server has browsed it.
function TreeCategory(id, name, pk, path, itemCount, hasChildren)
{
    this.type = "cat";
    this.id = id;
    this.name = name;
    this.pk = pk;
    this.path = path;
    this.itemCount = itemCount;
    this.hasChildren = hasChildren;
    this.categories = [];
    this.items = [];
    this.parentIds = [];
    this.isPopulated = false;
    this.security = new Object();
}

// An item of the model.
function TreeItem(id, name, pk)
{
    this.type = "itm";
    this.id = id;
    this.name = name;
    this.pk = pk;
    this.path = name;
    this.parentIds = [];
    this.security = new Object();
}

TreeCategory.prototype.getDisplayValue = TreeItem.prototype.getDisplayValue = function ()
{
    return this.name;
};

TreeCategory.prototype.hasParent = TreeItem.prototype.hasParent = function (id)
{
    for (var i = 0; i < this.parentIds.length; i++)
    {
        if (this.parentIds[i] == id)
        {
            return true;
        }
    }
    return false;
};

TreeCategory.prototype.toString = TreeItem.prototype.toString = function ()
{
    return "[" + this.type + " " + this.id + ": " + this.name + "]";
};

TreeItem.prototype.isLeaf = function ()
{
    return true;
};

TreeItem.prototype.getIcon = function (expanded)
{
    return "<img src='" + TrigoTree.IMG_ITEM_SRC + "' border=0 align=absmiddle>";
};

// The number of items of the category, as the server counted them.
TreeCategory.prototype.getItemCount = function ()
{
    return Math.max(this.itemCount, this.items.length);
};

// True when the category has nothing below it.
TreeCategory.prototype.isLeaf = function ()
{
    if (this.isPopulated && this.id != 0)
    {
        return this.categories.length == 0 && this.items.length == 0;
    }
    return !this.hasChildren && this.getItemCount() == 0;
};

// True when the category has no child categories.
TreeCategory.prototype.isLeafCategory = function ()
{
    return this.isPopulated ? this.categories.length == 0 : !this.hasChildren;
};

TreeCategory.prototype.getIcon = function (expanded)
{
    return "<img src='" + TrigoTree.IMG_CATEGORY_SRC + "' border=0 align=absmiddle>";
};

// Adds the object (a category or an item) to the list, before the object of the id beforeId
// (at the end when there is none), unless it is there already.
function TreeCategory_insert(list, obj, beforeId)
{
    for (var i = 0; i < list.length; i++)
    {
        if (list[i].id == obj.id)
        {
            return;
        }
    }
    var at = list.length;
    for (var j = 0; j < list.length; j++)
    {
        if (beforeId != null && list[j].id == beforeId)
        {
            at = j;
        }
    }
    list.splice(at, 0, obj);
}

// Takes the object of the id out of the list; returns it (null when it was not there).
function TreeCategory_remove(list, id)
{
    for (var i = 0; i < list.length; i++)
    {
        if (list[i].id == id || list[i] == id)
        {
            return list.splice(i, 1)[0];
        }
    }
    return null;
}

TreeCategory.prototype.addItemFromGui = function (item, beforeId)
{
    TreeCategory_insert(this.items, item, beforeId);
    if (!item.hasParent(this.id))
    {
        item.parentIds.push(this.id);
        this.itemCount++;
    }
};

TreeCategory.prototype.addCategoryFromGui = function (cat, beforeId)
{
    TreeCategory_insert(this.categories, cat, beforeId);
    if (!cat.hasParent(this.id))
    {
        cat.parentIds.push(this.id);
    }
    this.hasChildren = true;
};

// Takes the item out of the category and draws the category again (the explorer's callbacks draw only the new parent).
TreeCategory.prototype.removeItem = function (id)
{
    var item = TreeCategory_remove(this.items, id);
    if (item != null)
    {
        TreeCategory_remove(item.parentIds, this.id);
        this.itemCount = Math.max(0, this.itemCount - 1);
        this.model.renderNodes(this);
    }
    return item;
};

TreeCategory.prototype.removeCategory = function (id)
{
    var cat = TreeCategory_remove(this.categories, id);
    if (cat != null)
    {
        TreeCategory_remove(cat.parentIds, this.id);
        this.hasChildren = this.categories.length > 0;
    }
    return cat;
};

// The categories and items of a hierarchy, each known once by its id (the root, id 0, holds the
// top categories), drawn by the tree.
function MultiParentTreeModel(tree)
{
    this.tree = tree;
    tree.model = this;
    this.categories = new Object();
    this.items = new Object();
    this.rootNode = new TreeCategory(0, "", "", "", 0, true);
    this.rootNode.isPopulated = true;
    this.rootNode.model = this;
    this.categories[0] = this.rootNode;
}

MultiParentTreeModel.prototype.getCategory = function (id)
{
    return this.categories[id];
};

MultiParentTreeModel.prototype.getItem = function (id)
{
    return this.items[id];
};

// Adds the category under the parent (or gives a known category its new values and that parent).
MultiParentTreeModel.prototype.addCategory = function (parentId, id, name, pk, path, itemCount, hasChildren)
{
    var cat = this.categories[id];
    if (cat == null)
    {
        cat = this.categories[id] = new TreeCategory(id, name, pk, path, itemCount, hasChildren);
        cat.model = this;
    }
    else
    {
        cat.name = name;
        cat.pk = pk;
        cat.path = path;
        cat.itemCount = itemCount;
        cat.hasChildren = hasChildren || cat.categories.length > 0;
    }
    this.parentCategory(parentId).addCategoryFromGui(cat);
    return cat;
};

// Adds the item under the category.
MultiParentTreeModel.prototype.addItem = function (catId, id, name, pk)
{
    var item = this.items[id];
    if (item == null)
    {
        item = this.items[id] = new TreeItem(id, name, pk);
    }
    var cat = this.parentCategory(catId);
    var count = cat.itemCount;
    cat.addItemFromGui(item);
    cat.itemCount = count;
    return item;
};

// The category of the id, made (as browsed) when the model does not know it yet.
MultiParentTreeModel.prototype.parentCategory = function (id)
{
    var cat = this.categories[id];
    if (cat == null)
    {
        cat = this.categories[id] = new TreeCategory(id, "" + id, "", "", 0, true);
        cat.model = this;
    }
    cat.isPopulated = true;
    return cat;
};

// Takes the item out of the hierarchy and draws its parents again.
MultiParentTreeModel.prototype.deleteItem = function (id)
{
    var item = this.items[id];
    if (item == null)
    {
        return;
    }
    var parentIds = item.parentIds.slice(0);
    for (var i = 0; i < parentIds.length; i++)
    {
        var parent = this.categories[parentIds[i]];
        parent.removeItem(id);
    }
    delete this.items[id];
};

// Takes the category out of the hierarchy and draws its parents again.
MultiParentTreeModel.prototype.deleteCategory = function (id)
{
    var cat = this.categories[id];
    if (cat == null)
    {
        return;
    }
    var parentIds = cat.parentIds.slice(0);
    for (var i = 0; i < parentIds.length; i++)
    {
        var parent = this.categories[parentIds[i]];
        parent.removeCategory(id);
        this.renderNodes(parent);
    }
    delete this.categories[id];
};

// Draws the category again, opened, wherever the tree shows it, and the explorer's list views.
MultiParentTreeModel.prototype.renderNodes = function (cat)
{
    if (cat == null)
    {
        return;
    }
    this.tree.renderNodes(cat);
    var explorer = this.tree.container;
    if (explorer && explorer.listView)
    {
        explorer.listView.repaint();
        explorer.unassignedListView.repaint();
    }
};

// A node of the tree: one place where the tree shows a category or an item of the model (obj).
function TreeNode()
{
}

TreeNode.prototype.init = function (obj)
{
    this.baseInit(obj);
};

TreeNode.prototype.baseInit = function (obj)
{
    this.obj = obj;
    this.isCategory = (obj.type == "cat");
    this.dbId = obj.id;
    this.name = obj.name;
    this.pk = obj.pk;
    this.path = obj.path;
    this.isExpanded = false;
    this.children = [];
};

TreeNode.prototype.getDisplay = function ()
{
    return this.obj.getDisplayValue();
};

TreeNode.prototype.isLeaf = function ()
{
    return this.obj.isLeaf();
};

TreeNode.prototype.getIcon = function ()
{
    return this.obj.getIcon(this.isExpanded);
};

// True when the model holds the node's children.
TreeNode.prototype.isPopulated = function ()
{
    return !this.isCategory || this.obj.isPopulated;
};

// Asks for the node's children (a subclass asks the server).
TreeNode.prototype.populate = function ()
{
    this.obj.isPopulated = true;
};

TreeNode.prototype.toString = function ()
{
    return "<span id='" + this.eltId + "'>" + escapeForHtml(this.getDisplay()) + "</span>";
};

// The tree of the explorer of the id: draws the model's top categories and, below each opened
// node, its child categories and items. Node is the constructor of the nodes (TreeNode or a
// subclass); ref is the script expression that reaches the tree from the page.
function TrigoTree(id)
{
    this.id = id;
    this.ref = "TrigoTree['" + id + "']";
    TrigoTree[id] = this;
    this.nodeCount = 0;
    this.nodesOf = new Object();
    this.root = null;
}

TrigoTree.IMG_CATEGORY_SRC = "/images/newlook/tree_category.gif";
TrigoTree.IMG_ITEM_SRC = "/images/newlook/tree_item.gif";

TrigoTree.prototype.Node = TreeNode;

// A new node of the tree for the model's object under the parent node.
TrigoTree.prototype.newNode = function (obj, parent)
{
    var node = new this.Node();
    node.init(obj);
    node.tree = this;
    node.parent = parent;
    node.eltId = "tree" + this.id + "_" + (this.nodeCount++);
    this[node.eltId] = node;
    var key = obj.type + obj.id;
    if (this.nodesOf[key] == null)
    {
        this.nodesOf[key] = [];
    }
    this.nodesOf[key].push(node);
    return node;
};

// The HTML of the whole tree, from the model's root.
TrigoTree.prototype.display2 = function ()
{
    if (this.root == null)
    {
        this.root = this.newNode(this.model.rootNode, null);
        this.root.isExpanded = true;
    }
    return "<div class='trigo-tree'>" + this.childrenHtml(this.root) + "</div>";
};

// Matches the node's children to its object's categories and items (keeping the nodes that stay).
TrigoTree.prototype.updateChildren = function (node)
{
    var old = node.children;
    var objs = node.obj.categories.concat(node.obj.items);
    var children = [];
    for (var i = 0; i < objs.length; i++)
    {
        var child = null;
        for (var j = 0; j < old.length; j++)
        {
            if (old[j].obj == objs[i])
            {
                child = old[j];
            }
        }
        children.push(child != null ? child : this.newNode(objs[i], node));
    }
    node.children = children;
};

TrigoTree.prototype.childrenHtml = function (node)
{
    this.updateChildren(node);
    var s = "";
    for (var i = 0; i < node.children.length; i++)
    {
        s += "<div id='" + node.children[i].eltId + "_node'>" + this.nodeHtml(node.children[i]) + "</div>";
    }
    return s;
};

// The HTML of a node: [+] or [-] to open or close it, its icon and label, and its children when open.
TrigoTree.prototype.nodeHtml = function (node)
{
    var toggle = "<span style='display:inline-block;width:20px'></span>";
    if (!node.isLeaf() || node.loading)
    {
        toggle = "<a href='' style='text-decoration:none;display:inline-block;width:20px' onclick=\"" + this.ref + ".toggle('"
            + node.eltId + "'); return false;\">" + (node.isExpanded ? "[-]" : "[+]") + "</a>";
    }
    var s = "<div style='white-space:nowrap'>" + toggle + node.getIcon() + "&nbsp;" + node + "</div>";
    if (node.isExpanded && node.loading)
    {
        s += "<div style='margin-left:36px'>" + CCDTREE.LOADING_JS + "</div>";
    }
    else if (node.isExpanded && node.isPopulated())
    {
        s += "<div style='margin-left:16px'>" + this.childrenHtml(node) + "</div>";
    }
    return s;
};

// Draws the node again in its place.
TrigoTree.prototype.redraw = function (node)
{
    if (node == this.root)
    {
        var treeElt = document.getElementById(this.container.TREE_ELT_ID);
        if (treeElt)
        {
            treeElt.innerHTML = this.display2();
        }
        return;
    }
    var elt = document.getElementById(node.eltId + "_node");
    if (elt)
    {
        elt.innerHTML = this.nodeHtml(node);
    }
};

// Opens or closes the node of the element id; a category opened for the first time asks for its
// children (showing that they are loading), and is drawn again when they have come (renderNodes).
TrigoTree.prototype.toggle = function (eltId)
{
    var node = this[eltId];
    node.isExpanded = !node.isExpanded;
    node.loading = false;
    if (node.isExpanded && !node.isPopulated())
    {
        node.loading = true;
        node.populate();
    }
    this.redraw(node);
};

// Draws again, opened, every node of the category.
TrigoTree.prototype.renderNodes = function (cat)
{
    if (this.root == null)
    {
        return;
    }
    var nodes = (cat == this.model.rootNode) ? [this.root] : this.nodesOf[cat.type + cat.id];
    for (var i = 0; nodes != null && i < nodes.length; i++)
    {
        nodes[i].isExpanded = true;
        nodes[i].loading = false;
        this.redraw(nodes[i]);
    }
};
