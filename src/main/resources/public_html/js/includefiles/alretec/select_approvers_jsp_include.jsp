// The texts of the approver selection's scripts.
var SELECT_APPROVERS = {
    SRC_WINDOW_CLOSED_OPERATION_CANCELED_JS: "The window that opened this one has been closed: the operation is canceled."
};
