/*
 * Wraps another InitCallback for the analysis controller. It forwards the background-init and
 * APK-promotion calls to the delegate, but the post-init result call does nothing here.
 */
package app.analysis.core;

import com.zaltavik.analysis.sdk.api.InitCallback;

class DelegatingCallback implements InitCallback {
    final AnalysisController controller;
    /**
     * Receives every forwarded call; the controller reference is stored but no method here reads
     * it.
     */
    final InitCallback delegate;

    DelegatingCallback(final AnalysisController controller, final InitCallback delegate) {
        this.controller = controller;
        this.delegate = delegate;
    }

    @Override
    public void doSomethingAfterInit(final boolean initSuccess, String failMsg) {

    }

    @Override
    public void doBackgroundOnInting(String referrer, String userId) {
        delegate.doBackgroundOnInting(referrer, userId);
    }

    @Override
    public boolean isApkPromotion() {
        return delegate.isApkPromotion();
    }
}
