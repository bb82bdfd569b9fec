package com.facebook.ads;

// Stand-in for the Facebook Audience Network SDK (not rebuilt; ad services get plain stand-ins): no ad is ever loaded.
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
