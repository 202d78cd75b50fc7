// The texts of the spec attribute selection's scripts.
var SELECT_SPEC_ATTRIB = {
    SOURCE_WINDOW_CLOSED_JS: "The window that opened this one has been closed."
};
