/*
 * Adds no methods; a separate DataCallback type for user-dl-layer listeners.
 */
package com.zaltavik.analysis.basicdata.userdllayer;

import analysis.net.DataCallback;

public interface UserDlLayerDataListener extends DataCallback {
}
