/*
 * Extends b without adding members; b's companion orders nullable values, null lowest.
 */
package kotlin.a

internal open class c : b()
