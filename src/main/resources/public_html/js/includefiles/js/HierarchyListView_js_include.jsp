// The texts of the hierarchy list view's script (modules/HierarchyListView.js).
var HIERARCHYLISTVIEW = {
    LOADING_JS: "Loading...",
    NO_ENTRIES_JS: "No categories or items"
};
