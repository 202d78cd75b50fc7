// The texts of the collaboration console's scripts.
var COLLABORATION_CONSOLE = {
    INVALID_TYPE_COLON_JS: "Invalid type: "
};
