/*
 * Gives the signed-in user's uid through LoginManager, plus the note and file upload endpoints.
 * Each endpoint is built on ApiUrls.getServer, so it follows the same "elnoren.server" property as
 * the class-management API.
 */
package com.elnoren.mobile;

import android.content.Context;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.mobile.login.LoginManager;

public class AppUtils {

    /**
     * The signed-in user's uid, "" when nobody is signed in.
     */
    public static String getUid(Context context) {
        return LoginManager.getInstance(context).getCurrentUser().getUid();
    }

    public static String getSaveNoteUrl() {
        return ApiUrls.getServer() + "/note/save";
    }

    public static String getUploadNoteImageUrl() {
        return ApiUrls.getServer() + "/note/uploadImage";
    }

    /**
     * Takes a multipart POST of one "file" (a voice or video file) and answers its object id.
     */
    public static String getUploadFileUrl() {
        return ApiUrls.getServer() + "/file/upload";
    }
}
