/*
 * Callback contract through which the audio player reports readiness, playback, completion and
 * progress.
 */
package com.vellarex.audio.player

interface PlayerCallback {
    fun onReady()
    fun onPlaying()
    fun onEnded()
    fun onProgress(
        durationMs: Long,
        durationTime: String,
        positionMs: Long,
        positionTime: String
    )
}
