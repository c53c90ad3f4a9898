/*
 * Declares a type with no fields or methods of its own.
 */
package brarivik.sdk.core;

public class VadItem {
}
