// The toolbar of the workflow editor that moves up or down: the editor keeps its toolbar in place and calls none of it, so nothing is needed here.
