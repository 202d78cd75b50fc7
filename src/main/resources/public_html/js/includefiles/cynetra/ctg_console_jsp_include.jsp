// The texts of the catalog console's scripts.
var CTG_CONSOLE = {
    DELETE_SELECTED_CATALOG_JS: "Delete the selected catalog?"
};
