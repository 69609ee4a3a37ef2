/*
 * Holds one process-wide, optional DataSource.Factory in a lazily created singleton;
 * AudioPlayer.load builds a default factory when it is null.
 */
package com.vellarex.audio.player.controller

import com.google.android.exoplayer2.upstream.DataSource

class DataSourceHolder private constructor() {

    var dataSourceFactory: DataSource.Factory? = null
        private set

    companion object {
        fun getInstance(): DataSourceHolder {
            return SingletonHolder.instance
        }
    }

    private object SingletonHolder {
        val instance = DataSourceHolder()
    }
}
