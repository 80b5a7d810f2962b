/*
 * Adds no methods; a separate DataCallback type for conversion-data listeners.
 */
package com.zaltavik.analysis.basicdata.conversion;

import analysis.net.DataCallback;

public interface AFConversionDataResultListener extends DataCallback {
}
