/*
 * Syncs one locally stored note, identified by the cid passed to execute, with the server on a
 * background thread. uploadNote skips excluded, offline or guest cases, then hands pending voice
 * and video attachments to their own managers on the handler's thread and stops if any were
 * queued. Otherwise it uploads content images that have no server url one at a time, posts the
 * note's fields to the save-note endpoint, and applies the server's reply through NoteDao,
 * NotebookDao and NoteImageDao. Progress is published through NoteUploadManager and
 * NoteUploadEvent on EventBus: 0 at start, then 1 or 2. The image helpers subsample, scale, rotate
 * by EXIF and recompress before upload, and the listener receives pre, progress and post callbacks
 * and is dropped after post.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.AppUtils;
import com.elnoren.mobile.chat.manager.NoteUploadManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.http.ProgressMultipartEntity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.note.dao.NotebookDao;
import com.elnoren.mobile.note.event.NoteUploadEvent;
import com.elnoren.mobile.note.ui.NoteUiConstants;
import com.elnoren.video.log.Logger;
import com.fanzhou.cache.FileCacheUtils;
import com.fanzhou.common.JsonUtils;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.MyAsyncTask;
import com.fanzhou.to.TData;
import com.fanzhou.util.BitmapUtils;
import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.UrlUtils;
import com.tencent.smtt.sdk.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记同步任务
 */
public class NoteUploadTask extends MyAsyncTask<String, String, TData<String>> {

    /**
     * Limit applied to the shorter side of an image, both when choosing the decode sample size and
     * when scaling afterwards; for example, a 4000x3000 image is checked on its height of 3000.
     */
    private static final int MAX_SIZE = 1920; //图片上传的最大边长
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the task must be
     * built on a thread that has one; attachment uploads are started through it rather than on the
     * background thread.
     */
    private Handler handler = new Handler();
    private NoteDao noteDao;
    private NoteImageDao noteImageDao;
    private NotebookDao notebookDao;
    private Context context;
    /**
     * Set through setListener and notified in onPreExecute, reportProgress and onPostExecute; each
     * call is guarded against null.
     */
    private AsyncTaskListener listener;

    /**
     * Only gathers the DAO singletons; no I/O happens until the task runs.
     */
    public NoteUploadTask(Context context) {
        this.context = context;
        this.noteDao = NoteDao.getInstance(context);
        this.noteImageDao = NoteImageDao.getInstance(context);
        this.notebookDao = NotebookDao.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        if (null != listener)
            listener.onPreExecute();
    }

    //检查用户的登录状态
    private boolean isUserLoggedIn() {
        // A null or empty uid counts as logged out, and so does the literal uid "guest".
        String uid = AppUtils.getUid(this.context);
        return !(TextUtils.isEmpty(uid) || "guest".equals(uid));
    }

    /**
     * Expects params[0] to be the note cid. Returns null when the note is missing, excluded,
     * offline or logged out, when media attachments were queued, or when a 200 response has an
     * empty body; otherwise it returns TData with result 1 or 0.
     */
    protected TData<String> uploadNote(String... params) {
        String cid = params[0];
        Note note = noteDao.getByCid(cid);
        if (null == note) return null;

        // Status 2 marks a deleted note, which is sent with only its ids and delete=1 and no
        // content parts.
        int editStatus = note.getEditStatus();  //笔记状态：2为已删除
        String noteId = note.getCid();
        if (TextUtils.equals(noteId, NoteUiConstants.NO_UPLOAD_CID)) {
            //该笔记不参与上传，直接跳过
            return null;
        }
        // All three skip checks run before startUpload, so a skipped note posts no NoteUploadEvent
        // at all.
        if (LoginManager.getInstance(this.context).isOfflineMode()) return null;
        if (!this.isUserLoggedIn()) return null;            //用户未登录，跳过

        //更新上传状态（0：上传中，1：完成，2：失败）
        NoteUploadManager.getInstance().startUpload(cid);
        // Status 0 is posted before any network work; every path that reaches the end of this
        // method posts 1 or 2 afterwards.
        EventBus.getDefault().post(new NoteUploadEvent(cid, 0));

        //处理笔记中的音频和视频附件
        boolean hasUploadingAttachment = false;
        final ArrayList<Attachment> atts = note.getAttachment();
        if (null != atts && !atts.isEmpty()) {
            // An attachment is skipped when its objectId2 is already set or it has no local file;
            // otherwise it is wrapped with the note cid and FROM_NOTE and handed to the matching
            // manager.
            for (Attachment attachment : atts) {
                if (attachment.getAttachmentType() == 26) {
                    //语音
                    if (!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) continue;
                    if (TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) continue;
                    final UploadAttachment upload = new UploadAttachment();
                    upload.setAttachment(attachment);
                    upload.setIsUploaded(0);
                    upload.setId(note.getCid());
                    upload.setFrom(CommonConstants.FROM_NOTE);
                    upload.setAttachmentType(26);
                    // The start call is posted, not run inline, so the voice manager is invoked on
                    // the handler's thread.
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            VoiceUploadManager.getInstance(context).startUpload(upload);
                        }
                    });
                    hasUploadingAttachment = true;
                } else if (attachment.getAttachmentType() == 29) {
                    //视频
                    if (!TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())) continue;
                    if (TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) continue;
                    final UploadAttachment upload = new UploadAttachment();
                    upload.setAttachment(attachment);
                    upload.setIsUploaded(0);
                    upload.setId(note.getCid());
                    upload.setFrom(CommonConstants.FROM_NOTE);
                    upload.setAttachmentType(29);
                    this.handler.post(new Runnable() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        public void run() {
                            // The network check runs when the runnable executes, so an offline
                            // video is dropped silently, yet hasUploadingAttachment was already
                            // set and the note is still held back this round.
                            if (HttpUtils.isNetworkUnavailable(context)) return;
                            VideoUploadManager.getInstance(context).startUpload(upload);
                        }
                    });
                    hasUploadingAttachment = true;
                }
            }
        }
        // Once any media attachment is queued, the note itself is not saved in this run and null
        // is returned.
        if (hasUploadingAttachment) return null;  //有音视频在上传，等待上传结果

        //上传本地图片
        boolean picture_uploaded = this.uploadLocalImages(note);
        note.setPicture_uploaded((picture_uploaded) ? 1 : 0);

        String uid = AppUtils.getUid(this.context);
        String puid = LoginManager.getInstance(this.context).getPuid();
        String notebookCid = note.getNotebookCid();
        String title = note.getTitle();
        String content = note.getContent();
        int top = note.getTop();

        //从内容中提取图片信息
        ContentItems items = new ContentItems(this.context);
        items.setContentText(note.getContent());
        List<NoteImage> images = items.getNoteImages();

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        // 18 s to connect and 30 s socket timeout; the same values are used for the image uploads.
        HttpConnectionParams.setConnectionTimeout(httpParams, 18000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpProtocolParams.setUserAgent(httpParams, HttpUtils.USER_AGENT);
        HttpContext localContext = new BasicHttpContext();

        String url = AppUtils.getSaveNoteUrl();     //保存单条笔记的接口
        // The multipart body carries title, content, attachment and files_url; every other field
        // travels in the query string built from the two lists below.
        ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(
                new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {
                    }
                });
        // Parallel lists: name i pairs with value i when buildQuery turns them into the query
        // string, so entries must always be added to both together; blank uid, puid and cid are
        // left out.
        List<String> arrayNameEntity = new ArrayList<>();
        List<Object> arrayValueEntity = new ArrayList<>();

        if (!StringUtils.isBlank(uid)) {
            arrayNameEntity.add("uid");
            arrayValueEntity.add(uid);
        }
        if (!StringUtils.isBlank(puid)) {
            arrayNameEntity.add("puid");
            arrayValueEntity.add(puid);
        }
        if (!StringUtils.isBlank(noteId)) {
            arrayNameEntity.add("cid");
            arrayValueEntity.add(noteId);
        }

        boolean taskSucceed = false;
        String errorMsg = null;
        // Starts as 2 (failed) and becomes 1 only when an HTTP 200 arrives, so non-200 responses
        // and network exceptions are reported as failures.
        int workerStatus = 2;
        // For notes not deleted, version, notebookCid ("0" when blank), top and sort go in the
        // query, while title, content and attachment go as UTF-8 parts that fall back to an empty
        // string.
        if (editStatus != 2) {
            //编辑和新建类型
            arrayNameEntity.add("version");
            arrayValueEntity.add("" + note.getVersion());
            if (!StringUtils.isBlank(notebookCid)) {
                arrayNameEntity.add("notebookCid");
                arrayValueEntity.add(notebookCid);
            } else {
                arrayNameEntity.add("notebookCid");
                arrayValueEntity.add("0");
            }

            if (!StringUtils.isBlank(title)) {
                reqEntity.addPart("title", this.createStringBody(title));
            } else {
                reqEntity.addPart("title", this.createStringBody(""));
            }

            if (!StringUtils.isBlank(content)) {
                reqEntity.addPart("content", this.createStringBody(content));
            } else {
                reqEntity.addPart("content", this.createStringBody(""));
            }

            // getAttachments supplies the string form sent here, separate from the attachment list
            // read above.
            if (note.getAttachments() != null) {
                reqEntity.addPart("attachment", this.createStringBody(note.getAttachments()));
            } else {
                reqEntity.addPart("attachment", this.createStringBody(""));
            }

            arrayNameEntity.add("top");
            arrayValueEntity.add("" + top);

            arrayNameEntity.add("sort");
            arrayValueEntity.add("" + note.getSort());
        }

        // Always sent: "1" when editStatus is 2, otherwise "0".
        arrayNameEntity.add("delete");
        arrayValueEntity.add((editStatus == 2) ? "1" : "0");

        String urlWithParam = url + UrlUtils.buildQuery(
                arrayNameEntity.toArray(new String[arrayNameEntity.size()]),
                arrayValueEntity.toArray(new Object[arrayValueEntity.size()]));
        HttpPost httpPost = new HttpPost(urlWithParam);
        HttpUtils.prepareRequest(httpPost);

        try {
            // Cookies come from the X5 WebView CookieManager for the final url, so the request
            // carries the same session as the web pages.
            httpPost.addHeader("Cookie", CookieManager.getInstance().getCookie(urlWithParam));

            // files_url maps each image code to its server url, and images without a url are left
            // out; for example, images A with url u1 and B without one give {"A":"u1"}. With no
            // images, an empty string is sent.
            if (editStatus != 2) {
                List<NoteImage> uploadImgList = new ArrayList<>();
                //添加笔记图片中的正文图片
                if (images != null && images.size() > 0) {
                    JSONObject jsonObj = new JSONObject();
                    for (NoteImage image : images) {
                        //没有上传
                        if (TextUtils.isEmpty(image.getImgUrl())) {
                            uploadImgList.add(image);
                        } else {
                            jsonObj.put(image.getCode(), image.getImgUrl());
                        }
                    }
                    reqEntity.addPart("files_url", this.createStringBody(jsonObj.toString()));
                } else {
                    reqEntity.addPart("files_url", this.createStringBody(""));
                }
            }

            httpPost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPost, localContext);
            int statusCode = response.getStatusLine().getStatusCode();
            // workerStatus becomes 1 as soon as a 200 arrives, so the event can report completion
            // while the returned TData still says 0 if the server result is not 1 or the JSON
            // fails to parse.
            if (statusCode == HttpStatus.SC_OK) {
                //已收到服务端响应，上传状态视为完成
                workerStatus = 1;
                String responseStr = EntityUtils.toString(response.getEntity());
                // An empty body is treated as finished: status 1 is posted and null returned
                // without saving the note.
                if (TextUtils.isEmpty(responseStr)) {
                    //更新上传状态为上传完成
                    NoteUploadManager.getInstance().finishUpload(cid);
                    EventBus.getDefault().post(new NoteUploadEvent(cid, 1));
                    return null;
                }
                JSONObject resultJson = new JSONObject(responseStr);
                // A missing result field defaults to 0 and takes the errorMsg branch.
                int result = resultJson.optInt("result", 0);
                if (result == 1) {
                    JSONObject dataJson = resultJson.optJSONObject("data");
                    String action = dataJson.optString("action");
                    // With no action, the local note takes the server's version and updateTime,
                    // the returned imgs are recorded, and the note is saved.
                    if (TextUtils.isEmpty(action)) {
                        int version = dataJson.optInt("version");
                        long updateTime = dataJson.optLong("updateTime");
                        note.setVersion(version);
                        note.setUpdateTime(updateTime);

                        //提取图片信息
                        JSONArray data = dataJson.optJSONArray("imgs");
                        this.cacheImagesFromJson(data);

                        //保存笔记
                        this.noteDao.save(note);

                    } else if ("update".equals(action)) {
                        //采用服务端返回的笔记内容
                        String noteJson = dataJson.optString("note");
                        // For "update", the server's note replaces the local one but keeps the
                        // local picture_uploaded flag; nothing is saved when parsing gives null or
                        // the cid is empty.
                        Note uploadedNote = JsonUtils.getInstance().fromJson(noteJson, Note.class);
                        if (uploadedNote != null) {
                            if (!TextUtils.isEmpty(uploadedNote.getCid())) {
                                uploadedNote.setPicture_uploaded(note.getPicture_uploaded());
                                this.saveNote(uploadedNote);
                            }
                        }
                    } else if ("delete".equals(action)) {
                        //服务端要求删除，本地也删除
                        this.noteDao.delete(note);
                    } else if ("check".equals(action)) {
                        //检查本地笔记本是否存在，不存在则删除笔记
                        String localNotebookCid = note.getNotebookCid();
                        // For "check", the note is deleted only when its notebook no longer exists
                        // locally.
                        if (!this.notebookDao.exists(localNotebookCid)) {
                            this.noteDao.delete(note);
                        }
                    }

                    //成功完成任务
                    taskSucceed = true;
                } else {
                    errorMsg = resultJson.optString("errorMsg");
                }
            } else {
                Logger.log(this.getClass().toString(),
                        "url:" + urlWithParam + " status:" + String.valueOf(response.getStatusLine()));
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            httpPost.abort();
        } catch (IOException e) {
            e.printStackTrace();
            httpPost.abort();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result is 1 on success; otherwise it is 0, with errorMsg set only when the server
        // returned a result other than 1.
        TData<String> result = new TData<>();
        if (taskSucceed) {
            result.setResult(1);
        } else {
            result.setResult(0);
            result.setErrorMsg(errorMsg);
        }

        //更新上传状态
        if (workerStatus == 1) {
            NoteUploadManager.getInstance().finishUpload(cid);
        } else {
            NoteUploadManager.getInstance().failUpload(cid);
        }
        EventBus.getDefault().post(new NoteUploadEvent(cid, workerStatus));
        return result;
    }

    //上传笔记图片，以及获取笔记中的其他图片
    private boolean uploadLocalImages(Note note) {
        ContentItems items = new ContentItems(this.context);
        items.setContentText(note.getContent());
        List<NoteImage> images = items.getNoteImages();
        boolean uploadSuc = true;

        if (note.getEditStatus() != 2) {
            List<NoteImage> uploadImgList = new ArrayList<>();
            if (images != null && images.size() > 0) {
                for (NoteImage image : images) {
                    //没有上传
                    if (TextUtils.isEmpty(image.getImgUrl())) {
                        uploadImgList.add(image);
                    }
                }
            }

            // The queue is consumed from the front; images without a local path are dropped
            // without affecting the result.
            while (uploadImgList.size() > 0) {
                NoteImage image = uploadImgList.get(0);
                uploadImgList.remove(0);
                if (TextUtils.isEmpty(image.getLocalPath())) {
                    continue;
                }

                // Each image gets a fresh client and its own single-file request, authenticated by
                // puid and cookie.
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpParams params = httpClient.getParams();
                HttpConnectionParams.setConnectionTimeout(params, 18000);
                HttpConnectionParams.setSoTimeout(params, 30000);
                HttpProtocolParams.setUserAgent(params, HttpUtils.USER_AGENT);
                HttpContext localContext = new BasicHttpContext();

                String puid = LoginManager.getInstance(this.context).getPuid();
                String url = AppUtils.getUploadNoteImageUrl();   //上传笔记图片的接口
                ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long num) {
                            }
                        });
                List<String> arrayNameEntity = new ArrayList<>();
                List<Object> arrayValueEntity = new ArrayList<>();
                if (!StringUtils.isBlank(puid)) {
                    arrayNameEntity.add("puid");
                    arrayValueEntity.add(puid);
                }

                String urlWithParam = url + UrlUtils.buildQuery(
                        arrayNameEntity.toArray(new String[arrayNameEntity.size()]),
                        arrayValueEntity.toArray(new Object[arrayValueEntity.size()]));
                HttpPost httpPost = new HttpPost(urlWithParam);
                HttpUtils.prepareRequest(httpPost);
                boolean uploadDone = false;
                try {
                    httpPost.addHeader("Cookie", CookieManager.getInstance().getCookie(urlWithParam));
                    ContentBody body;
                    // Originals are sent as the raw file labelled image/jpeg; any other image is
                    // re-encoded through createImageBody, with its code used as the part's
                    // filename.
                    if (image.isUploadOriginal()) {
                        body = new FileBody(new File(image.getLocalPath()), image.getCode(), "image/jpeg", null);
                    } else {
                        body = this.createImageBody(image.getCode(), image.getLocalPath());
                    }

                    // This continue and the one after an empty body skip the combine step below,
                    // but uploadSuc is already false, so the outcome still holds.
                    if (body == null) {
                        uploadSuc = false;
                        continue;
                    }
                    reqEntity.addPart("files", body);
                    httpPost.setEntity(reqEntity);
                    HttpResponse response = httpClient.execute(httpPost, localContext);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        String responseStr = EntityUtils.toString(response.getEntity());
                        if (TextUtils.isEmpty(responseStr)) {
                            uploadSuc = false;
                            continue;
                        }
                        JSONObject resultJson = new JSONObject(responseStr);
                        int result = resultJson.optInt("result", 0);
                        // When result is 1, the returned data array is recorded so each code is
                        // linked to its new url before the note itself is posted.
                        uploadDone = (result == 1);
                        if (uploadDone) {
                            //提取图片
                            JSONArray data = resultJson.optJSONArray("data");
                            this.cacheImagesFromJson(data);
                        }
                    } else {
                        uploadDone = (statusCode == HttpStatus.SC_OK);
                        // Non-200 responses are logged with the url and status line.
                        if (!uploadDone)
                            Logger.log(this.getClass().toString(),
                                    "url:" + urlWithParam + " status:" + String.valueOf(response.getStatusLine()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // uploadSuc only ever goes from true to false: one failed image makes the whole
                // call false, but the remaining images are still attempted.
                uploadSuc = uploadSuc && uploadDone;
            }
        }

        return uploadSuc;
    }

    /**
     * Persists the note first, then records local cache paths for its images.
     */
    private void saveNote(Note note) {
        if (null == note) return;
        this.noteDao.save(note);

        //记录笔记中所有图片的本地缓存路径
        this.cacheNoteImages(note);
    }

    //记录笔记图片的本地缓存路径
    public void cacheNoteImages(Note note) {
        if (note == null) {
            return;
        }

        List<NoteImage> imageList = note.getImgs();
        if (imageList != null) {
            List<NoteImage> cacheImgList = new ArrayList<>();
            for (NoteImage image : imageList) {
                NoteImage cacheImage = this.cacheImage(image);
                if (cacheImage != null) cacheImgList.add(cacheImage);
            }
        }
    }

    //缓存笔记图片
    private void cacheImagesFromJson(JSONArray imgArray) {
        // Each array element is parsed into a NoteImage through JsonUtils and passed to
        // cacheImage; a null or empty array does nothing.
        if (imgArray == null || 0 == imgArray.length()) return;

        List<NoteImage> imageList = new ArrayList<>();
        for (int i = 0; i < imgArray.length(); i++) {
            JSONObject imgJson = imgArray.optJSONObject(i);
            NoteImage image = JsonUtils.getInstance().fromJson(imgJson.toString(), NoteImage.class);
            NoteImage cacheImage = this.cacheImage(image);
            if (cacheImage != null) imageList.add(cacheImage);
        }
    }

    //记录单个图片的本地路径，返回本地尚无文件的图片
    private NoteImage cacheImage(NoteImage image) {
        // Images without a code are ignored. If a record exists for the code and its url differs,
        // the new image keeps the old local path and is saved; if the urls match, the stored
        // record is used. In either case an existing file at that path ends the call with null.
        if (null == image || TextUtils.isEmpty(image.getCode())) return null;
        NoteImage noteImage = this.noteImageDao.getByCode(image.getCode());
        if (noteImage != null) {
            if (!TextUtils.equals(image.getImgUrl(), noteImage.getImgUrl())) {
                image.setLocalPath(noteImage.getLocalPath());
                this.noteImageDao.save(image);
            } else {
                image = noteImage;
            }

            //原图的本地存储路径
            String srcBmpPath = image.getLocalPath();
            if (!TextUtils.isEmpty(srcBmpPath)) {
                File srcBmpFile = new File(srcBmpPath);
                if (srcBmpFile.isFile()) return null;
            }
        }
        //设置笔记原图的本地缓存路径
        String imgUrl = image.getImgUrl();
        // The path is derived from the url by FileCacheUtils, so an image with a changed url gets
        // a new cache path here. The record is saved with this path, and the image is returned
        // only when no file exists there yet.
        String bitmapPath = FileCacheUtils.getImageCachePath(imgUrl);
        image.setLocalPath(bitmapPath);
        File bitmap = new File(bitmapPath);
        this.noteImageDao.save(image);
        return (bitmap.isFile()) ? null : image;
    }

    //创建上传参数
    private ContentBody createStringBody(String body) {
        // Encodes the text as UTF-8; if that charset is rejected, the exception is logged and null
        // is returned.
        ContentBody requestBody = null;
        try {
            requestBody = new StringBody(body, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestBody;
    }

    //创建图片上传的缩略图
    private ContentBody createImageBody(String imgName, String path) {
        ContentBody requestBody;
        Bitmap originBitmap;
        try {
            originBitmap = decodeSampledBitmap(path);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is caught only around the decode step; later steps are not guarded.
            Logger.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        originBitmap = scaleBitmap(originBitmap);
        if (originBitmap == null) {
            return null;
        }

        Bitmap newBitmap;
        int orientationDegree = getExifRotation(path);
        if (orientationDegree > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientationDegree);
            newBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(),
                    originBitmap.getHeight(), matrix, true);
            // With a nonzero angle createBitmap produces a separate bitmap, so the unrotated
            // source can be freed at once.
            originBitmap.recycle();
        } else {
            newBitmap = originBitmap;
        }
        ByteArrayOutputStream bos = compressBitmap(newBitmap, path);
        // The compressed bytes are taken out before the bitmap is recycled; the part's filename is
        // the image code.
        requestBody = new ByteArrayBody(bos.toByteArray(), imgName);
        newBitmap.recycle();
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.gc();
        return requestBody;
    }

    /**
     * Decodes bounds only, then strips the leading "image/" from the MIME type, so "image/png"
     * becomes "png"; an unreadable file gives an empty string.
     */
    private String getImageFormat(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //解析图片，但不为其分配内存
        BitmapFactory.decodeFile(path, options);
        String mimeType = options.outMimeType;
        if (!TextUtils.isEmpty(mimeType)) {
            mimeType = mimeType.substring(6, mimeType.length());
        } else {
            mimeType = "";
        }
        return mimeType;
    }

    /**
     * 获取图片的Exif旋转角度
     */
    public static int getExifRotation(String orientationPath) {
        int orientationDegree = 0;
        try {
            File file = new File(orientationPath);
            if (file.isFile() && file.exists()) {
                ExifInterface orientationExif = new ExifInterface(
                        orientationPath);
                int ori = orientationExif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientationDegree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientationDegree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientationDegree = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientationDegree;
    }

    /**
     * PNG sources stay PNG, where the quality value has no effect; every other format, including
     * an unknown one, is written as JPEG at quality 80.
     */
    private ByteArrayOutputStream compressBitmap(Bitmap sourceBitmap, String path) {
        int quality = 80;
        String format = getImageFormat(path);
        //读取图片到ByteArrayOutputStream
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (TextUtils.equals(format, "png")) {
            sourceBitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
        } else if (TextUtils.equals(format, "jpeg")) {
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG,
                    quality, bos);
        } else {
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG,
                    quality, bos);
        }
        return bos;
    }

    /**
     * Compares the shorter side against the limit, using width for square images, and returns the
     * same bitmap when it already fits; for example, 3000x1000 stays unchanged because its height
     * of 1000 is within 1920.
     */
    private Bitmap scaleBitmap(Bitmap srcBitmap) {
        if (srcBitmap == null) {
            return null;
        }

        Bitmap newBitmap = srcBitmap;
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        if (height < width) {
            if (height > MAX_SIZE) {
                newBitmap = BitmapUtils.scaleToHeight(srcBitmap, MAX_SIZE);
            }// end height > 1920
        } else {
            if (width > MAX_SIZE) {
                newBitmap = BitmapUtils.scaleToWidth(srcBitmap, MAX_SIZE);
            }// end width > 1920
        }
        return newBitmap;
    }

    /**
     * The sample factor is the shorter side divided by 1920 using integer division, so 4000x3000
     * gives 1 and 8000x6000 gives 3. BitmapFactory rounds a factor down to a power of two, so 3
     * decodes at half size (4000x3000), and scaleBitmap then finishes the reduction.
     */
    public Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //This bitmap is not going to load into memory
        BitmapFactory.decodeFile(pathName, options);

        int width = options.outWidth;
        int height = options.outHeight;
        int factor = 1;

        if (height < width) {
            if (height > MAX_SIZE) {
                factor = height / MAX_SIZE;
            }// end height > 1920
        } else {
            if (width > MAX_SIZE) {
                factor = width / MAX_SIZE;
            }// end width > 1920
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = factor;
        // Purgeable and shareable flags let the platform reclaim the pixel memory on older Android
        // versions; newer versions ignore them.
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(pathName, options);
    }


    @Override
    protected void onProgressUpdate(String... values) {
        reportProgress(values);
    }

    /**
     * Drops updates after cancellation and forwards only the first value.
     */
    protected void reportProgress(String... values) {
        if (isCancelled()) return;

        if (null != listener)
            listener.onUpdateProgress(values[0]);
    }

    /**
     * The listener is cleared after delivery so the finished task no longer holds a reference to
     * it.
     */
    @Override
    protected void onPostExecute(TData<String> result) {
        super.onPostExecute(result);
        if (null != listener)
            listener.onPostExecute(result);
        listener = null;
    }

    @Override
    protected TData<String> doInBackground(String... params) {
        // params[0] must be the note cid; calling execute with no arguments fails on the array
        // access in uploadNote.
        return this.uploadNote(params);
    }

    @Override
    public void setListener(AsyncTaskListener listener) {
        // Must be set before execute for the listener to receive onPreExecute.
        this.listener = listener;
    }
}
