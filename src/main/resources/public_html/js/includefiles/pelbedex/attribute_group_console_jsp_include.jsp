// The texts of the attribute collection console's scripts.
var ATTRIBUTE_GROUP_CONSOLE = {
    CHECK_ATTRIBUTE_COLLECTIONS_TO_DELETE_JS: "Check the attribute collections to delete.",
    DELETE_SELECTED_ATTRIBUTE_COLLECTIONS_JS: "Delete the selected attribute collections?"
};
