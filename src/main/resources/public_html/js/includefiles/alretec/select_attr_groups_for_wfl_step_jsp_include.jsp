// The texts of the attribute collection selection for a workflow step.
var SELECT_ATTR_GROUPS_FOR_WFL_STEP = {
    SRC_WINDOW_CLOSED_OPERATION_CANCELED_JS: "The window that opened this one has been closed: the operation is canceled."
};
