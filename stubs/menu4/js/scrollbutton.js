/*
 * Stands in for the outside DHTML menu library's scroll buttons (/menu4/js/scrollbutton.js),
 * which can't be had. The pages load it but call none of it; a long menu scrolls by itself
 * (see menu4.js), so it holds nothing.
 */
