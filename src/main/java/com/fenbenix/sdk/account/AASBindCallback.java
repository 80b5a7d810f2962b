package com.fenbenix.sdk.account;

/** Set by the app for bind results; the SDK reports none through it yet. */
public interface AASBindCallback {
}
