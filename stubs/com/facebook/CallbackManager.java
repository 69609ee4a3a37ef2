// Stand-in for Facebook SDK com.facebook.CallbackManager: routes activity results to registered callbacks.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public void registerCallback(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        public void unregisterCallback(int requestCode) {
            handlers.remove(requestCode);
        }

        /**
         * Unlike the SDK, there is no fallback to static callbacks, so a request code with no
         * registered handler just gives false.
         */
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler h = handlers.get(requestCode);
            return h != null && h.onActivityResult(resultCode, data);
        }
    }
}
