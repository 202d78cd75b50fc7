// The texts of the sub-spec popup's scripts.
var SUBSPEC_POPUP = {
    SOURCE_WINDOW_CLOSED_JS: "The window that opened this one has been closed."
};
