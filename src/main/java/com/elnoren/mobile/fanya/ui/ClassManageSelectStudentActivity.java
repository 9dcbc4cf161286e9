/*
 * Loads a class's students into a multiple-choice list, then posts the checked ones back to the
 * server. onCreate reads the extras and starts the list loader. A tap on OK runs submit, which
 * turns the checked rows into a comma-separated id list and starts the submit loader. Both
 * requests go through load, are parsed in the background by parser, and land in handleResult,
 * which either fills the list or finishes with RESULT_OK. The students list and the adapter rows
 * share indexes, which is how checked positions become person ids.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.fanya.ClassManageResultParser;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks students of a class group. "mode" 1 (add members): the class's students outside the
 * group, those picked are added to it. Mode 2 (batch edit): the group's students, those picked
 * are deleted from the class. RESULT_OK once the server accepts.
 */
public class ClassManageSelectStudentActivity extends AppBaseActivity {

    /**
     * Any other mode value takes the batch-edit path that deletes students from the class,
     * including the 0 that a missing extra gives.
     */
    private static final int MODE_ADD = 1;
    /**
     * Loader ids: parser and handleResult tell the list fetch from the submit by them, and
     * distinct ids keep a submit from replacing the list loader.
     */
    private static final int LOADER_STUDENTS = 1;
    private static final int LOADER_SUBMIT = 2;
    /** A class's students fit on one page of this size. */
    private static final int PAGE_SIZE = 1000;

    private Clazz clazz;
    private Course course;
    private ClassManageGroup group;
    private int mode;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's rows, so row i of the ListView is students.get(i);
     * submit depends on that pairing.
     */
    private List<ClassManageStudent> students = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_pick);
        Bundle extras = getIntent().getExtras();
        clazz = extras.getParcelable("class");
        course = extras.getParcelable("course");
        group = extras.getParcelable("group");
        mode = extras.getInt("mode");
        ((TextView) findViewById(R.id.tvTitle)).setText(mode == MODE_ADD
                ? R.string.class_manager_add_member : R.string.common_batch_edit);
        listView = findViewById(R.id.lvItems);
        // Multiple choice makes the ListView track checked rows itself, and submit reads them back
        // as positions.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Adding lists the whole class (a search for every name) less this group's students.
        load(LOADER_STUDENTS, mode == MODE_ADD
                ? ApiUrls.getSearchStudentsUrl(course.id, clazz.id, "", 0, 1, PAGE_SIZE, 1)
                : ApiUrls.getGroupStudentsUrl(course.id, clazz.id, group.getGroupId(), 1,
                        PAGE_SIZE, 0), null);
    }

    private void submit() {
        StringBuilder ids = new StringBuilder();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < students.size(); i++) {
            // Positions never touched read as false from the SparseBooleanArray.
            if (checked.get(i)) {
                // Example: rows 0 and 2 checked with person ids 11 and 13 give "11,13"; the first
                // id gets no comma because the builder is still empty.
                ids.append(ids.length() == 0 ? "" : ",").append(students.get(i).getPersonId());
            }
        }
        // When nothing is checked, no request is made and the screen stays open.
        if (ids.length() == 0) {
            return;
        }
        if (mode == MODE_ADD) {
            load(LOADER_SUBMIT, ApiUrls.getAddGroupMembersUrl(course.id, clazz.id,
                    group.getGroupId(), ids.toString()), null);
        } else {
            // Delete posts its fields as a multipart form of UTF-8 text parts, while add puts the
            // ids in the URL and sends no body.
            MultipartEntity entity = new MultipartEntity();
            ContentType text = ContentType.create("text/plain", Consts.UTF_8);
            entity.addPart("courseId", new StringBody(course.id, text));
            entity.addPart("classId", new StringBody(clazz.id, text));
            entity.addPart("personId", new StringBody(ids.toString(), text));
            load(LOADER_SUBMIT, ApiUrls.getDeleteStudentUrl(), entity);
        }
    }

    /**
     * restartLoader drops any earlier loader with the same id, so a second OK tap starts a new
     * request rather than reusing the first one's result. entity is null for requests without a
     * body.
     */
    private void load(int id, String url, final MultipartEntity entity) {
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getSupportLoaderManager().restartLoader(id, args, new LoaderManager.LoaderCallbacks<Result>() {

            @NonNull
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                DataLoader loader = new DataLoader(ClassManageSelectStudentActivity.this, args,
                        entity);
                loader.setOnCompleteListener(parser);
                return loader;
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
                handleResult(loader.getId(), result);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Result> loader) {
            }
        });
    }

    /**
     * Runs on the loader's background thread before onLoadFinished and turns the raw response into
     * the data handleResult reads. The fetch gets a student list and a submit gets a status; add
     * answers go through DataParser and delete answers through ClassManageResultParser.
     */
    private DataLoader.OnCompleteListener parser = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            if (loaderId == LOADER_STUDENTS) {
                DataParser.parseList(context, result, ClassManageStudent.class);
            } else if (mode == MODE_ADD) {
                DataParser.parseResultStatus(context, result);
            } else {
                ClassManageResultParser.getInstance().parseResult(result);
            }
        }
    };

    private void handleResult(int id, Result result) {
        // Destroyed first so the finished loader and its result are not kept to be delivered
        // again.
        getSupportLoaderManager().destroyLoader(id);
        // Status 1 is success; anything else shows the server's message and leaves the screen as
        // it is.
        if (result.getStatus() != 1) {
            ToastUtil.showToast(this, result.getMessage());
        } else if (id == LOADER_STUDENTS) {
            // Both are cleared together so a reload replaces the rows instead of appending, and
            // the index pairing holds.
            students.clear();
            adapter.clear();
            for (ClassManageStudent student : ((ListData<ClassManageStudent>) result.getData())
                    .getList()) {
                // In add mode, students already in this group are left out: with group 5, a
                // student of group 5 is skipped and one of group 3 is listed. Batch edit keeps
                // everyone.
                if (mode != MODE_ADD || student.getGroupId() != group.getGroupId()) {
                    students.add(student);
                    adapter.add(student.getName());
                }
            }
        } else {
            // Only a successful submit ends the screen, returning RESULT_OK to the caller.
            setResult(RESULT_OK);
            finish();
        }
    }
}
