/*
 * Adds no methods; a separate DataCallback type for user-ad-layer listeners.
 */
package com.zaltavik.analysis.basicdata.useradlayer;

import analysis.net.DataCallback;

public interface UserAdLayerDataListener extends DataCallback {
}
