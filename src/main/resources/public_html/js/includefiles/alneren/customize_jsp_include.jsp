// The texts of the home page customisation's scripts.
var CUSTOMIZE = {
    CONFIRM_DELETE_PAGE_JS: "Delete this page?"
};
