// The texts of the attribute collection page's scripts: the pages use none.
