// The texts of the spec map's scripts.
var SPEC_MAP = {
    SELECTED_DESTINATION_ATTRIBUTE_JS: "Selected destination attribute",
    SELECTED_SOURCE_ATTRIBUTE_JS: "Selected source attribute"
};
