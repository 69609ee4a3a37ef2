package com.tencent.qcloud.ugckit.custom.editer;

import android.graphics.Bitmap;

import com.tencent.liteav.beauty.g;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.qcloud.ugckit.module.effect.EffectPreviewer;
import com.tencent.ugc.TXVideoEditer;

/**
 * Of all the g methods, only the bitmap overload does any work. Every other call, including the
 * ones BeautyController makes, has no effect here.
 */
public class FilterApplier implements g {

    @Override
    public void a(Bitmap bitmap, int level) {
        // With no editor available, the bitmap is dropped and the preview is not refreshed. level
        // never reaches the editor.
        TXVideoEditer editer = EffectManager.getInstance().getEditer();
        if (editer != null) {
            editer.setFilter(bitmap);
            // Refreshes the preview so the new filter shows without waiting for playback to move.
            EffectPreviewer.getInstance().refresh();
        }
    }

    @Override
    public void a(float level) {

    }

    @Override
    public void a(int index) {

    }

    @Override
    public void a(String resPath) {

    }

    @Override
    public void b(int level) {

    }

    @Override
    public void b(String resPath) {

    }

    @Override
    public void c(int level) {

    }

    @Override
    public void d(int level) {

    }

    @Override
    public void e(int level) {

    }

    @Override
    public void f(int level) {

    }

    @Override
    public void g(int level) {

    }

    @Override
    public void h(int level) {

    }

    @Override
    public void i(int level) {

    }

    @Override
    public void j(int level) {

    }

    @Override
    public void k(int level) {

    }

    @Override
    public void l(int level) {

    }

    @Override
    public void m(int level) {

    }

    @Override
    public void n(int level) {

    }

    @Override
    public void o(int level) {

    }

    @Override
    public void p(int level) {

    }

    @Override
    public void q(int level) {

    }

    @Override
    public void r(int level) {

    }

    @Override
    public void s(int level) {

    }

    @Override
    public void t(int level) {

    }

    @Override
    public void u(int level) {

    }

    @Override
    public void v(int level) {

    }

    @Override
    public void w(int level) {

    }
}
