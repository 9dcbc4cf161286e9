/*
 * Joins a caller-given approval address with a query built by UrlUtils.buildQuery; the address is
 * used exactly as given.
 */
package com.elnoren.mobile.mobileoa.approval;

import com.fanzhou.util.UrlUtils;

public class ApprovalApi {

    /**
     * The approval address url with the token, bizId and bizType as its query.
     */
    public static String getApprovalUrl(String url, String token, int bizId, int bizType) {
        return url + UrlUtils.buildQuery(new String[]{"token", "bizId", "bizType"},
                new Object[]{token, bizId, bizType});
    }
}
