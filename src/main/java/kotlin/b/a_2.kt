package kotlin.b


/**
 * Adds a suppressed exception to a [Throwable] through reflection, so the call is only made where the
 * runtime provides `addSuppressed`.
 */
internal open class a_2 {
    open fun a(cause: Throwable, exception: Throwable) {
        // If no matching method was found when the holder loaded, this call does nothing.
        a.a?.invoke(cause, exception)
    }

    private object a {
        @JvmField
        val a: java.lang.reflect.Method?
        @JvmField
        val b: java.lang.reflect.Method?

        init {
            // The lookup runs once, when the holder object is first used.
            val methods = Throwable::class.java.methods
            a = methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
            b = methods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
