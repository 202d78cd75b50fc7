// The entry node widget of the item page: the page, which loads it, calls none of it, so nothing is needed here.
