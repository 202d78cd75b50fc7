// Type-ahead search in select lists: the pages that load it (catalog and hierarchy views, access privileges, attribute collections of a workflow step) call none of it, so nothing is needed here.
