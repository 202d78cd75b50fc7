// The toolbars docked at the page's edge (toolbarPos): no page has any, so nothing is needed here;
// doInitialStuff, which the pages call when loaded, is in tools.js, as the login page loads only that.
