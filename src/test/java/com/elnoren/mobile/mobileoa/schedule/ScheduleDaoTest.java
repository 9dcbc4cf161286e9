package com.elnoren.mobile.mobileoa.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.TestEnv;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Issue 7: ScheduleDao on the app's schedule database. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDaoTest {

    private ScheduleDao dao;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset(ScheduleDao.class);
        TestEnv.reset(ScheduleDatabaseHelper.class);
        dao = ScheduleDao.getInstance(RuntimeEnvironment.getApplication());
    }

    static ScheduleInfo memo(String title, int done, int priority, long happen, int position, int labelId) {
        ScheduleInfo s = new ScheduleInfo();
        s.setTitle(title);
        s.setContent(title + "的备注");
        s.setDonestate(done);
        s.setPriority(priority);
        s.setHappentime(happen);
        s.setOrderposition(position);
        s.setLableId(labelId);
        return s;
    }

    /** creattime comes from the real clock, which Robolectric's SystemClock.sleep doesn't move. */
    private static void nextMillisecond() {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() == start) {
            Thread.yield();
        }
    }

    static int label(ScheduleDao dao, String name) {
        ScheduleLabelInfo label = new ScheduleLabelInfo();
        label.setLabelName(name);
        nextMillisecond();
        return dao.insertLabel(label);
    }

    private static String titles(List<?> list) {
        List<String> titles = new ArrayList<String>();
        for (Object o : list) {
            titles.add(o instanceof ScheduleInfo ? ((ScheduleInfo) o).getTitle()
                    + (((ScheduleInfo) o).getFlag() == 1 ? "*" : "")
                    : ((ScheduleLabelInfo) o).getLabelName());
        }
        return titles.toString();
    }

    private static String all(ScheduleInfo s) {
        return new Gson().toJson(s);
    }

    @Test
    public void everyFieldRoundTripsThroughInsertUpdateAndDelete() {
        ScheduleInfo s = memo("开会", 0, 1, 1700000000000L, 3, 4);
        s.setRemindTime(1699999000000L);
        s.setRemindState(1);
        s.setLable("工作");
        s.setTypefrom(1);
        s.setAttContent("{\"attachmentType\":2}");
        s.setCreattime(5);
        long before = System.currentTimeMillis();
        int id = dao.insertSchedule(s);
        ScheduleInfo stored = dao.getSchedule(id);
        assertTrue(stored.getCreattime() >= before);
        s.setId(id);
        s.setCreattime(stored.getCreattime());
        assertEquals(all(s), all(stored));

        // updateSchedule opens ScheduleDatabaseHelper.getInstance: the same file
        ScheduleInfo changed = memo("改期", 1, 2, 1800000000000L, 7, 0);
        changed.setId(id);
        changed.setCreattime(42);
        assertEquals(1, dao.updateSchedule(changed));
        assertEquals(all(changed), all(dao.getSchedule(id)));

        assertEquals(1, dao.deleteSchedule(id));
        assertNull(dao.getSchedule(id));
        assertEquals(0, dao.deleteSchedule(id));
    }

    @Test
    public void listsByDoneStateComeInTheirDocumentedOrder() {
        dao.insertSchedule(memo("a", 0, 1, 300, 2, 0));
        nextMillisecond();
        dao.insertSchedule(memo("b", 0, 2, 100, 1, 0));
        nextMillisecond();
        dao.insertSchedule(memo("c", 0, 1, 200, 2, 0));
        dao.insertSchedule(memo("d", 0, 0, 400, 0, 0));
        dao.insertSchedule(memo("done", 1, 2, 500, 0, 0));

        assertEquals("[b, a, c, d]", titles(dao.getSchedulesByDoneStateSorted(0, "priority")));
        assertEquals("[d, b, c, a]", titles(dao.getSchedulesByDoneStateOrderByPosition(0)));
        assertTrue(titles(dao.getSchedulesByDoneStateOrderByPriority(0)).matches("\\[b, ., ., d]"));
        assertEquals("[b, c, a, d]", titles(dao.getSchedulesByDoneStateOrderByHappenTime(0)));
        assertEquals("[done]", titles(dao.getSchedulesByDoneStateOrderByHappenTime(1)));
    }

    @Test
    public void singleColumnUpdatesChangeOnlyTheirColumn() {
        ScheduleInfo s = dao.getSchedule(dao.insertSchedule(memo("a", 0, 0, 300, 2, 0)));
        assertEquals(1, dao.updateDoneState(s, 1));
        assertEquals(1, dao.updateRemindState(s, 1));
        assertEquals(1, dao.updatePriority(s, 2));
        s.setDonestate(1);
        s.setRemindState(1);
        s.setPriority(2);
        assertEquals(all(s), all(dao.getSchedule(s.getId())));
    }

    @Test
    public void labelsKeepCreationOrderAndDeletingOneMovesItsMemosToNoLabel() {
        int work = label(dao, "工作");
        label(dao, "家庭");
        label(dao, "学习");
        assertEquals("[工作, 家庭, 学习]", titles(dao.getAllLabels()));
        assertEquals("[学习, 家庭, 工作]", titles(dao.getLabelsNewestFirst()));
        assertEquals(work, dao.getLabelByName("工作").getId());
        assertNull(dao.getLabelByName("旅行"));

        int memoId = dao.insertSchedule(memo("a", 0, 0, 1, 0, work));
        assertEquals(1, dao.deleteLabel(dao.getLabelByName("工作")));
        assertEquals(0, dao.getSchedule(memoId).getLableId());
        assertEquals("[家庭, 学习]", titles(dao.getAllLabels()));
    }

    @Test
    public void listWithLabelsGroupsUndoneByLabelThenUnlabelledThenDone() {
        int work = label(dao, "工作");
        int home = label(dao, "家庭");
        label(dao, "空标签");
        dao.insertSchedule(memo("h1", 0, 0, 1, 0, home));
        dao.insertSchedule(memo("w1", 0, 0, 1, 0, work));
        dao.insertSchedule(memo("w2", 0, 0, 2, 0, work));
        dao.insertSchedule(memo("u1", 0, 0, 1, 0, 0));
        dao.insertSchedule(memo("d1", 1, 0, 1, 0, work));

        // a title row (flag 1, marked *) before each group
        assertEquals("[工作*, w2, w1, 家庭*, h1, 未分类*, u1, 已完成*, d1]", titles(dao.getScheduleListWithLabels()));
    }

    @Test
    public void overdueCountTakesOnlyUndoneMemosWithAPastTime() {
        // a past time with fewer digits than now compares right only as a number
        long now = System.currentTimeMillis();
        dao.insertSchedule(memo("past", 0, 0, 86400000L, 0, 0));
        dao.insertSchedule(memo("unset", 0, 0, 0, 0, 0));
        dao.insertSchedule(memo("future", 0, 0, now + 3600000, 0, 0));
        dao.insertSchedule(memo("pastDone", 1, 0, now - 60000, 0, 0));
        assertEquals(1, dao.countOverdueUndoneSchedules());
    }
}
