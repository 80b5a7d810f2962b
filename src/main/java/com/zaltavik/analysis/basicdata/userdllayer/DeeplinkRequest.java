/*
 * Runs the conversion request unchanged for the given uuid and only renames its worker thread.
 */
package com.zaltavik.analysis.basicdata.userdllayer;

import com.zaltavik.analysis.basicdata.conversion.AfConversionRequest;

public class DeeplinkRequest extends AfConversionRequest {
    public DeeplinkRequest(String uuid) {
        super(uuid);
    }

    @Override
    public String getThreadName() { return "Deeplink";
    }
}
