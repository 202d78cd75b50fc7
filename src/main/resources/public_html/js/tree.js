// Trees of nodes shown as rows of a table. A node has its children (children), its parents
// (parents), its picture (pic) and its text (toString).

// The picture of a node.
var IMG_ITEM = "<img src='/images/newlook/tree_item.gif' border=0 width=20 height=25 align=absmiddle>";

// A node's addChild: makes child a child of this node.
function Node_addChild(child)
{
    this.children.push(child);
    child.parents.push(this);
}

// The table rows of node and, below it, of its children: prefix indents the row, isLast tells
// that the node is the last child of its parent, isRoot that it is the root, shown without a
// connector.
function displayNode(node, prefix, isLast, isRoot)
{
    var connector = "";
    var childPrefix = prefix;
    if (!isRoot)
    {
        connector = "<img src='/images/newlook/" + (isLast ? "tree_hori" : "tree_cross")
            + ".gif' border=0 width=20 height=25 align=absmiddle>";
        childPrefix = prefix + "<img src='/images/newlook/spacer.gif' border=0 width=20 height=25 align=absmiddle>";
    }
    var rows = "<tr><td nowrap>" + prefix + connector + node.pic + node + "</td></tr>";
    for (var i = 0; i < node.children.length; i++)
    {
        rows += displayNode(node.children[i], childPrefix, i == node.children.length - 1, false);
    }
    return rows;
}

// The attributes of a node written as "name=value&name=value" (values URL-encoded), by name.
function unflattenAttribs(flattened)
{
    var attribs = new Array();
    var pairs = ("" + flattened).split("&");
    for (var i = 0; i < pairs.length; i++)
    {
        var eq = pairs[i].indexOf("=");
        if (eq > 0)
        {
            attribs[pairs[i].substring(0, eq)] = decodeURIComponent(pairs[i].substring(eq + 1).replace(/\+/g, " "));
        }
    }
    return attribs;
}

// The rows of a drill-down tree (CategoryTreeView): as displayNode, with a link before each node
// that has children which opens it ([+]) or closes it ([-]) through the page's submit_refocus_form.
function displayDrillDownNode(node, prefix, isLast, isRoot)
{
    var connector = "";
    var childPrefix = prefix;
    if (!isRoot)
    {
        connector = "<img src='/images/newlook/" + (isLast ? "tree_hori" : "tree_cross")
            + ".gif' border=0 width=20 height=25 align=absmiddle>";
        childPrefix = prefix + "<img src='/images/newlook/spacer.gif' border=0 width=20 height=25 align=absmiddle>";
    }
    var toggle = "";
    if (node.hasChildren && !isRoot)
    {
        toggle = "<a href='' onclick='submit_refocus_form(\"" + node.id + "\"); return false'>"
            + (node.children.length != 0 ? "[-]" : "[+]") + "</a>&nbsp;";
    }
    var rows = "<tr><td nowrap>" + prefix + connector + toggle + node + "</td></tr>";
    for (var i = 0; i < node.children.length; i++)
    {
        rows += displayDrillDownNode(node.children[i], childPrefix, i == node.children.length - 1, false);
    }
    return rows;
}

// The static selection page makes its "Unassigned items" node as tree.CatNode: the page's own CatNode.
var tree = { CatNode: function (flattened, manuallySelected, dstItemIds) { return new CatNode(flattened, manuallySelected, dstItemIds); } };
