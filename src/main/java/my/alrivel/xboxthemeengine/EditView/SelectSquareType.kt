/*
 * Declares an empty class with no members, state or behavior.
 */
package my.alrivel.xboxthemeengine.EditView

class SelectSquareType
