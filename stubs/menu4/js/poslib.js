/*
 * Stands in for the outside DHTML menu library's position helpers (/menu4/js/poslib.js), which
 * can't be had: where an element lies in its page, for placing the drop-down menus.
 */

var posLib = {

    /** The element's left edge, from the left of the page. */
    getLeft: function (el)
    {
        return el.getBoundingClientRect().left + (window.pageXOffset || 0);
    },

    /** The element's top edge, from the top of the page. */
    getTop: function (el)
    {
        return el.getBoundingClientRect().top + (window.pageYOffset || 0);
    }
};
