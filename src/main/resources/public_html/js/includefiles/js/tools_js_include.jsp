// The texts of the scripts that every page loads, and window.createPopup where the browser has
// none: this is the first script of every page, ahead of the page's own scripts that use them.

// The texts of the right pane (rightpane.jsp).
var RIGHTPANE = {
    LOADING_PAGE_JS: "Loading page...",
    WAIT_TILL_ITEM_LOADING_JS: "Please wait until the item has loaded.",
    WAIT_TILL_PAGE_LOADING_JS: "Please wait until the page has loaded."
};

// A popup drawn over the page: the caller writes into its document, then shows it at x, y
// (from the top left of the element el, or of the page), w wide and h high, and hides it; as the
// browser's popup, it also hides when the user clicks outside it, in the window or in one of its frames.
if (!window.createPopup)
{
    window.createPopup = function ()
    {
        var popup = {document: document.implementation.createHTMLDocument(""), isOpen: false};
        var div = document.createElement("div");
        popup.show = function (x, y, w, h, el)
        {
            var at = el ? el.getBoundingClientRect() : {left: 0, top: 0};
            div.innerHTML = popup.document.body.innerHTML;
            div.style.cssText = popup.document.body.style.cssText + ";position:absolute;overflow:hidden;z-index:10000"
                + ";left:" + (at.left + window.pageXOffset + x) + "px;top:" + (at.top + window.pageYOffset + y) + "px"
                + ";width:" + w + "px;height:" + h + "px";
            document.body.appendChild(div);
            popup.isOpen = true;
            (function listen(w)
            {
                w.document.addEventListener("click", close, true);
                for (var i = 0; i < w.frames.length; i++)
                {
                    listen(w.frames[i]);
                }
            })(window);
        };
        function close(e)
        {
            if (!div.contains(e.target))
            {
                popup.hide();
            }
        }
        popup.hide = function ()
        {
            if (div.parentNode)
            {
                div.parentNode.removeChild(div);
            }
            popup.isOpen = false;
        };
        return popup;
    };
}
