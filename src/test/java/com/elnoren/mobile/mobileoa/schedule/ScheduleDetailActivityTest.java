package com.elnoren.mobile.mobileoa.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnoren.fanya.aphone.WebPageActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestEnv;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteDatabaseHelper;
import com.elnoren.mobile.note.ui.ShowNoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;
import java.util.List;

/** Issue 6: the memo screen in each mode its callers start it in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailActivityTest {

    private Context app;
    private ScheduleDao dao;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{ScheduleDao.class, ScheduleDatabaseHelper.class,
                ScheduleWriter.class, NoteDao.class, NoteDatabaseHelper.class}) {
            TestEnv.reset(c);
        }
        app = RuntimeEnvironment.getApplication();
        dao = ScheduleDao.getInstance(app);
    }

    private ScheduleDetailActivity start(int typeFrom, int scheduleId, String attContent) {
        Intent intent = new Intent(app, ScheduleDetailActivity.class).putExtra("typeFrom", typeFrom)
                .putExtra("scheduleID", scheduleId).putExtra("attContent", attContent);
        return Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
    }

    private static Dialog open(View v) {
        v.performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shows(ImageView icon, int res) {
        return icon.getVisibility() == View.VISIBLE && icon.getDrawable().getConstantState()
                .equals(icon.getContext().getDrawable(res).getConstantState());
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    private List<ScheduleInfo> undone() {
        return dao.getSchedulesByDoneStateOrderByHappenTime(0);
    }

    @Test
    public void newMemoRefusesAnEmptyTitleThenStoresWhatTheScreenAndItsDialogsSet() {
        ScheduleDetailActivity a = start(-1, 0, null);
        a.titleEdit.setText("  ");
        a.rightButton.performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(undone().isEmpty());

        a.titleEdit.setText("周会");
        a.contentEdit.setText("带上周报");
        Dialog d = open(a.remindTimeLayout);
        ((DatePicker) d.findViewById(R.id.remind_date)).updateDate(2030, 4, 1);
        TimePicker time = d.findViewById(R.id.remind_time);
        time.setCurrentHour(10);
        time.setCurrentMinute(30);
        ((CheckBox) d.findViewById(R.id.remind_state)).setChecked(true);
        d.findViewById(R.id.remind_ok).performClick();
        d = open(a.labelLayout);
        ((EditText) d.findViewById(R.id.label_new_name)).setText("工作");
        d.findViewById(R.id.label_add).performClick();
        ((ViewGroup) d.findViewById(R.id.label_list)).getChildAt(1).performClick();
        open(a.priorityIcon).findViewById(R.id.priority_high).performClick();
        a.rightButton.performClick();

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        long t = new GregorianCalendar(2030, 4, 1, 10, 30).getTimeInMillis();
        ScheduleInfo s = undone().get(0);
        assertEquals("周会 带上周报 " + t + t + " 1 2 工作" + dao.getLabelByName("工作").getId(), s.getTitle() + " "
                + s.getContent() + " " + s.getHappentime() + s.getRemindTime() + " " + s.getRemindState() + " "
                + s.getPriority() + " " + s.getLable() + s.getLableId());
    }

    @Test
    public void editShowsTheMemoAsksBeforeDroppingChangesAndSavesIntoItsRow() {
        ScheduleInfo s = ScheduleDaoTest.memo("买菜", 0, 1, 1893456000000L, 0, ScheduleDaoTest.label(dao, "家庭"));
        s.setLable("家庭");
        int id = dao.insertSchedule(s);

        ScheduleDetailActivity a = start(0, id, null);
        assertEquals("买菜", text(a.titleEdit));
        assertEquals("买菜的备注", text(a.contentEdit));
        assertEquals(TimeFormatter.formatDateTime(a, 1893456000000L), text(a.remindTimeView));
        assertTrue(shows(a.priorityIcon, R.drawable.schedule_priority_mid));
        assertEquals("家庭", text(a.labelView));
        a.leftButton.performClick();
        assertTrue(a.isFinishing());

        a = start(0, id, null);
        a.titleEdit.setText("买水果");
        a.leftButton.performClick();
        assertFalse(a.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the confirm dialog
        a.rightButton.performClick();
        assertTrue(a.isFinishing());
        assertEquals("买水果", dao.getSchedule(id).getTitle());
        assertEquals(1, undone().size());
    }

    @Test
    public void noticeAndChatAttachmentsPrefillTheTitleAndANoticeOpensItsPage() {
        ScheduleDetailActivity a = start(1, 0, "{\"attachmentType\":8,\"att_notice\":{\"title\":\"停电通知\","
                + "\"sourceType\":0,\"createrName\":\"后勤处\",\"url\":\"http://h/notice/7\"}}");
        assertEquals("后勤处停电通知", text(a.titleEdit));
        assertTrue(shows(a.oneKeyTypeIcon, R.drawable.schedule_onekey_type_notice));
        a.attachmentLayout.getChildAt(0).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h/notice/7", page.getStringExtra("url"));

        a = start(1, 0, "{\"attachmentType\":42,\"att_chat_message\":{\"conversationName\":\"项目组\","
                + "\"messageContent\":\"明早九点\"}}");
        assertEquals("项目组明早九点", text(a.titleEdit));
        assertTrue(shows(a.oneKeyTypeIcon, R.drawable.schedule_onekey_type_xiaoxi));
    }

    @Test
    public void noteAttachmentOpensTheNoteAndOnceRemovedIsNotSaved() {
        Note note = new Note();
        note.setCid("n1");
        note.setTitle("周报");
        note.setContent("本周完成了三件事");
        NoteDao.getInstance(app).save(note);
        ScheduleDetailActivity a = start(1, 0, "{\"attachmentType\":2,\"att_note\":{\"cid\":\"n1\","
                + "\"title\":\"周报\",\"creatorName\":\"王老师\",\"noteBookCid\":\"b1\",\"noteBookName\":\"工作\"}}");
        assertEquals("王老师周报", text(a.titleEdit));
        assertTrue(shows(a.oneKeyTypeIcon, R.drawable.schedule_onekey_type_note));

        a.attachmentLayout.getChildAt(0).performClick();
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("周报", text(show.findViewById(R.id.note_title)));
        assertEquals("本周完成了三件事", text(show.findViewById(R.id.note_content)));

        a.attachmentLayout.getChildAt(0).findViewById(R.id.attachment_remove).performClick();
        assertEquals(0, a.attachmentLayout.getChildCount());
        a.rightButton.performClick();
        assertEquals("王老师周报", undone().get(0).getTitle());
        assertEquals("", undone().get(0).getAttContent());
    }
}
