/*
 * Maps route keys from PageRoutes to handler instances, filled once in the constructor; callers
 * look up a handler by key and call its handle method themselves. Each handler instance is reused
 * for every lookup of its key, and keys are read when the router is built, so later reassignment
 * of those non-final fields does not change the map.
 */
package com.calvevik.date.main.webview.bridge;

import com.calvevik.date.main.webview.bridge.actions.CommActivityAction;
import com.calvevik.date.main.webview.bridge.actions.MessageTabAction;
import com.calvevik.date.main.webview.bridge.actions.MineTabAction;
import com.calvevik.date.main.webview.bridge.actions.WelfareAction;
import com.calvevik.date.main.webview.keys.PageRoutes;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc webview路由管理
 */
public class WebActionRouter {

    private final Map<String, WebActionHandler> handlers = new HashMap<>();

    public WebActionRouter() {
        registerHandlers();
    }

    private void registerHandlers() {
        // 麦位组队
        handlers.put(PageRoutes.teamUp, new WelfareAction());
        //  我的鲜花
        handlers.put(PageRoutes.mineMyFlower, new CommActivityAction());
        // 消息页
        handlers.put(PageRoutes.message, new MessageTabAction());
        // 我的页
        handlers.put(PageRoutes.mine, new MineTabAction());

    }

    /**
     * Returns null for any unregistered key, such as PageRoutes.vipPage, so callers must check
     * before calling handle.
     */
    public WebActionHandler getHandler(String action) {
        return handlers.get(action);
    }
}
