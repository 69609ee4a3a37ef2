package kotlin.a

internal open class b {
    companion object {
        /**
         * Compares two nullable values for order. Returns zero if they are equal, a negative number if
         * the first is less than the second, or a positive number if it is greater; `null` is less
         * than any non-null value.
         */
        @JvmStatic
        fun <T : Comparable<T>> a(value: T?, other: T?): Int {
            when {
                // Identity covers two nulls, returning 0 before either null branch runs.
                value === other -> return 0
                value == null -> return -1
                other == null -> return 1
                else -> return value.compareTo(other)
            }
        }
    }
}
