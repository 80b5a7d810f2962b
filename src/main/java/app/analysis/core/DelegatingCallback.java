package app.analysis.core;

import com.zaltavik.analysis.sdk.api.InitCallback;

/**
 * Wraps another InitCallback. Background init work is forwarded to the wrapped delegate.
 */
class DelegatingCallback implements InitCallback {
    final AnalysisController controller;
    final InitCallback delegate;

    DelegatingCallback(final AnalysisController controller, final InitCallback delegate) {
        this.controller = controller;
        this.delegate = delegate;
    }

    @Override
    public void doSomethingAfterInit(final boolean s, String failMsg) {

    }

    @Override
    public void doBackgroundOnInting(String key, String initInfo) {
        delegate.doBackgroundOnInting(key, initInfo);
    }

    @Override
    public boolean isApkPromotion() {
        boolean isApkPromotion = delegate.isApkPromotion();
        return isApkPromotion;
    }
}
