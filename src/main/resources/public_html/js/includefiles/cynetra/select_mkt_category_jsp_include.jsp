// The texts of the category selection's scripts.
var SELECT_MKT_CATEGORY = {
    SELECT_JS: "Select",
    MUST_ENTER_SEARCH_NAME_JS: "Enter a name to search for.",
    SOURCE_WINDOW_CLOSED_JS: "The window that opened this one has been closed."
};
