/*
 * Carries the values of a token request result through plain getters and setters. The getters for
 * ggid, signedRequest and verifyEmail turn a stored null into an empty string, while atoken is
 * normalised in its setter instead.
 */
package com.fenbenix.sdk.account.business.entity;

import org.json.JSONObject;

public class TokenRequestResult {
    /**
     * These start as empty strings, but every setter except setAtoken can still store null.
     */
    private String ggid = "";
    private String signedRequest = "";
    private String atoken = "";
    private String verifyEmail = "";
    private JSONObject guest;
    private boolean isVerifiedEmail;

    public String getAtoken() {
        return atoken;
    }

    public String getGgid() {
        // Null becomes "" here because setGgid stores its argument as is.
        return ggid == null ? "" : ggid;
    }

    public JSONObject getGuest() {
        // May return null, since guest starts unset and setGuest stores its argument as is.
        return guest;
    }

    public String getSignedRequest() {
        return signedRequest == null ? "" : signedRequest;
    }

    public String getVerifyEmail() {
        return verifyEmail == null ? "" : verifyEmail;
    }

    public boolean isVerifiedEmail() {
        return isVerifiedEmail;
    }

    public void setAtoken(String atoken) {
        // Normalising here is why getAtoken can return the field directly.
        this.atoken = atoken == null ? "" : atoken;
    }

    public void setGgid(String ggid) {
        this.ggid = ggid;
    }

    public void setGuest(JSONObject guest) {
        this.guest = guest;
    }

    public void setSignedRequest(String signedRequest) {
        this.signedRequest = signedRequest;
    }

    public void setVerifiedEmail(boolean verifiedEmail) {
        isVerifiedEmail = verifiedEmail;
    }

    public void setVerifyEmail(String verifyEmail) {
        this.verifyEmail = verifyEmail;
    }
}
