// The texts of the inheritance rule console's scripts.
var INHERITANCE_RULE_CONSOLE = {
    CHECK_INHERITANCE_RULES_TO_DELETE_JS: "Check the inheritance rules to delete.",
    DELETE_SELECTED_INHERITANCE_RULES_JS: "Delete the selected inheritance rules?"
};
