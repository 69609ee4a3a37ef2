/*
 * Wraps one ExoPlayer instance that plays a single audio URI at a time and reports its state and
 * progress to one PlayerCallback. The player listener and a self-reposting runnable on a
 * main-looper Handler both run updateProgress. updateProgress reads the current window's duration
 * and position, formats them as clock text and schedules its own next run with a delay that
 * depends on playback speed. Playback commands go through a ControlDispatcher, and pause, stop and
 * release cancel the pending progress run. Call setCallback before load to receive events, and
 * call release last.
 */
package com.vellarex.audio.player.controller

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.RepeatModeUtil
import com.google.android.exoplayer2.util.Util
import com.vellarex.audio.player.PlayerCallback
import java.util.Formatter
import java.util.Locale
import kotlin.math.roundToInt

class AudioPlayer(private val context: Context) {

    private var callback: PlayerCallback? = null
    /**
     * Bound to the main looper, so every scheduled progress run executes on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
    /**
     * Last duration and position computed by updateProgress, in milliseconds; both are zeroed when
     * playback ends or fails.
     */
    private var durationMs: Long = 0
    private var positionMs: Long = 0
    /**
     * Scratch objects reused on every timeline read, so a progress tick does not allocate new
     * ones.
     */
    private val period: Timeline.Period = Timeline.Period()
    private val window: Timeline.Window = Timeline.Window()
    /**
     * Ad group start times in window milliseconds and whether each group was played; the arrays
     * grow by doubling (0, 1, 2, 4...) and each run overwrites them from index 0, so entries past
     * the current count can be stale.
     */
    private var adGroupTimesMs = LongArray(0)
    private var adGroupPlayed = BooleanArray(0)
    private val previousAdGroupTimesMs = LongArray(0)
    private val previousAdGroupPlayed = BooleanArray(0)

    private val playerListener = object : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            updateProgress()
        }

        override fun onPositionDiscontinuity(reason: Int) {
            updateProgress()
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
        }
        //播放状态
        override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
            updateProgress()
            when (state) {
                Player.STATE_READY -> callback?.onReady()
                Player.STATE_ENDED -> {
                    resetPositions()
                    callback?.onEnded()
                }
            }
        }
        //播放异常
        override fun onPlayerError(error: ExoPlaybackException) {
            resetPositions()
        }
        //播放
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                callback?.onPlaying()
            }
        }
    }

    init {
        player.addListener(playerListener)
    }

    fun setCallback(callback: PlayerCallback) {
        this.callback = callback
    }

    private fun resetPositions() {
        durationMs = 0
        positionMs = 0
    }

    /**
     * Recomputes duration and position, sends them to the callback as milliseconds and clock text,
     * then reschedules itself through progressRunnable while the player is neither idle nor ended.
     */
    private fun updateProgress() {
        val duration: Long
        val position: Long
        if (player != null) {
            val timeline = player.currentTimeline
            var periodPositionUs = 0L
            var windowOffsetInFirstPeriodUs = 0L
            if (!timeline.isEmpty) {
                val windowIndex: Int = player.currentWindowIndex
                var adGroupCount: Int
                var adGroupIndex = 0
                // The outer loop starts at the current window and breaks after handling it, so
                // only that window is summed: periodPositionUs ends as its duration and
                // windowOffsetInFirstPeriodUs stays 0.
                var i: Int = windowIndex
                do {
                    if (i == windowIndex) {
                        windowOffsetInFirstPeriodUs = periodPositionUs
                    }
                    timeline.getWindow(i, window)
                    // A window of unknown duration stops the scan, so the reported duration is 0.
                    if (window.durationUs == C.TIME_UNSET) {
                        break
                    }
                    adGroupCount = window.firstPeriodIndex
                    val endIndex = window.lastPeriodIndex
                    if (adGroupCount <= endIndex) {
                        do {
                            timeline.getPeriod(adGroupCount, period)
                            val count = period.adGroupCount
                            for (adGroupIndexInPeriod in 0 until count) {
                                var adGroupTimeInPeriodUs = period.getAdGroupTimeUs(adGroupIndexInPeriod)
                                // An end-of-source ad group is placed at the end of its period, or
                                // skipped if the period length is unknown.
                                if (adGroupTimeInPeriodUs == C.TIME_END_OF_SOURCE) {
                                    if (period.durationUs == C.TIME_UNSET) {
                                        continue
                                    }
                                    adGroupTimeInPeriodUs = period.durationUs
                                }
                                val adGroupTimeInWindowUs: Long = (adGroupTimeInPeriodUs + period.positionInWindowUs)
                                // Only ad groups that fall inside the window are kept, shifted by
                                // periodPositionUs before conversion to milliseconds.
                                if (adGroupTimeInWindowUs >= 0 && adGroupTimeInWindowUs <= window.durationUs) {
                                    if (adGroupIndex == adGroupTimesMs.size) {
                                        val newLength = if (adGroupTimesMs.size == 0) 1 else adGroupTimesMs.size * 2
                                        adGroupTimesMs = adGroupTimesMs.copyOf(newLength)
                                        adGroupPlayed = adGroupPlayed.copyOf(newLength)
                                    }
                                    adGroupTimesMs[adGroupIndex] = C.usToMs(adGroupTimeInWindowUs + periodPositionUs)
                                    adGroupPlayed[adGroupIndex] = period.hasPlayedAdGroup(adGroupIndexInPeriod)
                                    adGroupIndex++
                                }
                            }
                            if (adGroupCount == endIndex) {
                                break
                            }
                            adGroupCount++
                        } while (true)
                    }
                    periodPositionUs += window.durationUs
                    if (i == windowIndex) {
                        break
                    }
                    i++
                } while (true)
            }
            duration = C.usToMs(periodPositionUs)
            // contentPosition is used so that, while an ad plays, the position reported is the
            // content's.
            position = C.usToMs(windowOffsetInFirstPeriodUs) + player.contentPosition
            player.contentBufferedPosition
        } else {
            duration = 0L
            position = 0L
        }
        durationMs = duration
        positionMs = position
        // 800~999毫秒时显示为1秒
        val time = if (((position) in (800) until 1000)) 1000L else position
        // Only the position label is rounded up; the numeric position stays raw, so 850 ms is
        // passed as 850 with the text "00:01".
        callback?.onProgress(duration, formatTime(duration), position, formatTime(time))
        // 移除之前的定时任务
        handler.removeCallbacks(progressRunnable)
        val playbackState = player?.playbackState ?: Player.STATE_IDLE
        // 如果播放器空闲或已结束，则不设置新的定时任务
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            val delayMs: Long
            var playbackSpeed = 1.0f
            if (player.playWhenReady && playbackState == Player.STATE_READY) {
                // 根据当前播放速度计算更新延迟
                playbackSpeed = player.playbackParameters.speed
                // At speed 1 the next tick lands on the next whole second: at 2300 ms the delay is
                // 700, and at 2900 ms the 100 ms remainder is under a fifth of the period, so 1100
                // is used and later capped to 1000. At 0.5 the period is 500 ms and the delay is
                // divided by the speed, so 1200 ms gives 300 and then 600. At 2 the period stays
                // 1000, so 2300 ms gives 700 and then 350.
                delayMs = when {
                    playbackSpeed <= 0.1f -> 1000L // 默认1秒更新一次
                    playbackSpeed <= 5 -> {
                        // 计算更新间隔，确保不会太频繁
                        val mediaTimeUpdatePeriodMs: Long = 1000L / maxOf(1, (1 / playbackSpeed).roundToInt())
                        var delayUntilNextUpdateMs = mediaTimeUpdatePeriodMs - (position % mediaTimeUpdatePeriodMs)
                        if (delayUntilNextUpdateMs < mediaTimeUpdatePeriodMs / 5) {
                            delayUntilNextUpdateMs += mediaTimeUpdatePeriodMs
                        }
                        if (playbackSpeed != 1.0f) (delayUntilNextUpdateMs / playbackSpeed).toLong() else delayUntilNextUpdateMs
                    }
                    else -> 200L // 对于较高的播放速度，设置较短的延迟
                }
            } else {
                // The player is paused or buffering, so it polls once a second.
                delayMs = 1000
            }
            // 正常速度下如果延迟超过1秒，则设置为1秒
            handler.postDelayed(progressRunnable, if (delayMs > 1000 && playbackSpeed == 1f) 1000 else delayMs)
        }
    }

    /**
     * Truncates to whole seconds and formats as MM:SS, or H:MM:SS from one hour up, using
     * Locale.US; for example, 83000 gives "01:23" and 3723000 gives "1:02:03".
     */
    private fun formatTime(timeMs: Long): String {
        val formatBuilder = StringBuilder()
        val formatter = Formatter(formatBuilder, Locale.US)
        val totalSeconds: Long = timeMs / 1000
        val seconds: Long = totalSeconds % 60
        val minutes: Long = totalSeconds / 60 % 60
        val hours: Long = totalSeconds / 3600
        formatBuilder.setLength(0)
        return if (hours > 0) formatter.format("%d:%02d:%02d", hours, minutes, seconds)
            .toString() else formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * updateProgress posts this runnable again, which forms the polling loop.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            updateProgress()
        }
    }

    /**
     * Pauses current playback and sets playWhenReady from isPrepare, so the new item starts once
     * ready only when it is true. It then prepares a progressive source for the URI, replacing the
     * previous source, with the shared factory or, when none is set, a default factory using the
     * app's user agent.
     */
    fun load(uri: Uri, isPrepare: Boolean) {
        if (player != null) {
            if (isPlaying()){
                pause()
            }
            player.playWhenReady = isPrepare
            val dataSourceFactory = DataSourceHolder.getInstance().dataSourceFactory ?: DefaultDataSourceFactory(context, Util.getUserAgent(context, context.packageName))
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
            player.setMediaSource(mediaSource)
            player.prepare()
        }
    }

    /**
     * All playback commands go through this dispatcher instead of calling the player directly.
     */
    private val controlDispatcher: ControlDispatcher = DefaultControlDispatcher()

    /**
     * Polling is cancelled only when the dispatcher reports that it handled the command; a later
     * state change reschedules it through the listener.
     */
    fun pause() {
        if (player != null  && controlDispatcher.dispatchSetPlayWhenReady(player,false)) {
            handler.removeCallbacks(progressRunnable)
        }
    }

    /**
     * The false argument stops without resetting, so the media item is kept; the player goes idle,
     * so polling is not rescheduled.
     */
    fun stop() {
        if (player != null && controlDispatcher.dispatchStop(player,false)) {
            handler.removeCallbacks(progressRunnable)
        }
    }

    /**
     * After the end of media, it first seeks to the current window's default position
     * (C.TIME_UNSET), so playback starts over instead of staying ended.
     */
    fun play() {
        if (player != null) {
            if (player.playbackState == Player.STATE_ENDED) {
                controlDispatcher.dispatchSeekTo(player, player.currentWindowIndex, C.TIME_UNSET)
            }
            controlDispatcher.dispatchSetPlayWhenReady(player,true)
        }
    }

    fun replay() {
        seekTo(0)
        play()
    }

    fun isPlaying(): Boolean = player?.isPlaying ?: false

    /**
     * The position is in milliseconds within the current window.
     */
    fun seekTo(position: Long) {
        if (player != null) {
            controlDispatcher.dispatchSeekTo(player, player.currentWindowIndex, position)
        }
    }

    //切换播放模式
    fun toggleRepeatMode(isRepeatMode: Boolean) {
        // Maps the flag to REPEAT_MODE_ALL or REPEAT_MODE_OFF, passes it with the current mode to
        // RepeatModeUtil.getNextRepeatMode and applies the result through the dispatcher.
        if (player != null) {
            val currentMode = if (isRepeatMode) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
            controlDispatcher.dispatchSetRepeatMode(player, RepeatModeUtil.getNextRepeatMode(player.repeatMode, currentMode))
        }
    }

    /**
     * The callback and all pending handler work are cleared before the player is released, so
     * nothing reaches the caller afterwards; a released ExoPlayer cannot be used again.
     */
    fun release() {
        callback = null
        handler.removeCallbacksAndMessages(null)
        player?.removeListener(playerListener)
        player?.release()
    }
}
