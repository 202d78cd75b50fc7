// The texts of the aggregate search criteria's scripts.
var CAT_FULL_AGGREGATE_SEARCH_CRITERIA_WIDGET = {
    NO_CHECKBOXES_SELECTED_JS: "No check boxes selected",
    NO_SEARCH_STRING_SPECIFIED_JS: "No search string specified",
    NO_ATTRIBUTES_SELECTED_JS: "No attributes selected"
};
