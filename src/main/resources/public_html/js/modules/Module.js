// The modules of a page: Module is the base of a module's content (an explorer is one; id and
// moduleId number the modules of the page, the constants name their types), and SubModule draws a
// content in a box with a title bar that opens and closes it.

function Module()
{
}

Module.id = 0;
Module.moduleId = 0;
Module.CATALOG_EXPLORER = "CATALOGEXPLORER";
Module.ORGANIZATION_EXPLORER = "ORGANIZATIONEXPLORER";
Module.CATEGORY_TREE_EXPLORER = "CATEGORYTREEEXPLORER";

// The content's state that the page keeps (none by default).
Module.prototype.saveParams = function ()
{
    return "";
};

// The content was drawn anew (an explorer's filter shown, hidden or filled in): its box grows with
// it, so there is nothing to fit by default.
Module.prototype.onRender = function ()
{
};

// A box titled title (after the HTML of the icon) showing the content (its toString), open when
// expanded is true.
function SubModule(title, content, icon, expanded)
{
    this.id = "submodule_" + (Module.id++);
    SubModule[this.id] = this;
    this.title = title;
    this.content = content;
    this.icon = (icon == null) ? "" : icon;
    this.expanded = (expanded != false);
    content.container = this;
}

SubModule.prototype.toString = function ()
{
    return "<table id='" + this.id + "' cellpadding=0 cellspacing=0 width='100%' style='border:1px solid #5F7F9C'>"
        + "<tr><td style='background-color:#5F7F9C;color:#F2F0E6;font-size:11px;white-space:nowrap'>"
        + "<a href='' id='" + this.id + "_toggle' style='color:#F2F0E6;text-decoration:none' onclick=\"SubModule['" + this.id
        + "'].toggle(); return false;\">" + (this.expanded ? "[-]" : "[+]") + "</a>&nbsp;" + this.icon + "&nbsp;<b>" + this.title
        + "</b></td></tr>"
        + "<tr><td><div id='" + this.id + "_content' style='display:" + (this.expanded ? "block" : "none") + "'>"
        + this.content + "</div></td></tr></table>";
};

// Opens or closes the box.
SubModule.prototype.toggle = function ()
{
    this.expanded = !this.expanded;
    document.getElementById(this.id + "_content").style.display = this.expanded ? "block" : "none";
    document.getElementById(this.id + "_toggle").innerHTML = this.expanded ? "[-]" : "[+]";
};
