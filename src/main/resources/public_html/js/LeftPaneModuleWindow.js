// The modules of the left pane (ctg_left_nav_pane.jsp), each drawn in a box (SubModule of
// modules/Module.js): the catalogs and hierarchies, whose explorers open below them, the
// selections, alerts, last visited pages, bookmarks and custom pages. A module whose content a
// server page renders (selectionServer, alertsServer, bookmarkServer) loads that page into a hidden
// frame of its own, and the page hands the content to the module's setContent.

function LeftPaneModuleWindow()
{
}

// Adds the content's box at the end of the pane (or before the element before).
LeftPaneModuleWindow.add = function (content, before)
{
    content.leftPaneBox = document.createElement("div");
    content.leftPaneBox.innerHTML = new SubModule(content.getTitle(), content).toString();
    document.getElementById("modules").insertBefore(content.leftPaneBox, before || null);
    return content;
};

// Draws the modules: the names of the user's catalogs and hierarchies, their titles, the custom pages' rows.
LeftPaneModuleWindow.show = function (catalogs, trees, catalogsTitle, treesTitle, customPages)
{
    LeftPaneModuleWindow.add(new ExplorerListModule(catalogs, catalogsTitle, LeftPaneCatalogExplorer));
    LeftPaneModuleWindow.add(new ExplorerListModule(trees, treesTitle, LeftPaneCategoryTreeExplorer));
    LeftPaneModuleWindow.add(new SelectionsModule()).refresh();
    LeftPaneModuleWindow.add(new AlertsModule()).refresh();
    LeftPaneModuleWindow.add(new LastVisitedModule());
    LeftPaneModuleWindow.add(new BookMarks()).refresh();
    LeftPaneModuleWindow.add(new CustomPageModule()).setContent(customPages);
    window.setInterval(function () { AlertsModule.instance.refresh(); SelectionsModule.instance.refresh(); },
        LeftPaneModuleWindow.REFRESH_INTERVAL);
};

// Milliseconds between two looks for new alerts and selections (their refresh pictures are missing art).
LeftPaneModuleWindow.REFRESH_INTERVAL = 5000;

// The rows that the servers and pages hand the modules put a link around a cell
// (<a ...><td ...>text</td></a>), which this browser moves out of the table: the link goes into the cell.
function rowLinks(html)
{
    return String(html).replace(/<a ([^>]*)>\s*<td([^>]*)>([\s\S]*?)<\/td>\s*<\/a>/gi, "<td$2><a $1>$3</a></td>");
}

// Shows the menu items where the mouse was right-clicked, in place of the browser's menu.
function showMenu(items)
{
    var e = window.event;
    var menu = new Menu();
    for (var i = 0; i < items.length; i++)
    {
        menu.add(items[i]);
    }
    Menu.closeAll();
    if (e)
    {
        e.preventDefault();
        e.stopPropagation();
    }
    menu.show(e ? e.pageX : 0, e ? e.pageY : 0);
}

// The selections' rows (selectionServer) with their links put into the cells.
var selectionsSetContent = SelectionsModule.prototype.setContent;
SelectionsModule.prototype.setContent = function (content)
{
    selectionsSetContent.call(this, rowLinks(content));
};

// A list of catalogs (or hierarchies) by name: a click opens the explorer that explorerClass makes
// (LeftPaneCatalogExplorer.jsp) in a box after the list.
function ExplorerListModule(names, title, explorerClass)
{
    this.names = names;
    this.title = title;
    this.explorerClass = explorerClass;
    this.id = "explorerlist_" + (Module.moduleId++);
    ExplorerListModule[this.id] = this;
}

ExplorerListModule.prototype = new Module();

ExplorerListModule.prototype.getTitle = function ()
{
    return this.title;
};

ExplorerListModule.prototype.toString = function ()
{
    var res = "<table id='" + this.id + "' border=0 cellspacing=0 cellpadding=0 width='100%' style='padding-left:3; padding-bottom:1'>";
    for (var i = 0; i < this.names.length; i++)
    {
        res += "<tr bgcolor=" + (i % 2 == 0 ? "ffffff" : "f8f8f8") + "><td nowrap><a href='' class=popupMenu onclick=\"ExplorerListModule['"
            + this.id + "'].open(" + i + "); return false;\">" + escapeForHTML(this.names[i]) + "</a></td></tr>";
    }
    return res + "</table>";
};

// Opens the explorer of the i-th name after this list (again if it is open already).
ExplorerListModule.prototype.open = function (i)
{
    var explorer = this.explorerClass.newInstance(this.names[i]);
    LeftPaneModuleWindow.add(explorer, this.leftPaneBox.nextSibling);
    explorer.refresh();
};

// The alerts bar: the delivered alerts as alertsServer renders them, counted under their levels; a
// count opens the alerts of its level and group.
function AlertsModule()
{
    AlertsModule.instance = this;
    this.TYPE = "ALERTS";
}

AlertsModule.prototype = new Module();

AlertsModule.prototype.getTitle = function ()
{
    return ALERTSMODULE.ALERTS_JS;
};

AlertsModule.prototype.toString = function ()
{
    return "<div id=alerts_main_div>" + ALERTSMODULE.LOADING_JS + "</div>"
        + "&nbsp;&nbsp;<a href='javascript:AlertsModule.instance.refresh()'><img border=0 alt='" + ALERTSMODULE.REFRESH_JS
        + "' src='/images/newlook/refresh.png'></a>"
        + "<iframe name=iframe_alerts_server height=0 width=0 style='display:none'></iframe>";
};

AlertsModule.prototype.setContent = function (content)
{
    document.getElementById("alerts_main_div").innerHTML = content;
};

AlertsModule.prototype.refresh = function ()
{
    window.frames["iframe_alerts_server"].location.replace("/utils/alertsServer.jsp");
};

AlertsModule.prototype.preview = function (level, group)
{
    openInRightPane("/alerts/alerts_display.jsp?alert_level=" + level + "&alert_group_id=" + encodeURIComponent(group));
};

// The pages last visited, newest first: each page hands its link row to addLink.
function LastVisitedModule()
{
    LastVisitedModule.instance = this;
    this.TYPE = "LASTVISITED";
    this.links = [];
}

LastVisitedModule.prototype = new Module();

// How many pages the module lists.
LastVisitedModule.prototype.MAX_LINKS = 10;

LastVisitedModule.prototype.getTitle = function ()
{
    return LASTVISITEDMODULE.LAST_VISITED_JS;
};

LastVisitedModule.prototype.toString = function ()
{
    return "<div id=lastvisited_main_div></div>";
};

// The page subMenu was visited; link is its row.
LastVisitedModule.prototype.addLink = function (subMenu, link)
{
    for (var i = this.links.length - 1; i >= 0; i--)
    {
        if (this.links[i].subMenu == subMenu)
        {
            this.links.splice(i, 1);
        }
    }
    this.links.unshift({subMenu: subMenu, link: link});
    this.links.length = Math.min(this.links.length, this.MAX_LINKS);
    var rows = "";
    for (var i = 0; i < this.links.length; i++)
    {
        rows += "<tr bgcolor=" + (i % 2 == 0 ? "ffffff" : "f8f8f8") + " style='cursor:hand'>" + this.links[i].link + "</tr>";
    }
    document.getElementById("lastvisited_main_div").innerHTML = rowLinks("<table border=0 cellspacing=0 cellpadding=0 width='100%'>"
        + rows + "</table>");
};

// The user's bookmarks as bookmarkServer renders them; "Add link" and "Remove link" add or remove
// the page shown in the right pane.
function BookMarks()
{
    BookMarks.instance = this;
    this.TYPE = "BOOKMARKS";
}

BookMarks.prototype = new Module();

BookMarks.prototype.getTitle = function ()
{
    return BOOKMARKS.BOOKMARKS_JS;
};

BookMarks.prototype.toString = function ()
{
    return "<form method=post name=bookmarks_form action='/utils/bookmarkServer.jsp' target=iframe_bookmark_server>"
        + "<input type=hidden name=my_links_doit><input type=hidden name=my_links_submenu>"
        + "<input type=hidden name=my_links_extra><input type=hidden name=my_links_title></form>"
        + "<div id=bookmarks_main_div>" + BOOKMARKS.LOADING_JS + "</div>"
        + "&nbsp;&nbsp;<a href='' onclick='BookMarks.instance.submit(\"add\"); return false;'>" + BOOKMARKS.ADD_LINK_JS + "</a>"
        + "&nbsp;&nbsp;<a href='' onclick='BookMarks.instance.submit(\"del\"); return false;'>" + BOOKMARKS.REMOVE_LINK_JS + "</a>"
        + "<iframe name=iframe_bookmark_server height=0 width=0 style='display:none'></iframe>";
};

BookMarks.prototype.setContent = function (content)
{
    document.getElementById("bookmarks_main_div").innerHTML = rowLinks(content);
};

BookMarks.prototype.refresh = function ()
{
    this.submit("");
};

// Asks the server to add ("add") or remove ("del") the right pane's page, or only to list ("").
BookMarks.prototype.submit = function (doit)
{
    var f = document.bookmarks_form;
    var page = getFrame("rightframe");
    f.my_links_doit.value = doit;
    f.my_links_submenu.value = (doit != "" && page.page_bookmark_mylinks_submenu_id) || "";
    f.my_links_extra.value = (doit != "" && page.page_bookmark_mylinks_extra) || "";
    f.my_links_title.value = (doit != "" && page.page_bookmark_mylinks_title) || "";
    f.submit();
};

// The node last cut or copied in an explorer (menu.jsp's Cut, Copy and Paste), how ('cut' or 'copy'), and its explorer.
var clipboard = {
    object: null,
    semantics: null,
    setObject: function (node, semantics)
    {
        this.object = node;
        this.semantics = semantics;
    },
    getObject: function ()
    {
        return this.object;
    },
    getExplorer: function ()
    {
        return this.object.tree.ctgExplorer;
    }
};
