package com.calvevik.date.message.startup;

/**
 * Message setup run once in the main process after the IM layer is initialised (MainApplication
 * initPushServices): gives NIM the parser of the app's custom attachments.
 */
public class MessageInitializer {

    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        AttachParserRegistrar.register();
    }
}
