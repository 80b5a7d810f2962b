/*
 * Marks callbacks that receive user A/B test data, adding nothing to DataCallback.
 */
package com.zaltavik.analysis.basicdata.abtest;

import analysis.net.DataCallback;

public interface UserAbTestDataListener extends DataCallback {
}
