/*
 * Drives real screens under Robolectric against whatever server the ApiUrls setting names, and
 * prints what they show instead of asserting. Sign-in is faked by writing uid and puid straight
 * into the LoginManager preferences before any screen starts. After each action that loads in the
 * background, TestEnv.waitFor pumps the main looper until the data or callback has landed, so the
 * prints see loaded values. The steps run in a fixed order: group list, the three memo modes, note
 * sync, then two approval submits.
 */
package com.elnoren.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.ui.ClassManageStudentListActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.mobileoa.approval.ApprovalCallback;
import com.elnoren.mobile.mobileoa.approval.ApprovalSubmitTask;
import com.elnoren.mobile.mobileoa.schedule.ScheduleDao;
import com.elnoren.mobile.mobileoa.schedule.ScheduleDetailActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.sync.NoteUploadTask;
import com.fanzhou.common.JsonUtils;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.to.TData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: with the API server running (the server setting's default address), it
 * does what the callers do — signs a user in, opens the group student list and the memo screen in
 * its three modes from the Intents their callers send, syncs a note and submits an approval — and
 * prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensExample {

    @Test
    public void openScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the stored uid is in place before the first screen is
        // built.
        app.getSharedPreferences(LoginManager.PREFS, Context.MODE_PRIVATE).edit()
                .putString("uid", "1001").putString("puid", "1001").commit();

        // The list screen reads its class, course, group and class info from these extras. Group
        // and class info are parsed from JSON with Gson, so only the named fields are set.
        Clazz clazz = new Clazz();
        clazz.id = "c1";
        Course course = new Course();
        course.id = "k1";
        Gson gson = new Gson();
        Intent intent = new Intent(app, ClassManageStudentListActivity.class)
                .putExtra("class", clazz).putExtra("course", course)
                .putExtra("group", gson.fromJson(
                        "{\"groupId\":1,\"groupName\":\"第一组\",\"groupStudentCount\":23}",
                        ClassManageGroup.class))
                .putExtra("classInfo", gson.fromJson("{\"addStudentBycouseSet\":1}",
                        ClassManageInfo.class));
        // setup takes the activity through create, start and resume, and returns it.
        final Activity list = Robolectric.buildActivity(ClassManageStudentListActivity.class,
                intent).setup().get();
        final RecyclerView rows = list.findViewById(R.id.rvStudnetlist);
        // The adapter also holds rows without a tvName view, which the loop below skips. A count
        // above 2 is taken as the first page having arrived.
        TestEnv.waitFor(() -> rows.getAdapter().getItemCount() > 2);
        System.out.println("== Group student list: " + text(list, R.id.tvTitle));
        // Only children currently laid out are visited, so this prints the visible rows, not the
        // whole group.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.findViewById(R.id.tvName) != null) {
                System.out.println("  " + text(row, R.id.tvName) + "  " + text(row, R.id.tvIntegral));
            }
        }

        ScheduleInfo memo = new ScheduleInfo();
        memo.setTitle("周五交周报");
        memo.setContent("写本周的进展");
        // Due one day ahead: 86400000 ms is 24 hours.
        memo.setHappentime(System.currentTimeMillis() + 86400000L);
        memo.setPriority(2);
        // The id returned by insertSchedule is what the typeFrom 0 intent passes as scheduleID.
        int id = ScheduleDao.getInstance(app).insertSchedule(memo);
        // A notice attachment in JSON, as the typeFrom 1 intent carries it in attContent.
        String notice = "{\"attachmentType\":8,\"att_notice\":{\"title\":\"期末考试安排\","
                + "\"sourceType\":0,\"createrName\":\"教务处\"}}";
        // typeFrom -1 carries no other extra, 0 names the stored memo by id, and 1 carries the
        // notice JSON. The loop prints the same views for each.
        Intent[] memos = {
                new Intent(app, ScheduleDetailActivity.class).putExtra("typeFrom", -1),
                new Intent(app, ScheduleDetailActivity.class).putExtra("typeFrom", 0)
                        .putExtra("scheduleID", id),
                new Intent(app, ScheduleDetailActivity.class).putExtra("typeFrom", 1)
                        .putExtra("attContent", notice)};
        for (Intent memoIntent : memos) {
            Activity screen = Robolectric.buildActivity(ScheduleDetailActivity.class, memoIntent)
                    .setup().get();
            // All three intents set typeFrom, so the default 0 is never used here.
            System.out.println("== Memo screen, typeFrom " + memoIntent.getIntExtra("typeFrom", 0)
                    + ": " + text(screen, R.id.tvTitle));
            System.out.println("  title: " + text(screen, R.id.schedule_detail_title));
            System.out.println("  note: " + text(screen, R.id.schedule_detail_content));
            System.out.println("  time: " + text(screen, R.id.schedule_detail_remind_time));
            View attachments = screen.findViewById(R.id.schedule_add_attachment);
            // Any visibility other than VISIBLE, including INVISIBLE or GONE, prints false.
            System.out.println("  attachment shown: " + (attachments.getVisibility() == View.VISIBLE));
        }

        // A time-based cid, so each run saves a new note instead of reusing one from an earlier
        // run.
        String cid = "example-" + System.currentTimeMillis();
        // The note is stored locally first; execute(cid) below names it by the same cid.
        NoteDao.getInstance(app).save(JsonUtils.getInstance().fromJson("{cid:'" + cid
                + "',notebookCid:'nb1',title:'会议记录',content:'下周一开会'}", Note.class));
        // A one-slot array lets the anonymous listener hand its result back; non-null means
        // onPostExecute has run.
        final Object[] synced = new Object[1];
        NoteUploadTask note = new NoteUploadTask(app);
        note.setListener(new AsyncTaskListener() {
            public void onPreExecute() {
            }

            public void onUpdateProgress(Object progress) {
            }

            public void onPostExecute(Object result) {
                synced[0] = result;
            }
        });
        note.execute(cid);
        // waitFor pumps the main looper, which is where a callback posted to the main thread is
        // delivered.
        TestEnv.waitFor(() -> synced[0] != null);
        // The listener's result is cast to TData; its result and error message describe the sync
        // outcome.
        TData<?> result = (TData<?>) synced[0];
        System.out.println("== Note sync");
        System.out.println("  note " + cid + ", listener got result " + result.getResult()
                + ", error " + result.getErrorMsg());
        // Reads the note back from the DAO to print the version stored after the sync.
        System.out.println("  version: " + NoteDao.getInstance(app).getByCid(cid).getVersion());

        System.out.println("== Approval submit");
        // One submit per token. The callback records which of onSuccess or onFailure fired, and
        // each loop waits for its own outcome before the next starts.
        for (String token : new String[]{"token-1001", "token-unknown"}) {
            final String[] outcome = new String[1];
            // The URL is built from ApiUrls.getServer, so it follows the same server setting as
            // the screens. The last two arguments are passed as given.
            new ApprovalSubmitTask(new ApprovalCallback() {
                public void onSuccess() {
                    outcome[0] = "onSuccess";
                }

                public void onFailure(String message) {
                    outcome[0] = "onFailure";
                }
            }, ApiUrls.getServer() + "/approval/submit", token, 7, 3).execute();
            TestEnv.waitFor(() -> outcome[0] != null);
            System.out.println("  " + token + ": " + outcome[0]);
        }
    }

    /**
     * The cast is unchecked: the id must name a TextView in that activity, or in that view below
     * for the View overload.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
