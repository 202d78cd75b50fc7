// The texts of the scripts of the page that adds next steps for workflow exit values.
var ADD_NEXT_STEPS_FOR_WFL_EXIT_VALUES = {
    SRC_WINDOW_CLOSED_OPERATION_CANCELED_JS: "The window that opened this one has been closed: the operation is canceled."
};
