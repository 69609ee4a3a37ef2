/*
 * Wraps a single NIM AudioRecorder behind a lazily created singleton and forwards its events to a
 * RecordCallback, reducing the record type to an integer. prepare must run before startRecording,
 * stopRecording or isRecording have any effect; release destroys the recorder and drops the
 * callback, after which prepare can build a new one. Two atomic flags track whether a recorder
 * exists and whether a recording runs; the success, fail, cancel and max-time events clear the
 * running flag.
 */
package com.vellarex.audio.recorder

import android.content.Context
import com.netease.nimlib.sdk.media.record.AudioRecorder
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback
import com.netease.nimlib.sdk.media.record.RecordType
import com.vellarex.audio.config.FpsConfig
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Singleton around NIM's [AudioRecorder] that forwards recording events to a [RecordCallback].
 */
class RecordController private constructor() {

    private val prepared = AtomicBoolean()
    private val started = AtomicBoolean()
    private var recorder: AudioRecorder? = null
    private var callback: RecordCallback? = null
    private val recordListener: IAudioRecordCallback = object : IAudioRecordCallback {
        override fun onRecordReady() {
            callback?.onReady()

        }

        override fun onRecordStart(audioFile: File, recordType: RecordType) {
            callback?.onStart(audioFile, recordType.mapping())
        }

        override fun onRecordSuccess(audioFile: File, duration: Long, recordType: RecordType) {
            // Cleared before notifying, so the callback may start a new recording from onSuccess.
            started.set(false)
            callback?.onSuccess(audioFile, duration, recordType.mapping())
        }

        override fun onRecordFail() {
            started.set(false)
            callback?.onFail()
        }

        override fun onRecordCancel() {
            started.set(false)
            callback?.onCancel()
        }

        override fun onRecordReachedMaxTime(maxDuration: Int) {
            started.set(false)
            callback?.onMaxDuration(maxDuration)
        }

    }

    // AAC maps to 1, every other type to 2
    private fun RecordType.mapping(): Int {
        return  if (RecordType.AAC==this){
            1
        }else{
            2
        }
    }


    @JvmOverloads
    fun prepare(context: Context?, config: FpsConfig = FpsConfig.Builder().build()) {
        // Repeat calls while prepared are ignored, so a new context or config needs release first.
        if (!prepared.get()) {
            // One channel picks AAC and any other count AMR; two channels thus yield AMR, which
            // mapping reports as 2.
            val recordType = if (1 == config.channels) RecordType.AAC else RecordType.AMR
            this.recorder = AudioRecorder(context, recordType, config.fps, recordListener)
            prepared.set(true)
        }
    }

    fun startRecording() {
        if (prepared.get() && !started.get()) {
            // Set before starting, so repeat calls are ignored until a terminal event clears it.
            started.set(true)
            recorder!!.startRecord()
        }
    }

    fun stopRecording(complete: Boolean) {
        if (prepared.get() && started.get()) {
            recorder?.completeRecord(complete)
        }
    }

    fun isRecording(): Boolean {
        return if (prepared.get()) recorder!!.isRecording else false
    }

    fun release() {
        callback = null
        // getAndSet lets only the first release after prepare destroy the recorder.
        if (prepared.getAndSet(false)) {
            recorder!!.destroyAudioRecorder()
            recorder = null
        }
    }

    fun setCallback(callback: RecordCallback?) {
        this.callback = callback
    }

    interface RecordCallback {
        fun onStart(audioFile: File, recordType: Int)
        fun onReady()

        fun onSuccess(audioFile: File, duration: Long, recordType: Int)
        fun onCancel()
        fun onFail()
        fun onMaxDuration(maxDuration: Int)
    }


    companion object Factory {
        @JvmStatic
        fun getInstance(): RecordController {
            return SingletonHolder.instance
        }
    }

    /**
     * Initialized on first access, so the instance is built when getInstance is first called.
     */
    private object SingletonHolder {
        val instance = RecordController()
    }
}
