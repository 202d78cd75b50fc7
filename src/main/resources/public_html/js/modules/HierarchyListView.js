// The list view of a hierarchy in a catalog explorer: the path from the top category down to the
// category shown (each step a link back to it), and the child categories (links that go into
// them) and items of that category, as the explorer's tree model holds them. A category the model
// has not browsed yet is asked of the explorer's server; the model draws the view again when the
// answer has come.

// One step of a path: the category of the id, its name, and its place among its siblings.
function CategoryDirEnt(id, name, idx)
{
    this.id = id;
    this.name = name;
    this.idx = idx;
}

// The list view that starts at the category of the entry root.
function HierarchyListView(root)
{
    this.id = "hlv_" + (HierarchyListView.count++);
    HierarchyListView[this.id] = this;
    this.jsRef = "HierarchyListView['" + this.id + "']";
    root.hlv = this;
    this.path = [root];
    this.explorer = null;
    this.waiting = false;
}

HierarchyListView.count = 0;

HierarchyListView.prototype.toString = function ()
{
    return "<div id='" + this.id + "' class='hierarchy-list-view'><div id='" + this.id + "_path'></div>"
        + "<div id='" + this.id + "_entries'></div></div>";
};

// Shows the path from the top category to the category of the last entry of path.
HierarchyListView.prototype.setPath = function (path)
{
    for (var i = 0; i < path.length; i++)
    {
        path[i].hlv = this;
    }
    this.path = path;
};

// Writes the path: each step a link that goes back to it.
HierarchyListView.prototype.renderPath = function ()
{
    var elt = document.getElementById(this.id + "_path");
    if (elt == null)
    {
        return;
    }
    var s = "";
    for (var i = 0; i < this.path.length; i++)
    {
        s += (i > 0 ? " &gt; " : "") + "<a href='' onclick=\"" + this.jsRef + ".goTo(" + i + "); return false;\">"
            + escapeForHtml(this.path[i].name) + "</a>";
    }
    elt.innerHTML = s;
};

// Writes the path and the entries of the category shown.
HierarchyListView.prototype.repaint = function ()
{
    this.renderPath();
    var elt = document.getElementById(this.id + "_entries");
    if (elt == null || this.explorer == null || this.explorer.treeModel == null)
    {
        return;
    }
    var cat = this.explorer.treeModel.getCategory(this.path[this.path.length - 1].id);
    if (cat == null || !cat.isPopulated)
    {
        elt.innerHTML = this.waiting ? HIERARCHYLISTVIEW.LOADING_JS : "";
        return;
    }
    this.waiting = false;
    var s = "";
    for (var i = 0; i < cat.categories.length; i++)
    {
        s += "<div><img src='" + TrigoTree.IMG_CATEGORY_SRC + "' border=0 align=absmiddle>&nbsp;<a href='' onclick=\"" + this.jsRef
            + ".open(" + i + "); return false;\">" + escapeForHtml(cat.categories[i].name) + "</a></div>";
    }
    for (var j = 0; j < cat.items.length; j++)
    {
        var label = escapeForHtml(cat.items[j].name);
        if (this.explorer.getHandler(CatalogExplorer.ACTION_SELECT_ITEM.name))
        {
            label = "<a href='' onclick=\"" + this.jsRef + ".selectItem(" + j + "); return false;\">" + label + "</a>";
        }
        s += "<div><img src='" + TrigoTree.IMG_ITEM_SRC + "' border=0 align=absmiddle>&nbsp;" + label + "</div>";
    }
    elt.innerHTML = (s == "") ? HIERARCHYLISTVIEW.NO_ENTRIES_JS : s;
};

// Shows the category of the path's step level, asking the server for its entries when the model
// has not browsed it.
HierarchyListView.prototype.fetchEntries = function (level, kind)
{
    var id = this.path[level].id;
    var cat = this.explorer.treeModel.getCategory(id);
    if (cat == null || !cat.isPopulated)
    {
        this.waiting = true;
        this.explorer.subtreeServerSubmit(this.explorer.ctrId, id, "");
    }
    this.repaint();
};

// Goes back to the path's step level.
HierarchyListView.prototype.goTo = function (level)
{
    this.setPath(this.path.slice(0, level + 1));
    this.fetchEntries(level, 'i');
};

// Goes into the child category of the place i of the category shown.
HierarchyListView.prototype.open = function (i)
{
    var cat = this.explorer.treeModel.getCategory(this.path[this.path.length - 1].id).categories[i];
    this.setPath(this.path.concat([new CategoryDirEnt(cat.id, cat.name, i)]));
    this.fetchEntries(this.path.length - 1, 'i');
};

// Selects the item of the place j of the category shown, as the tree does.
HierarchyListView.prototype.selectItem = function (j)
{
    var ex = this.explorer;
    var catId = this.path[this.path.length - 1].id;
    var item = ex.treeModel.getCategory(catId).items[j];
    ex.editItem(ex.ctgId, item.id, ex.ctrId, ex.verId, catId, item.pk);
};
