/*
 * Declares an empty class with no members or behaviour.
 */
package us.renmeto.theme;

public class EmptyHolder {
}
