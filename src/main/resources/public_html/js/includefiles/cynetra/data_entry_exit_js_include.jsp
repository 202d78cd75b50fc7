// The texts of the data entry pages' exit scripts: the pages use none.
