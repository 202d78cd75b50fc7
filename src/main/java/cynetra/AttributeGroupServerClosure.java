/*
 * Declares an empty package-private class with no members.
 */
package cynetra;

class AttributeGroupServerClosure {}
