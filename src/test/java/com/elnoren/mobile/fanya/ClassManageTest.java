/*
 * Robolectric tests of the class-management screens against an in-process ApiServer, whose JSON
 * store is read directly to check what requests changed and edited directly to set up a case.
 * setUp starts a fresh server and signs in uid 1001. Each test opens the group student list with
 * start, then uses TestEnv.waitFor for the background load before acting. Helpers find student
 * rows as RecyclerView children holding a tvName, click through dialogs, the popup menu and
 * follow-on screens, and pass results back with receiveResult, because the tests build each
 * started screen themselves. Edits of the store are made under synchronized (server).
 */
package com.elnoren.mobile.fanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestEnv;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.StudentIntegralEvent;
import com.elnoren.mobile.fanya.ui.ClassManageChooseGroupActivity;
import com.elnoren.mobile.fanya.ui.ClassManageSearchActivity;
import com.elnoren.mobile.fanya.ui.ClassManageSelectStudentActivity;
import com.elnoren.mobile.fanya.ui.ClassManageStudentAdapter;
import com.elnoren.mobile.fanya.ui.ClassManageStudentListFragment;
import com.elnoren.mobile.fanya.ui.ClassManageStudentListActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.server.ApiServer;
import com.fanzhou.util.HttpUtils;
import com.fanzhou.widget.LoadMoreFooter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassManageTest {

    /**
     * A new server comes from setUp for every test, so store edits in one test never reach the
     * next.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        TestEnv.signIn(RuntimeEnvironment.getApplication(), "1001", "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the list screen for class c1 and course k1, with a group parsed from JSON using the
     * given id, name and member count, and class info with addStudentBycouseSet set to 1.
     */
    private static Activity start(int groupId, String name, int count) {
        Clazz clazz = new Clazz();
        clazz.id = "c1";
        Course course = new Course();
        course.id = "k1";
        Gson gson = new Gson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                ClassManageStudentListActivity.class).putExtra("class", clazz)
                .putExtra("course", course);
        intent.putExtra("group", gson.fromJson("{\"groupId\":" + groupId + ",\"groupName\":\""
                + name + "\",\"groupStudentCount\":" + count + "}", ClassManageGroup.class));
        intent.putExtra("classInfo", gson.fromJson("{\"addStudentBycouseSet\":1}",
                ClassManageInfo.class));
        // Returns the resumed activity; callers wait for the list to load before reading rows.
        return Robolectric.buildActivity(ClassManageStudentListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.rvStudnetlist);
    }

    /** The student rows on screen. */
    private static List<View> rows(Activity activity) {
        // Children without tvName are skipped, such as the LoadMoreFooter. Only rows currently
        // laid out are seen.
        List<View> rows = new ArrayList<>();
        RecyclerView rv = list(activity);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(R.id.tvName) != null) {
                rows.add(rv.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(text(row, R.id.tvName));
        }
        return names;
    }

    private static View row(Activity activity, String name) {
        // indexOf gives -1 when the name is not on screen, and get(-1) throws, so callers wait for
        // the name before using this.
        return rows(activity).get(names(activity).indexOf(name));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int count(Activity activity) {
        // Uses the adapter's data count rather than laid-out rows, so students scrolled off screen
        // are counted too.
        return ((ClassManageStudentAdapter) list(activity).getAdapter()).getDataCount();
    }

    /**
     * A depth-first search for the first view of the given type, starting with the view itself;
     * returns null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition stops at views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks the positive button of the most recent dialog; a dialog must already be showing.
     */
    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
    }

    /** The student personId as the server stores it, or null. */
    private JsonObject stored(String personId) {
        // Searches only the first class's students, so a deleted student gives null, which the
        // tests assert.
        for (JsonElement item : server.store.getAsJsonArray("classes").get(0).getAsJsonObject()
                .getAsJsonArray("students")) {
            if (item.getAsJsonObject().get("personId").getAsString().equals(personId)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** Starts the screen the list started for a result, picks rows, presses OK; its result. */
    private static Activity pick(IntentForResult started, int... rows) throws Exception {
        // The launch intent is the one the list started for a result; row numbers are positions in
        // the screen's ListView, counted from 0.
        Activity activity = Robolectric.buildActivity(ClassManageSelectStudentActivity.class,
                started.intent).setup().get();
        ListView listView = activity.findViewById(R.id.lvItems);
        // Waits for the pickable students to load before checking any.
        TestEnv.waitFor(() -> listView.getAdapter().getCount() > 0);
        for (int row : rows) {
            listView.setItemChecked(row, true);
        }
        activity.findViewById(R.id.btnOk).performClick();
        // Waits until the screen finishes itself after OK, then requires RESULT_OK.
        TestEnv.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }

    /**
     * Opens the popup from btnRight, clicks an item by position and returns the activity it
     * started for a result. The tests below show item 0 starting the picker with mode 1 and item 1
     * with mode 2.
     */
    private static IntentForResult menu(Activity activity, int item) {
        activity.findViewById(R.id.btnRight).performClick();
        // The popup's content view is the ListView that ListPopupMenu.setup installs, reached
        // through the application shadow's latest popup window.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, item);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String title(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.tvTitle);
    }

    @Test
    public void listPagesOpensPagesFollowsEventsAndBacksOut() throws Exception {
        Activity activity = start(1, "第一组", 23);
        // The first page brings 20 of the group's 23. The title shows 20 here and 23 after the
        // second page, so it follows the loaded rows.
        TestEnv.waitFor(() -> count(activity) == 20);
        assertEquals("第一组(20人)", title(activity));
        RecyclerView rv = list(activity);
        // Points the server setting at port 1 on loopback so that the next-page request fails, and
        // the wait below checks that a toast appears.
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:1");
        // Scrolling to the last item brings the footer into view, which starts the next-page load.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestEnv.waitFor(() -> ShadowToast.getLatestToast() != null);
        // With the real address restored, scrolling the footer out of view and back retries the
        // load; the waits check that it leaves and returns.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        rv.scrollBy(0, -rv.getHeight());
        TestEnv.waitFor(() -> find(rv, LoadMoreFooter.class) == null);
        rv.scrollBy(0, rv.getHeight());
        TestEnv.waitFor(() -> find(rv, LoadMoreFooter.class) != null);
        // The second page adds the last 3: 20 + 3 = 23.
        TestEnv.waitFor(() -> count(activity) == 23);
        assertEquals("第一组(23人)", title(activity));
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestEnv.waitFor(() -> find(rv, LoadMoreFooter.class) != null);
        // After the last page, the footer shows its complete-state text.
        assertEquals("已全部加载", find(rv, LoadMoreFooter.class).getText().toString());

        rv.scrollToPosition(0);
        TestEnv.waitFor(() -> names(activity).contains("王芳"));
        row(activity, "王芳").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // A row click opens a web page whose url comes from ApiUrls.getStudentStudyUrl with class
        // c1, course k1, uid 2001 and "t".
        assertEquals(ApiUrls.getStudentStudyUrl("c1", "k1", "2001", "t"), page.getStringExtra("url"));
        // The URL is fetched from the test server to check that the served page belongs to that
        // student.
        assertTrue(HttpUtils.request(page.getStringExtra("url")).contains("王芳的学习记录"));

        // The avatar starts a user info screen; building it from the started intent checks that it
        // loads the same student's name.
        row(activity, "王芳").findViewById(R.id.ivAvatar).performClick();
        Activity info = Robolectric.buildActivity(LoginInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TestEnv.waitFor(() -> "王芳".equals(text(info.getWindow().getDecorView(), R.id.tvName)));

        // An event carrying uid 2001 and integral 9 updates that student's row in place, with no
        // reload.
        EventBus.getDefault().post(new StudentIntegralEvent("{\"uid\":\"2001\",\"integral\":9}"));
        TestEnv.waitFor(() -> "9分".equals(text(row(activity, "王芳"), R.id.tvIntegral)));

        // Backing out with nothing changed gives RESULT_CANCELED. The points test shows a change
        // giving RESULT_OK instead.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void emptyGroupOffersAddMemberAndUnknownGroupToasts() throws Exception {
        Activity activity = start(3, "第三组", 0);
        TextView empty = activity.findViewById(R.id.tvEmptyMessage);
        // Group 3 has no members, so the empty message shows, with a clickable span inside it.
        TestEnv.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无组员，点击右上角+添加组员", empty.getText().toString());
        Spanned text = (Spanned) empty.getText();
        // Clicking the span does what menu item 0 does: it opens the select screen in mode 1.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(empty);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClassManageSelectStudentActivity.class.getName(),
                started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("mode", 0));

        // Group 9 is not in the store, so the server's error text reaches a toast.
        start(9, "第九组", 0);
        TestEnv.waitFor(() -> "分组不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchShowsMatchesDeletesAndReloadsTheGroup() throws Exception {
        // Adds 25 students s1 to s25, with uids 31 to 325, to group 1 under the server lock. A
        // keyword matching all of them then needs two pages: 20 then 5.
        synchronized (server) {
            JsonArray students = server.store.getAsJsonArray("classes").get(0).getAsJsonObject()
                    .getAsJsonArray("students");
            for (int i = 1; i <= 25; i++) {
                students.add(JsonParser.parseString("{personId:'s" + i + "',uid:'3" + i
                        + "',name:'同学" + i + "',groupId:1,integral:0}"));
            }
        }
        Activity activity = start(1, "第一组", 23);
        TestEnv.waitFor(() -> count(activity) == 20);
        // The list's first child opens the search screen for a result.
        list(activity).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity search = Robolectric.buildActivity(ClassManageSearchActivity.class, intent)
                .setup().get();
        // The search screen hides its title bar.
        assertEquals(View.GONE, search.findViewById(R.id.titleBar).getVisibility());
        TextView keyword = search.findViewById(R.id.etKeyword);
        keyword.setText("同学");
        search.findViewById(R.id.btnSearch).performClick();
        // Search pages the same way as the list: 20 first, then scrolling to the end loads the
        // other 5, for 25.
        TestEnv.waitFor(() -> count(search) == 20);
        RecyclerView rv = list(search);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestEnv.waitFor(() -> count(search) == 25);
        keyword.setText("张");
        search.findViewById(R.id.btnSearch).performClick();
        TestEnv.waitFor(() -> names(search).equals(Arrays.asList("张勇", "张刚")));
        keyword.setText("李");
        search.findViewById(R.id.btnSearch).performClick();
        TestEnv.waitFor(() -> names(search).equals(Arrays.asList("李娜", "李杰", "李英")));
        // Search rows hide the change-group action.
        assertEquals(View.GONE, row(search, "李娜").findViewById(R.id.tvChangeGroup).getVisibility());
        row(search, "李娜").findViewById(R.id.tvDelete).performClick();
        pressOk();
        // Deleting from search removes the row in place without a new search.
        TestEnv.waitFor(() -> names(search).equals(Arrays.asList("李杰", "李英")));
        keyword.setText("无此人");
        search.findViewById(R.id.btnSearch).performClick();
        TestEnv.waitFor(() -> "暂无搜索结果".equals(text(search.getWindow().getDecorView(),
                R.id.tvEmptyMessage)) && names(search).isEmpty());

        // After a delete, backing out of search gives RESULT_OK. Feeding that to the list makes it
        // reload, so the deleted name is gone and another known student is shown.
        search.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK,
                shadowOf(search).getResultIntent());
        TestEnv.waitFor(() -> !names(activity).contains("李娜") && names(activity).contains("赵敏"));

        // Without a group extra and with EXTRA_SEARCH_MORE set to 1, search spans the whole class,
        // so a third match appears that the group search did not return.
        intent.removeExtra("group");
        intent.putExtra(ClassManageStudentListFragment.EXTRA_SEARCH_MORE, 1);
        Activity classWide = Robolectric.buildActivity(ClassManageSearchActivity.class, intent)
                .setup().get();
        ((TextView) classWide.findViewById(R.id.etKeyword)).setText("张");
        classWide.findViewById(R.id.btnSearch).performClick();
        TestEnv.waitFor(() -> names(classWide).equals(Arrays.asList("张勇", "张刚", "张强")));
    }

    @Test
    public void deleteRemovesStudentAndServerRefusalToasts() throws Exception {
        Activity activity = start(1, "第一组", 23);
        TestEnv.waitFor(() -> count(activity) == 20);
        // Deletes the uid 2001 row, personId p1. After OK it is gone from the server store and
        // from the screen, and the title count drops from 20 to 19.
        row(activity, "王芳").findViewById(R.id.tvDelete).performClick();
        pressOk();
        TestEnv.waitFor(() -> "第一组(19人)".equals(title(activity)));
        assertFalse(names(activity).contains("王芳"));
        assertEquals(null, stored("p1"));

        // Removing p2 from the store first makes the next delete fail on the server. The server's
        // message is toasted, and the row and title stay as they were.
        synchronized (server) {
            server.store.getAsJsonArray("classes").get(0).getAsJsonObject()
                    .getAsJsonArray("students").remove(stored("p2"));
        }
        row(activity, "李娜").findViewById(R.id.tvDelete).performClick();
        pressOk();
        TestEnv.waitFor(() -> "学生不存在: p2".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(names(activity).contains("李娜"));
        assertEquals("第一组(19人)", title(activity));
    }

    @Test
    public void pointsAreAddedOnServerAndBackReportsTheChange() throws Exception {
        Activity activity = start(1, "第一组", 23);
        TestEnv.waitFor(() -> count(activity) == 20);
        row(activity, "李娜").findViewById(R.id.tvIntegral).performClick();
        // The points dialog holds a NumberPicker with displayed labels; for this student, the
        // current value's label is 0.
        NumberPicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                NumberPicker.class);
        assertEquals("0", picker.getDisplayedValues()[picker.getValue()]);
        // Index 13 in the picker's displayed values is the choice the server then stores as 5.
        picker.setValue(13);
        pressOk();
        TestEnv.waitFor(() -> "5分".equals(text(row(activity, "李娜"), R.id.tvIntegral)));
        // The change reaches the server store, not only the row.
        assertEquals(5, stored("p2").get("integral").getAsInt());

        // After a points change, back gives RESULT_OK with isChanged true.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isChanged", false));
    }

    @Test
    public void moveToAnotherGroupRemovesTheRow() throws Exception {
        Activity activity = start(1, "第一组", 23);
        TestEnv.waitFor(() -> count(activity) == 20);
        row(activity, "王芳").findViewById(R.id.tvChangeGroup).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The choose-group screen lists 3 groups with their member counts; position 1 is the
        // second group, with 3 members.
        Activity choose = Robolectric.buildActivity(ClassManageChooseGroupActivity.class,
                started.intent).setup().get();
        ListView groups = choose.findViewById(R.id.lvItems);
        TestEnv.waitFor(() -> groups.getAdapter().getCount() == 3);
        assertEquals("第二组(3人)", groups.getAdapter().getItem(1));
        // Choosing it moves p1 to group 2 on the server, and the screen finishes with the moved
        // uid 2001 in userId.
        groups.performItemClick(null, 1, 1);
        TestEnv.waitFor(choose::isFinishing);
        assertEquals("2001", shadowOf(choose).getResultIntent().getStringExtra("userId"));
        assertEquals(2, stored("p1").get("groupId").getAsInt());

        // Passing that result back to the list drops the row, and the title count goes from 20 to
        // 19.
        shadowOf(activity).receiveResult(started.intent, shadowOf(choose).getResultCode(),
                shadowOf(choose).getResultIntent());
        TestEnv.waitFor(() -> !names(activity).contains("王芳"));
        assertEquals("第一组(19人)", title(activity));
    }

    @Test
    public void addMemberAddsPickedStudentsToTheGroup() throws Exception {
        // Group 2 starts with 3 members.
        Activity activity = start(2, "第二组", 3);
        TestEnv.waitFor(() -> count(activity) == 3);
        IntentForResult started = menu(activity, 0);
        assertEquals(1, started.intent.getIntExtra("mode", 0));
        // Picking row 0 puts p1 into group 2 on the server before the result is handed back; the
        // list then shows 4.
        Activity picked = pick(started, 0);
        assertEquals(2, stored("p1").get("groupId").getAsInt());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                shadowOf(picked).getResultIntent());
        TestEnv.waitFor(() -> "第二组(4人)".equals(title(activity)));
        assertTrue(names(activity).contains("王芳"));
    }

    @Test
    public void batchEditDeletesPickedStudents() throws Exception {
        Activity activity = start(2, "第二组", 3);
        TestEnv.waitFor(() -> count(activity) == 3);
        // In mode 2, picked rows are deleted: rows 0 and 1 are p24 and p25, leaving a single
        // student.
        IntentForResult started = menu(activity, 1);
        assertEquals(2, started.intent.getIntExtra("mode", 0));
        Activity picked = pick(started, 0, 1);
        assertEquals(null, stored("p24"));
        assertEquals(null, stored("p25"));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                shadowOf(picked).getResultIntent());
        TestEnv.waitFor(() -> names(activity).equals(Arrays.asList("杨娜")));
        assertEquals("第二组(1人)", title(activity));
    }
}
