/*
 * Lists one class group's students, or student search results, in a paged RecyclerView, and lets
 * the teacher delete students, move them to another group, change their points and start adding or
 * batch-editing members. The EXTRA_FROM argument picks the mode: search mode hides the title bar
 * and search header, turns editing off and loads through loadStudentList, while group mode loads
 * its first page at once through loadStudentPage. Each request destroys and restarts a loader
 * under a fixed id; loadListener parses in the background and handleLoadResult dispatches by id.
 * Successful changes set changed, which onBackPressed hands back to the caller.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.PageLauncher;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ClassManageResultParser;
import com.elnoren.mobile.fanya.callback.ViewBindCallback;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.StudentIntegralEvent;
import com.elnoren.mobile.fanya.view.ListPickerDialog;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.ListPopupMenu;
import com.fanzhou.widget.LoadMoreFooter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ClassManageStudentListFragment extends BaseFragment {

    /**
     * Argument key for an int passed unchanged into the search URL; when it is 0, search mode also
     * requires a group.
     */
    public static final String EXTRA_SEARCH_MORE = "searchMore";
    /**
     * Argument key for the mode: FromType.SEARCH (1) means search mode, and any other value,
     * including a missing key read as 0, means group mode.
     */
    public static final String EXTRA_FROM = "from";

    /**
     * The arguments must carry class and course parcelables plus whatever initArguments needs for
     * the chosen mode, or onCreateView finishes the host activity.
     */
    public static ClassManageStudentListFragment newInstance(Bundle args) {
        ClassManageStudentListFragment fragment = new ClassManageStudentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loader ids, one per kind of request, so starting a request of one kind replaces any earlier
     * request of that same kind.
     */
    private static final int LOADER_STUDENT_LIST = 0xff00;
    private static final int LOADER_STUDENT_PAGE = 0xff01;
    private static final int LOADER_DELETE = 0xff02;
    private static final int LOADER_INTEGRAL = 0xff03;

    /**
     * Request codes for the screens started from here; onActivityResult tells their results apart
     * by these.
     */
    private static final int REQUEST_ADD_MEMBER = 0xfe00;
    private static final int REQUEST_CHOOSE_GROUP = 0xfe01;
    private static final int REQUEST_SEARCH = 0xfe02;
    private static final int REQUEST_BATCH_EDIT = 0xfe03;

    /**
     * Rows asked for per page in both the group URL and the search URL.
     */
    private static final int PAGE_SIZE = 20;

    private Clazz clazz;
    private Course course;
    private ClassManageGroup group;
    /**
     * Required in group mode; its add-student flag decides which toolbar actions appear and which
     * empty-list prompt is shown.
     */
    private ClassManageInfo classInfo;

    private View titleBar;
    private View leftButton;
    private TextView titleView;
    private Button rightButton;

    private RecyclerView recyclerView;
    private View progressView;
    private TextView emptyView;

    /**
     * Both are read from the arguments in initArguments.
     */
    private int searchMore;
    private int source;

    /**
     * Last page number the server reported; a paged request asks for currentPage + 1 unless a
     * reload starts again from page 1.
     */
    private int currentPage;
    // The current search's keywords, URL-encoded as the search screen passes them.
    private String searchKeywords;

    private ClassManageStudentAdapter adapter;
    /**
     * Loaded rows, handed to the adapter in setupAdapter; every change made to this list here is
     * followed by notifyDataSetChanged.
     */
    private List<ClassManageStudent> students = new ArrayList<>();
    private LoadMoreFooter loadMoreView;

    /**
     * Set by a successful delete, points change or group move, or by an add, search or batch edit
     * screen returning RESULT_OK; onBackPressed sets a result only when it is true.
     */
    private boolean changed = false;

    /**
     * Used only to delay checkLoadMore after the last page arrives.
     */
    private Handler handler = new Handler();

    /**
     * Shared by the back and add buttons; back goes through onBackPressed so the changed result is
     * still reported.
     */
    private class ToolbarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                showActionMenu();
            }
        }
    }

    /**
     * Calls loadMore on the footer whenever the adapter binds it, so further rows are asked for as
     * the end of the list comes into view.
     */
    private ViewBindCallback viewListener = new ViewBindCallback() {

        @Override
        public void onViewBind(View v) {
            if (v != null && v instanceof LoadMoreFooter) {
                ((LoadMoreFooter) v).loadMore();
            }
        }

    };

    /**
     * Removes only the first row whose personId matches and lowers the group's count by one; no
     * match changes nothing. The delete request names the student by personId, so matching on it
     * here removes the row the server deleted.
     */
    private void removeStudent(ClassManageStudent student) {
        for (int i = 0; i < students.size(); i++) {
            if (StringUtil.isEqual(students.get(i).getPersonId(),
                    student.getPersonId())) {
                students.remove(i);
                if (group != null) {
                    group.setGroupStudentCount(group.getGroupStudentCount() - 1);
                }
                break;
            }
        }
    }

    /**
     * Runs before onLoadFinished, so parsing happens away from the main thread: list ids parse
     * ClassManageStudent rows into the result, while delete and points ids parse only its status
     * and message.
     */
    private DataLoader.OnCompleteListener loadListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context ctx, int id, Result result) {
            if (id == LOADER_STUDENT_LIST || id == LOADER_STUDENT_PAGE) {
                DataParser.parseList(ctx, result, ClassManageStudent.class);
            } else if (id == LOADER_DELETE) {
                ClassManageResultParser.getInstance().parseResult(result);
            } else if (id == LOADER_INTEGRAL) {
                DataParser.parseResultStatus(ctx, result);
            }
        }

    };

    /**
     * Status 1 means success, and the picked delta is added to the row's points; any other status
     * shows the server's message and leaves the row alone.
     */
    private void handleIntegralResult(Result result, ClassManageStudent student, String integral) {
        if (result.getStatus() == 1) {
            changed = true;
            applyIntegral(student, integral);
        } else {
            ToastUtil.showToast(getActivity(), result.getMessage());
        }
    }

    /**
     * On status 1 the row is dropped and the title shows the new number of loaded rows. A null
     * student counts as a success with nothing to update, and changed stays false.
     */
    private void handleDeleteResult(ClassManageStudent student, Result result) {
        if (result.getStatus() == 1) {
            if (student != null) {
                changed = true;
                removeStudent(student);
                if (!isSearchMode()) {
                    updateTitle(students.size());
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.showToast(getActivity(), result.getMessage());
        }
    }

    /**
     * Shared by group and search pages. A reported page of 1 or less replaces the rows and a
     * higher page appends, so a reload that restarts at page 1 drops stale rows. Example: page 2
     * of 3 appends up to 20 rows and keeps the footer offering more, while page 3 of 3 marks it
     * complete. A null ListData returns early and leaves the footer and empty view as they were.
     */
    private void handleListResult(int id, Result result) {
        if (result.getStatus() == 1) {
            ListData listData = (ListData) result.getData();
            if (listData == null) {
                return;
            }
            // The group's total comes from the server's overall count rather than from the rows
            // loaded so far; the title below uses the loaded count.
            if (group != null) {
                group.setGroupStudentCount(listData.getAllCount());
            }
            List<ClassManageStudent> list = listData.getList();
            currentPage = listData.getPage();
            if (currentPage <= 1) {
                students.clear();
            }
            students.addAll(list);
            // The title bar is hidden in search mode, where group may be null.
            if (!isSearchMode()) {
                updateTitle(students.size());
            }
            adapter.notifyDataSetChanged();
            updateEmptyView();
            // Pages remain, so the footer stays enabled and offers to load more.
            if (currentPage < listData.getPageCount()) {
                loadMoreView.setLoadEnable(true);
                loadMoreView.showLoadMore();
            } else {
                loadMoreView.setLoadEnable(true);
                loadMoreView.showLoadComplete();
                // The 100 ms delay lets RecyclerView lay out the rows just added before
                // checkLoadMore reads the visible positions.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 100);
            }
        } else {
            ToastUtil.showToast(getActivity(), result.getMessage());
            // A failed next page leaves the footer ready to ask again when it is next shown.
            if (loadMoreView.getStatus() == LoadMoreFooter.STATUS_LOADING) {
                loadMoreView.showLoadMore();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so points events reach
        // updateStudentIntegral for the fragment's whole life, including while another screen
        // covers it.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the arguments are invalid, the host activity is finished and no view is built.
        if (!initArguments()) {
            getActivity().finish();
            return null;
        }

        View root = inflater.inflate(R.layout.fragment_class_manage_studentlist, null);
        // Order matters: bindViews fills the view fields that setupAdapter uses for the title and
        // the first load, and setupListeners needs the adapter that setupAdapter creates.
        bindViews(root);
        setupAdapter();
        setupListeners();

        return root;
    }

    /**
     * Both modes need class and course. Group mode also needs classInfo and group, while search
     * mode needs a group only when searchMore is 0. Example: search mode with searchMore 1 and no
     * group passes, and its search URL then uses group id 0.
     */
    private boolean initArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        clazz = bundle.getParcelable("class");
        course = bundle.getParcelable("course");
        group = bundle.getParcelable("group");
        classInfo = bundle.getParcelable("classInfo");
        searchMore = bundle.getInt(EXTRA_SEARCH_MORE);
        source = bundle.getInt(EXTRA_FROM);
        if (clazz == null || course == null) {
            return false;
        }
        if (isSearchMode()) {
            if (searchMore == 0 && group == null) {
                return false;
            }
        } else {
            if (classInfo == null || group == null) {
                return false;
            }
        }
        return true;
    }

    private void bindViews(View root) {
        titleBar = root.findViewById(R.id.titleBar);
        if (isSearchMode()) {
            titleBar.setVisibility(View.GONE);
        }

        leftButton = root.findViewById(R.id.btnLeft);
        titleView = root.findViewById(R.id.tvTitle);
        rightButton = root.findViewById(R.id.btnRight);
        // The add icon is set here, but setupAdapter makes the button visible only when
        // buildActionList is not empty.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);

        recyclerView = root.findViewById(R.id.rvStudnetlist);

        progressView = root.findViewById(R.id.pbWait);
        // The spinner and the empty message start hidden; requests and updateEmptyView turn them
        // on later.
        progressView.setVisibility(View.GONE);

        emptyView = root.findViewById(R.id.tvEmptyMessage);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Needs a non-null group. A count of zero shows the bare group name; otherwise the count
     * follows in brackets, so 12 gives name(12人).
     */
    private void updateTitle(int num) {
        if (num == 0) {
            titleView.setText(group.getGroupName());
        } else {
            titleView.setText(group.getGroupName() + "(" + num + "人)");
        }
    }

    /**
     * Search mode turns row editing off and adds no search header. The search header goes in
     * before the footer, and both before setAdapter. In group mode the title first shows the
     * group's stored count, and page 1 is forced at once.
     */
    private void setupAdapter() {
        adapter = new ClassManageStudentAdapter(getActivity(), null, students);
        if (isSearchMode()) {
            adapter.setEditable(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (!isSearchMode()) {
            addSearchBar();
        }
        setupLoadMore();
        recyclerView.setAdapter(adapter);

        if (!isSearchMode()) {
            updateTitle(group.getGroupStudentCount());
            List<String> actions = buildActionList();
            if (actions != null && !actions.isEmpty()) {
                rightButton.setVisibility(View.VISIBLE);
            }
            loadStudentPage(true);
        }
    }

    private void addSearchBar() {
        // Tapping the header opens the search screen instead of searching in place.
        View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.search_bar_normal_parent, null);
        // Inflated with no parent, the header has no layout params, so it is given full width and
        // wrap-content height.
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        adapter.addHeaderView(header);
    }

    private void setupLoadMore() {
        // The footer starts disabled; handleListResult and checkLoadMore enable it once rows
        // arrive.
        loadMoreView = new LoadMoreFooter(getActivity());

        loadMoreView.setOnLoadMoreListener(new LoadMoreFooter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Search mode repeats the current keywords, which loadStudentList treats as the
                // same search, so it asks for the next page.
                if (isSearchMode()) {
                    loadStudentList(searchKeywords);
                } else {
                    loadStudentPage(false);
                }
            }
        });
        loadMoreView.setLoadEnable(false);
        adapter.addFooterView(loadMoreView);

    }

    private void setupListeners() {
        leftButton.setOnClickListener(new ToolbarClickListener());
        rightButton.setOnClickListener(new ToolbarClickListener());

        adapter.setViewBindCallback(viewListener);
        adapter.setStudentActionListener(studentActionListener);

        // Each change of scroll state re-checks whether the footer should stay enabled.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
    }

    // Keeps the footer enabled only while the list is longer than the visible range
    private void checkLoadMore() {
        // This only acts while the footer shows everything loaded. In any other status the footer
        // is left as it is.
        if (loadMoreView.getStatus() == LoadMoreFooter.STATUS_COMPLETE) {
            // Relies on the LinearLayoutManager set in setupAdapter.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            int lastVisibleItem = linearLayoutManager
                    .findLastVisibleItemPosition();
            int firstVisibleItems = linearLayoutManager
                    .findFirstVisibleItemPosition();
            // The data count is compared with the distance between the first and last visible
            // positions. Example: with positions 0 to 9 visible the distance is 9, so 15 rows keep
            // the footer enabled and showing complete, while 5 rows disable it.
            if (adapter.getDataCount() > lastVisibleItem - firstVisibleItems) {
                loadMoreView.setLoadEnable(true);
                loadMoreView.showLoadComplete();
            } else {
                loadMoreView.setLoadEnable(false);
            }
        }
    }

    private boolean isSearchMode() {
        // Any EXTRA_FROM value other than FromType.SEARCH means group mode.
        return source == FromType.SEARCH;
    }

    /**
     * The search screen gets this fragment's arguments with searchMore 0 and search mode, so its
     * own instance keeps this group; a RESULT_OK from it reloads page 1 here.
     */
    private void openSearch() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putParcelable("group", group);
        bundle.putInt(EXTRA_SEARCH_MORE, 0);
        bundle.putInt(EXTRA_FROM, FromType.SEARCH);
        ClassManageSearchActivity.startForResult(getActivity(), bundle, REQUEST_SEARCH);
    }

    /**
     * Public, and its keywords arrive URL-encoded. The encoded text stays in searchKeywords for
     * comparison, while the decoded text goes into the search URL, with group id 0 when there is
     * no group. Example: the same text again after page 2 asks for page 3, while new text asks for
     * page 1.
     */
    public void loadStudentList(String keywords) {
        try {
            boolean newSearch = !StringUtil.isEqual(keywords, searchKeywords);
            searchKeywords = keywords;
            keywords = URLDecoder.decode(keywords, "utf-8");

            // Destroying first makes initLoader build a new loader with these args; if the old one
            // were still there, initLoader would reuse it with its earlier URL.
            getLoaderManager().destroyLoader(LOADER_STUDENT_LIST);

            Bundle args = new Bundle();
            int page = 1;
            // A keyword other than the current one (or a currentPage below 1) requests page 1 and
            // shows the spinner. The same keyword requests the page after currentPage.
            if (currentPage < 1 || newSearch) {
                progressView.setVisibility(View.VISIBLE);
                page = 1;
            } else {
                page = currentPage + 1;
            }
            args.putString("apiUrl", ApiUrls.getSearchStudentsUrl(course.id, clazz.id,
                    keywords, group == null ? 0 : group.getGroupId(),
                    page,
                    PAGE_SIZE, searchMore));
            getLoaderManager().initLoader(LOADER_STUDENT_LIST, args,
                    new StudentLoaderCallbacks());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * force restarts at page 1 and shows the spinner; otherwise the page after currentPage is
     * requested. The last URL argument is fixed at 0 here, where search mode passes searchMore.
     */
    private void loadStudentPage(boolean force) {
        getLoaderManager().destroyLoader(LOADER_STUDENT_PAGE);

        Bundle args = new Bundle();
        int page = 1;
        if (currentPage < 1 || force) {
            progressView.setVisibility(View.VISIBLE);
            page = 1;
        } else {
            page = currentPage + 1;
        }
        args.putString("apiUrl", ApiUrls.getGroupStudentsUrl(course.id, clazz.id,
                group == null ? 0 : group.getGroupId(), page, PAGE_SIZE, 0));
        getLoaderManager().initLoader(LOADER_STUDENT_PAGE, args,
                new StudentLoaderCallbacks());
    }

    @Subscribe
    public void updateStudentIntegral(StudentIntegralEvent studentUpdate) {
        // Sets the matching row's points to the event's absolute value, whereas applyIntegral adds
        // a delta. Only the first row with that uid changes. An empty payload, a finishing host,
        // no match, bad JSON or a non-numeric value leave the list as it is. Example:
        // {"uid":"u1","integral":"7"} sets u1 to 7.
        if (StringUtil.isEmpty(studentUpdate.data) || isFinishing()) {
            return;
        }
        try {
            JSONObject jsData = new JSONObject(studentUpdate.data);
            String uid = jsData.optString("uid");
            String integral = jsData.optString("integral");
            for (ClassManageStudent student : students) {
                if (StringUtil.isEqual(student.getUid(), uid)) {
                    student.setIntegral(Integer.parseInt(integral));
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateEmptyView() {
        // Picks one of three messages for an empty list: a search message, a tappable add-member
        // prompt when the class allows adding students, or a fixed string otherwise.
        if (students.isEmpty()) {
            if (isSearchMode()) {
                emptyView.setText("暂无搜索结果");
            } else if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1) {
                String content = "暂无组员，点击右上角+添加组员";
                String selected = "添加组员";
                // The link runs from the add-member phrase to the end of the prompt;
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                int index = content.indexOf(selected);
                SpannableString span = new SpannableString(content);
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        startAddMember();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099ff"));
                    }
                }, index, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyView.setMovementMethod(LinkMovementMethod.getInstance());
                emptyView.setText(span);
            } else {
                emptyView.setText(R.string.class_manager_class_group_no_member);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void applyIntegral(ClassManageStudent student, String integral) {
        // Adds the picked delta to the first row with the student's uid. Example: 5 points with a
        // pick of -3 leave 2. A value that is not a number leaves the row unchanged.
        if (student == null || StringUtil.isEmpty(integral)) {
            return;
        }
        try {
            for (ClassManageStudent item : students) {
                if (StringUtil.isEqual(item.getUid(), student.getUid())) {
                    item.setIntegral(Integer.parseInt(integral) + item.getIntegral());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showIntegralPicker(final ClassManageStudent student) {
        // Offers -10 to 10 and starts on the middle index, 10 of 21, which is 0. Only a non-empty
        // pick is sent as a points change.
        List<String> options = buildIntegralOptions();
        ListPickerDialog picker = new ListPickerDialog(getActivity());
        picker.setVisibleItemCount(3);
        picker.setItems(options);
        picker.setSelection(options.size() / 2);

        picker.setOnPickListener(new ListPickerDialog.OnPickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onPick(int i, String result) {
                if (StringUtil.isEmpty(result)) {
                    return;
                }
                requestIntegral(student, result);
            }
        });
        picker.showPicker();
    }

    private List<String> buildIntegralOptions() {
        // Builds 21 strings from -10 to 10 in order; the picker's middle selection lands on 0 only
        // because the range is symmetric.
        List<String> list = new ArrayList<>();
        for (int i = -10; i < 11; i++) {
            list.add("" + i);
        }
        return list;
    }

    private void requestIntegral(ClassManageStudent student, String integral) {
        getLoaderManager().destroyLoader(LOADER_INTEGRAL);
        Bundle args = new Bundle();
        // The current user's puid is sent as the teacher id. The callbacks carry the student and
        // the value so the row can be updated once the server agrees.
        String teacherId = LoginManager.getInstance(getActivity()).getCurrentUser().getPuid();
        args.putString("apiUrl", ApiUrls.getAddIntegralUrl(clazz.id, course.id, teacherId,
                student.getUid(), integral));
        progressView.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_INTEGRAL, args,
                new StudentLoaderCallbacks(student, integral));
    }

    /**
     * One instance per request. student is set only for points and delete requests, integral only
     * for points and entity only for delete, so the no-argument form serves list requests.
     */
    private class StudentLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private ClassManageStudent student;
        private String integral;
        private MultipartEntity entity;

        public StudentLoaderCallbacks() {
        }

        public StudentLoaderCallbacks(ClassManageStudent student, String integral) {
            this.student = student;
            this.integral = integral;
        }

        public StudentLoaderCallbacks(ClassManageStudent student, MultipartEntity entity) {
            this.student = student;
            this.entity = entity;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader dataLoader;
            // List requests are built from args alone; delete and points requests also pass
            // entity, which is null for points.
            if (id == LOADER_STUDENT_LIST || id == LOADER_STUDENT_PAGE) {
                dataLoader = new DataLoader(getActivity(), args);
            } else {
                dataLoader = new DataLoader(getActivity(), args, entity);
            }
            dataLoader.setOnCompleteListener(loadListener);
            return dataLoader;
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {

        }

        public void handleLoadResult(@NonNull Loader<Result> loader, Result result) {
            // The spinner is hidden for every result. The loader is destroyed right away so the
            // next request with this id starts fresh and a finished result is not delivered again.
            progressView.setVisibility(View.GONE);
            int id = loader.getId();
            getLoaderManager().destroyLoader(id);
            if (id == LOADER_STUDENT_LIST || id == LOADER_STUDENT_PAGE) {
                handleListResult(id, result);
            } else if (id == LOADER_DELETE) {
                handleDeleteResult(student, result);
            } else if (id == LOADER_INTEGRAL) {
                handleIntegralResult(result, student, integral);
            }
        }
    }

    /**
     * Row callbacks from the adapter. The group callbacks do nothing here, and the student ones
     * ignore a null student before opening the next step.
     */
    private ClassManageStudentAdapter.ClassManageStudentActionListener studentActionListener = new ClassManageStudentAdapter.ClassManageStudentActionListener() {

        @Override
        public void onGroupClick(ClassManageGroup clazzGroup) {

        }

        @Override
        public void onGroupEdit(ClassManageGroup clazzGroup) {

        }

        @Override
        public void onGroupDelete(ClassManageGroup clazzGroup) {

        }

        @Override
        public ClassManageInfo getClassInfo() {
            return classInfo;
        }

        @Override
        public void onStudentClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            openStudentUrl(student);
        }

        @Override
        public void onChangeGroup(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            chooseGroup(student);
        }

        @Override
        public void onDeleteStudent(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            confirmDelete(student);
        }

        @Override
        public void onAvatarClick(ClassManageStudent student) {
            String puid = student.getUid();
            openPersonInfo(puid);
        }

        @Override
        public void onEditIntegral(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            showIntegralPicker(student);
        }
    };

    private void openPersonInfo(String puid) {
        Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
        intent.putExtra("puid", puid);
        startActivity(intent);
    }

    private void openStudentUrl(ClassManageStudent student) {
        // The student's own url is only checked for emptiness; the page opened is built from the
        // class, course and uid.
        if (StringUtil.isEmpty(student.getUrl())) {
            return;
        }
        PageLauncher launcher = PageLauncher.getInstance();
        String url = ApiUrls.getStudentStudyUrl(clazz.id, course.id, student.getUid(), "t");
        launcher.open(getActivity(), "", 2, url);
    }

    private void openStudentCourse(ClassManageStudent student) {
        PageLauncher launcher = PageLauncher.getInstance();
        String url = ApiUrls.getStudentCourseUrl(clazz.id, student.getUid());
        launcher.open(getActivity(), "", 2, url);
    }

    private void confirmDelete(final ClassManageStudent student) {
        // Deletion starts only from the dialog's positive button; cancel just closes the dialog.
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage("删除学生后，学习记录也将一并清除不可恢复，确定删除吗?");
        dialog.setPositiveButton(getString(R.string.comment_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteStudent(student);
                    }
                }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    private void deleteStudent(ClassManageStudent student) {
        // Sent as a multipart body naming the course, the class and the student by personId; the
        // callbacks keep the student so handleDeleteResult can drop that row.
        try {
            getLoaderManager().destroyLoader(LOADER_DELETE);
            String url = ApiUrls.getDeleteStudentUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("personId", new StringBody(student.getPersonId(), Charset.forName("utf-8")));

            progressView.setVisibility(View.VISIBLE);
            getLoaderManager().initLoader(LOADER_DELETE, args,
                    new StudentLoaderCallbacks(student, entity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void chooseGroup(ClassManageStudent student) {
        // The choose-group screen returns the moved student's userId, which onActivityResult uses
        // to drop that row.
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("group", group);
        bundle.putString("userId", student.getUid());
        ClassManageChooseGroupActivity.startForResult(getActivity(), bundle, REQUEST_CHOOSE_GROUP);
    }

    private void showActionMenu() {
        // Shown as a popup anchored to the add button; the chosen label is matched back to its
        // action in onActionSelected.
        List<String> items = buildActionList();
        if (items == null || items.isEmpty()) {
            return;
        }

        final ListPopupMenu menu = new ListPopupMenu();
        menu.setup(getActivity(), items);
        menu.show(rightButton, Gravity.RIGHT | Gravity.TOP);
        menu.setOnItemSelectListener(new ListPopupMenu.OnItemSelectListener() {

            @Override
            public void onItemSelect(String action) {
                menu.dismiss();
                onActionSelected(action);
            }
        });
    }

    private List<String> buildActionList() {
        // Returns null without classInfo. Adding members needs the class's add-student flag at 1
        // and a group id other than 0, while batch editing needs only the flag. It reads group, so
        // it needs one whenever classInfo is set.
        if (classInfo == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        if (classInfo.getAddStudentBycouseSet() == 1
                && group.getGroupId() != 0) {
            list.add(getString(R.string.class_manager_add_member));
        }
        if (classInfo.getAddStudentBycouseSet() == 1) {
            list.add(getString(R.string.common_batch_edit));
        }
        return list;
    }

    private void onActionSelected(String action) {
        // Matches by displayed label, so these labels must equal the ones built in
        // buildActionList.
        if (StringUtil.isEqual(action, getString(R.string.class_manager_add_member))) {
            startAddMember();
        } else if (StringUtil.isEqual(action, getString(R.string.common_batch_edit))) {
            startBatchEdit();
        }
    }

    private void startBatchEdit() {
        // Takes the same arguments as startAddMember but with mode 2 and result code
        // REQUEST_BATCH_EDIT.
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("group", group);
        bundle.putInt("mode", 2);
        Intent intent = new Intent(getActivity(), ClassManageSelectStudentActivity.class);
        intent.putExtras(bundle);
        startFragmentForResult(intent, REQUEST_BATCH_EDIT);
    }

    private void startAddMember() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("group", group);
        bundle.putInt("mode", 1);
        Intent intent = new Intent(getActivity(), ClassManageSelectStudentActivity.class);
        intent.putExtras(bundle);
        startFragmentForResult(intent, REQUEST_ADD_MEMBER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackPressed() {
        // Finishes the host in every case and returns true; a result carrying isChanged is set
        // only after a successful change.
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("isChanged", changed);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Add member, search and batch edit with RESULT_OK reload page 1, while a group move
        // removes the row locally by uid.
        if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                loadStudentPage(true);
                changed = true;
            }
        } else if (requestCode == REQUEST_CHOOSE_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String uid = data
                        .getStringExtra("userId");
                if (!StringUtil.isEmpty(uid)) {
                    changed = true;
                    removeStudentByUid(uid);
                    if (!isSearchMode()) {
                        updateTitle(students.size());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                changed = true;
                loadStudentPage(true);
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                changed = true;
                loadStudentPage(true);
            }
        }
    }

    private void removeStudentByUid(String uid) {
        // Works like removeStudent but matches on uid, the id the choose-group screen returns;
        // only the first match is removed, and the group count drops by one.
        for (int i = 0; i < students.size(); i++) {
            if (StringUtil.isEqual(students.get(i).getUid(), uid)) {
                students.remove(i);
                if (group != null) {
                    group.setGroupStudentCount(group.getGroupStudentCount() - 1);
                }
                break;
            }
        }
    }

    /**
     * Values for EXTRA_FROM.
     */
    static class FromType {
        public static final int SEARCH = 1;
    }

}
