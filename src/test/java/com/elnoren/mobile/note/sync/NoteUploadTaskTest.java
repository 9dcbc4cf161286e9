package com.elnoren.mobile.note.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.mobile.TestEnv;
import com.elnoren.mobile.chat.manager.NoteUploadManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteDatabaseHelper;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.note.dao.NotebookDao;
import com.elnoren.mobile.note.event.NoteUploadEvent;
import com.elnoren.mobile.note.ui.NoteUiConstants;
import com.elnoren.server.ApiServer;
import com.fanzhou.common.JsonUtils;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.to.TData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteUploadTaskTest {

    private ApiServer server;
    private Context context;
    private NoteDao dao;
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        context = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{NoteDatabaseHelper.class, NoteDao.class, NoteImageDao.class,
                NotebookDao.class, VoiceUploadManager.class, VideoUploadManager.class}) {
            TestEnv.reset(c);
        }
        TestEnv.signIn(context, "1001", "1001");
        dao = NoteDao.getInstance(context);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(NoteUploadEvent event) {
        events.add(event.getStatus());
    }

    private void note(String json) {
        dao.save(JsonUtils.getInstance().fromJson(json, Note.class));
    }

    private TData<String> sync(String cid) throws Exception {
        NoteUploadTask task = new NoteUploadTask(context);
        task.execute(cid);
        TData<String> result = task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private JsonObject serverNote(String cid) {
        synchronized (server) {
            for (JsonElement note : server.store.getAsJsonArray("notes")) {
                if (cid.equals(note.getAsJsonObject().get("cid").getAsString())) {
                    return note.getAsJsonObject();
                }
            }
            return null;
        }
    }

    private File file(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void syncsNoteAndItsImage() throws Exception {
        File png = new File(context.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NoteImageDao.getInstance(context).save(JsonUtils.getInstance().fromJson(
                "{code:'img1',localPath:'" + png + "'}", NoteImage.class));
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        NoteImageDao.getInstance(context).save(JsonUtils.getInstance().fromJson(
                "{code:'bad',localPath:'" + file("bad.png", "not an image") + "'}", NoteImage.class));
        note("{cid:'n1',notebookCid:'nb1',title:'周报',content:'本周<img code=\"bad\"/><img code=\"img1\"/>'}");
        Object[] got = new Object[1];
        NoteUploadTask task = new NoteUploadTask(context);
        task.setListener(new AsyncTaskListener() {
            public void onPreExecute() {
            }

            public void onUpdateProgress(Object progress) {
            }

            public void onPostExecute(Object result) {
                got[0] = result;
            }
        });
        task.execute("n1");
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((TData<?>) got[0]).getResult());
        JsonObject stored = serverNote("n1");
        assertEquals("周报", stored.get("title").getAsString());
        String url = stored.getAsJsonArray("imgs").get(0).getAsJsonObject().get("imgUrl").getAsString();
        assertEquals(url, NoteImageDao.getInstance(context).getByCode("img1").getImgUrl());
        assertEquals(1, dao.getByCid("n1").getVersion());
        assertEquals(0, dao.getByCid("n1").getPicture_uploaded());
        assertEquals(Arrays.asList(0, 1), events);
        assertEquals(Integer.valueOf(1), NoteUploadManager.getInstance().getUploadState("n1"));
    }

    @Test
    public void serverAnswersUpdateCheckAndRefusal() throws Exception {
        server.store.getAsJsonArray("notes").add(JsonParser.parseString(
                "{cid:'n2',notebookCid:'nb1',title:'服务端',version:5}"));
        note("{cid:'n2',notebookCid:'nb1',title:'本地',version:1}");
        assertEquals(1, sync("n2").getResult());
        assertEquals("服务端", dao.getByCid("n2").getTitle());

        note("{cid:'n3',notebookCid:'nb9',title:'t'}");
        assertEquals(1, sync("n3").getResult());
        assertNull(dao.getByCid("n3"));
        assertNull(serverNote("n3"));

        TestEnv.signIn(context, "9999", "9999");
        note("{cid:'n4',notebookCid:'nb1'}");
        TData<String> refused = sync("n4");
        assertEquals(0, refused.getResult());
        assertEquals("用户不存在", refused.getErrorMsg());
    }

    @Test
    public void deletedNoteDropsServerCopyWhichThenAnswersDelete() throws Exception {
        server.store.getAsJsonArray("notes").add(JsonParser.parseString("{cid:'n5',version:1}"));
        note("{cid:'n5',notebookCid:'nb1',editStatus:2,version:1}");
        assertEquals(1, sync("n5").getResult());
        assertNull(serverNote("n5"));
        assertNull(dao.getByCid("n5"));

        note("{cid:'n5',notebookCid:'nb1',version:1}");
        assertEquals(1, sync("n5").getResult());
        assertNull(dao.getByCid("n5"));
        assertNull(serverNote("n5"));
    }

    @Test
    public void skippedNotesSendNothing() throws Exception {
        note("{cid:'" + NoteUiConstants.NO_UPLOAD_CID + "',notebookCid:'nb1'}");
        assertNull(sync(NoteUiConstants.NO_UPLOAD_CID));
        note("{cid:'n6',notebookCid:'nb1'}");
        context.getSharedPreferences(LoginManager.PREFS, 0).edit().putBoolean("offline", true).commit();
        assertNull(sync("n6"));
        for (String uid : new String[]{"guest", ""}) {
            TestEnv.signIn(context, uid, uid);
            context.getSharedPreferences(LoginManager.PREFS, 0).edit().putBoolean("offline", false).commit();
            assertNull(sync("n6"));
        }
        assertEquals(0, server.store.getAsJsonArray("notes").size());
        assertTrue(events.isEmpty());
    }

    @Test
    public void voiceAndVideoGoFirstThenTheNote() throws Exception {
        File voice = file("v.amr", "voice");
        File video = file("m.mp4", "video");
        note("{cid:'n7',notebookCid:'nb1',attachment:[{attachmentType:26,att_voice:{local_Path:'" + voice + "'}}]}");
        note("{cid:'n8',notebookCid:'nb1',attachment:[{attachmentType:29,att_video:{file_path:'" + video + "'}}]}");
        assertNull(sync("n7"));
        assertNull(sync("n8"));
        TestEnv.waitFor(() -> serverNote("n7") != null && serverNote("n8") != null);

        String[][] cases = {{"n7", "att_voice", "voice"}, {"n8", "att_video", "video"}};
        for (String[] c : cases) {
            String id = serverNote(c[0]).getAsJsonArray("attachment").get(0).getAsJsonObject()
                    .getAsJsonObject(c[1]).get("objectId2").getAsString();
            String sent;
            synchronized (server) {
                sent = server.store.getAsJsonObject("files").get(id).getAsString();
            }
            assertEquals(c[2], new String(Base64.getDecoder().decode(sent)));
            assertTrue(dao.getByCid(c[0]).getAttachments().contains("\"objectId2\":\"" + id + "\""));
        }
    }

    @Test
    public void unreachableOrFailingServerEndsFailed() throws Exception {
        note("{cid:'n9',notebookCid:'nb1'}");
        for (String address : new String[]{"http://127.0.0.1:1", server.url() + "/none"}) {
            System.setProperty(ApiUrls.SERVER_PROPERTY, address);
            assertEquals(0, sync("n9").getResult());
            assertEquals(Integer.valueOf(2), NoteUploadManager.getInstance().getUploadState("n9"));
        }
    }
}
