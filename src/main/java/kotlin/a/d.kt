/*
 * Extends c without adding members, placing it one level further below b.
 */
package kotlin.a

internal open class d : c()
