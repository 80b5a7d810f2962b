/*
 * Adds no methods; a separate DataCallback type for pay-user-layer listeners.
 */
package com.zaltavik.analysis.basicdata.payuserlayer;

import analysis.net.DataCallback;

public interface PayUserLayerDataListener extends DataCallback {
}
