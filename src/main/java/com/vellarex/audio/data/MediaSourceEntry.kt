/*
 * Holds a media path and its duration as a mutable value whose equality, hash and text form all
 * use both fields.
 */
package com.vellarex.audio.data

import java.util.Objects

class MediaSourceEntry {

    var path: String? = null
    var duration: Long = 0

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Comparing exact classes means a subclass instance never equals a base instance.
        if (o == null || javaClass != o.javaClass) return false
        val that = o as MediaSourceEntry
        return duration == that.duration && path == that.path
    }

    override fun hashCode(): Int {
        return Objects.hash(duration, path)
    }


    override fun toString(): String {
        return "AudioSource{" +
                "duration=" + duration +
                ", path='" + path + '\''.toString() +
                '}'.toString()
    }
}
