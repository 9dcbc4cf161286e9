/*
 * Two outcomes of an approval submit; only failure carries a message.
 */
package com.elnoren.mobile.mobileoa.approval;

/**
 * Hears how an approval submit ended.
 */
public interface ApprovalCallback {

    void onSuccess();

    void onFailure(String message);
}
