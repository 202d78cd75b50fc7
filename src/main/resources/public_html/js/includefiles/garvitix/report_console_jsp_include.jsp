// The texts of the report console's scripts.
var REPORT_CONSOLE = {
    DELETE_REPORT_JS: "Delete the report?"
};
