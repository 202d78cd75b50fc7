// The items of a collaboration area: the collaboration console, which loads it, has its own scripts and calls none of it, so nothing is needed here.
