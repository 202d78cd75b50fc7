// The texts of the specs console's scripts.
var SPEC_CONSOLE = {
    CHECK_SPEC_TO_DELETE_JS: "Check the specs to delete.",
    DELETE_SELECTED_SPEC_JS: "Delete the selected specs?"
};
