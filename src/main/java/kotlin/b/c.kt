@file:JvmName("c")

package kotlin.b

// Remainder that is never negative for a positive divisor
private fun a(x: Int, y: Int): Int {
    val mod = x % y
    // For example, a(-7, 3): -7 % 3 is -1, and adding 3 gives 2.
    return if (mod < 0) mod + y else mod
}

private fun a(x: Long, y: Long): Long {
    val mod = x % y
    return if (mod < 0L) mod + y else mod
}

/**
 * Reducing both sides first keeps the difference between -modulus and modulus, so it cannot
 * overflow the way end - start could.
 */
private fun b(left: Int, right: Int, modulus: Int): Int = a(a(left, modulus) - a(right, modulus), modulus)

private fun b(left: Long, right: Long, modulus: Long): Long = a(a(left, modulus) - a(right, modulus), modulus)

/**
 * Calculates the last element of the progression defined by [start], [end] and [step]
 *
 * @throws IllegalArgumentException if step is zero.
 */
public fun a(start: Int, end: Int, step: Int): Int =
    when {
        // Start 0, end 10, step 3: b is 1, so the last element is 9. With end 9, b is 0 and end
        // itself is last.
        step > 0 -> if (start >= end) end else end - b(end, start, step)
        // Start 10, end 1, step -4: b(10, 1, 4) is 1, so the last element is 2.
        step < 0 -> if (start <= end) end else end + b(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }

/**
 * Calculates the last element of the progression defined by [start], [end] and [step]
 *
 * @throws IllegalArgumentException if step is zero.
 */
public fun a(start: Long, end: Long, step: Long): Long =
    when {
        // Same rule as the Int version, using Long arithmetic.
        step > 0 -> if (start >= end) end else end - b(end, start, step)
        step < 0 -> if (start <= end) end else end + b(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }
