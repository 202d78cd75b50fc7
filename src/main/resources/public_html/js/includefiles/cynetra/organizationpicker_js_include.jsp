// The texts of the organization picker's scripts: the pages use none.
