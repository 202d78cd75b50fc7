// Select list helpers of the pages that move options between lists; the spec pages that load it call none of them.
