/*
 * Stands in for the outside DHTML menu library (/menu4/js/menu4.js), which can't be had. It holds
 * only what the pages use: a menu bar (MenuBar) of buttons (MenuButton), each opening a drop-down
 * menu (Menu) of items (MenuItem, CheckBoxMenuItem, MenuSeparator). An item's action is either a
 * function, called with the item as "this", or a URL, opened in the item's target frame (or in
 * the page itself when it has none). An item may hold a menu of its own, which opens beside it
 * when the mouse rests on the item. Needs posLib of poslib.js; the look is in /menu4/skins/.
 */

// ------------------------------------------------------------------ Menu

function Menu()
{
    this.items = [];
}

/** The style sheet of the menus. */
Menu.prototype.cssFile = "/menu4/skins/winclassic.css";
/** Milliseconds the mouse rests on an item before its own menu opens, or another one closes. */
Menu.prototype.showTimeout = 250;
Menu.prototype.closeTimeout = 250;

Menu.prototype.add = function (item)
{
    this.items.push(item);
    return item;
};

/** Shows the menu with its top left corner at the given point of the page. */
Menu.prototype.show = function (left, top)
{
    this.hide();
    Menu.loadCss(this.cssFile);
    var el = document.createElement("div");
    el.className = "menu";
    for (var i = 0; i < this.items.length; i++)
    {
        el.appendChild(this.items[i].toElement(this));
    }
    el.style.left = left + "px";
    el.style.top = top + "px";
    document.body.appendChild(el);

    // keep the menu inside the window; a menu longer than the room below scrolls
    var right = document.documentElement.clientWidth + (window.pageXOffset || 0);
    if (left + el.offsetWidth > right)
    {
        el.style.left = Math.max(0, right - el.offsetWidth) + "px";
    }
    var room = document.documentElement.clientHeight + (window.pageYOffset || 0) - top - 4;
    if (el.offsetHeight > room)
    {
        el.style.maxHeight = Math.max(room, 100) + "px";
        el.style.overflowY = "auto";
    }
    this.element = el;
    Menu.shown.push(this);
};

/** Hides the menu and the menu of its items that is open. */
Menu.prototype.hide = function ()
{
    window.clearTimeout(this.timer);
    if (this.openSubMenu)
    {
        this.openSubMenu.hide();
        this.openSubMenu = null;
    }
    if (this.element)
    {
        this.element.parentNode.removeChild(this.element);
        this.element = null;
    }
    for (var i = Menu.shown.length - 1; i >= 0; i--)
    {
        if (Menu.shown[i] == this)
        {
            Menu.shown.splice(i, 1);
        }
    }
};

/** The mouse is on an item (shown as el): after a while, open its menu and close any other. */
Menu.prototype.hover = function (item, el)
{
    var menu = this;
    window.clearTimeout(this.timer);
    if (this.openSubMenu == (item.subMenu || null))
    {
        return;
    }
    this.timer = window.setTimeout(function ()
    {
        if (menu.openSubMenu)
        {
            menu.openSubMenu.hide();
            menu.openSubMenu = null;
        }
        if (item.subMenu && !item.disabled && menu.element)
        {
            item.subMenu.show(posLib.getLeft(el) + el.offsetWidth, posLib.getTop(el));
            menu.openSubMenu = item.subMenu;
        }
    }, item.subMenu ? this.showTimeout : this.closeTimeout);
};

/** The menus shown now. */
Menu.shown = [];

/** Closes every menu, and the menu bar's open button. */
Menu.closeAll = function ()
{
    if (MenuBar.active)
    {
        MenuBar.active.close();
    }
    while (Menu.shown.length > 0)
    {
        Menu.shown[Menu.shown.length - 1].hide();
    }
};

/** Links the style sheet into the page unless it is there already. */
Menu.loadCss = function (href)
{
    var links = document.getElementsByTagName("link");
    for (var i = 0; i < links.length; i++)
    {
        if (links[i].getAttribute("href") == href)
        {
            return;
        }
    }
    var link = document.createElement("link");
    link.rel = "stylesheet";
    link.type = "text/css";
    link.href = href;
    (document.getElementsByTagName("head")[0] || document.body).appendChild(link);
};

// ------------------------------------------------------------------ items

/** An item: its text, its action (a function or a URL), its icon and its own menu, all optional. */
function MenuItem(text, action, icon, subMenu)
{
    this.text = text;
    this.action = action;
    this.icon = icon;
    this.subMenu = subMenu;
}

/** The item's row in the menu. */
MenuItem.prototype.toElement = function (menu)
{
    var item = this;
    var el = document.createElement("div");
    el.className = this.disabled ? "menu-item disabled" : "menu-item";

    var icon = document.createElement("span");
    icon.className = "menu-icon";
    if (this instanceof CheckBoxMenuItem)
    {
        icon.appendChild(document.createTextNode(this.checked ? "\u2713" : ""));
    }
    else if (this.icon)
    {
        var img = document.createElement("img");
        img.src = this.icon;
        icon.appendChild(img);
    }
    el.appendChild(icon);

    var text = document.createElement("span");
    text.className = "menu-text";
    text.appendChild(document.createTextNode(this.text == null ? "" : String(this.text)));
    el.appendChild(text);

    var arrow = document.createElement("span");
    arrow.className = "menu-arrow";
    arrow.appendChild(document.createTextNode(this.subMenu ? "\u25B8" : ""));
    el.appendChild(arrow);

    el.onmouseover = function ()
    {
        menu.hover(item, el);
    };
    el.onclick = function ()
    {
        item.run();
    };
    return el;
};

/** Clicked: closes the menus and runs the action; an item with no action only holds its menu. */
MenuItem.prototype.run = function ()
{
    if (this.disabled || (this.subMenu && !this.action))
    {
        return;
    }
    Menu.closeAll();
    if (typeof this.action == "function")
    {
        this.action();
    }
    else if (this.action)
    {
        if (this.target)
        {
            window.open(this.action, this.target);
        }
        else
        {
            window.location.href = this.action;
        }
    }
};

/** An item with a check mark that each click turns over before the action runs. */
function CheckBoxMenuItem(text, checked, action, icon)
{
    MenuItem.call(this, text, action, icon);
    this.checked = checked;
}

CheckBoxMenuItem.prototype = new MenuItem();

CheckBoxMenuItem.prototype.run = function ()
{
    if (this.disabled)
    {
        return;
    }
    this.checked = !this.checked;
    MenuItem.prototype.run.call(this);
};

/** A line between items. */
function MenuSeparator()
{
}

MenuSeparator.prototype = new MenuItem();

MenuSeparator.prototype.toElement = function ()
{
    var el = document.createElement("div");
    el.className = "menu-separator";
    return el;
};

MenuSeparator.prototype.run = function ()
{
};

// ------------------------------------------------------------------ menu bar

/** A button of the menu bar, which opens its menu. */
function MenuButton(text, subMenu)
{
    this.text = text;
    this.subMenu = subMenu;
}

MenuButton.prototype.toElement = function (bar)
{
    var button = this;
    var el = document.createElement("span");
    el.className = "menu-button";
    el.appendChild(document.createTextNode(this.text == null ? "" : String(this.text)));
    el.onmousedown = function ()
    {
        if (bar.openButton == button)
        {
            bar.close();
        }
        else
        {
            bar.open(button);
        }
    };
    // while a menu of the bar is open, the mouse moves it from button to button
    el.onmouseover = function ()
    {
        if (bar.openButton && bar.openButton != button)
        {
            bar.open(button);
        }
    };
    this.element = el;
    return el;
};

function MenuBar()
{
    this.buttons = [];
}

MenuBar.prototype.add = function (button)
{
    this.buttons.push(button);
    return button;
};

/** Writes the bar into the page where the script runs. */
MenuBar.prototype.write = function ()
{
    Menu.loadCss(Menu.prototype.cssFile);
    MenuBar.count = (MenuBar.count || 0) + 1;
    var id = "menu_bar_" + MenuBar.count;
    document.write("<div class='menu-bar' id='" + id + "'></div>");
    var el = document.getElementById(id);
    for (var i = 0; i < this.buttons.length; i++)
    {
        el.appendChild(this.buttons[i].toElement(this));
    }
    this.element = el;
};

/** Opens the button's menu below it. */
MenuBar.prototype.open = function (button)
{
    Menu.closeAll();
    this.openButton = button;
    MenuBar.active = this;
    button.element.className = "menu-button active";
    if (button.subMenu)
    {
        button.subMenu.show(posLib.getLeft(button.element), posLib.getTop(button.element) + button.element.offsetHeight);
    }
};

MenuBar.prototype.close = function ()
{
    if (this.openButton)
    {
        this.openButton.element.className = "menu-button";
        if (this.openButton.subMenu)
        {
            this.openButton.subMenu.hide();
        }
        this.openButton = null;
    }
    MenuBar.active = null;
};

// ------------------------------------------------------------------ closing

// a click outside the menus, or into another frame, closes them
document.addEventListener("mousedown", function (e)
{
    for (var n = e.target; n && n.className !== undefined; n = n.parentNode)
    {
        if (/(^| )menu(-bar)?( |$)/.test(String(n.className)))
        {
            return;
        }
    }
    Menu.closeAll();
}, false);

window.addEventListener("blur", function ()
{
    Menu.closeAll();
}, false);
