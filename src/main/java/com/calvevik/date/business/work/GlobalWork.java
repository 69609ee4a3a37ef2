package com.calvevik.date.business.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.calvevik.date.business.GlobalConfigManager;

/**
 * Loads the global config again once the network is up (enqueued by
 * GlobalConfigManager.enqueueGlobalConfigWork). The load itself runs on io and reports on the main
 * thread, so this worker only starts it; an expired cached copy is then replaced from the server.
 */
public class GlobalWork extends Worker {

    public GlobalWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        GlobalConfigManager.getInstance().loadGlobalConfig(false);
        return Result.success();
    }
}
