/*
 * Runs two loaders through one set of callbacks. LOADER_GROUPS fetches the class's groups and
 * fills the list; LOADER_MOVE, started by a tap on a group, asks the server to move the student.
 * The extras come from the launcher's bundle, and "class" and "course" must be present because
 * their ids build every URL. Parsing runs in the background through the parser listener.
 * onLoadFinished then handles the result on the main thread and destroys the finished loader.
 * groups and the adapter hold the same items in the same order, and the click handler depends on
 * that when it maps a position to a group.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the class's groups; picking another group than the student's own moves the student
 * "userId" there on the server and returns RESULT_OK with "userId".
 */
public class ClassManageChooseGroupActivity extends AppBaseActivity {

    /**
     * These ids are also how the shared parser and callbacks tell the two requests apart.
     */
    private static final int LOADER_GROUPS = 1;
    private static final int LOADER_MOVE = 2;

    private Clazz clazz;
    private Course course;
    /**
     * The student's current group; when it is null, every pick sends a move request.
     */
    private ClassManageGroup group;
    private String userId;
    private List<ClassManageGroup> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void startForResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, ClassManageChooseGroupActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_pick);
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, and this line would then throw.
        clazz = extras.getParcelable("class");
        course = extras.getParcelable("course");
        group = extras.getParcelable("group");
        userId = extras.getString("userId");
        ((TextView) findViewById(R.id.tvTitle)).setText("选择分组");
        // Hidden, because a tap on a row is the whole choice.
        findViewById(R.id.btnOk).setVisibility(View.GONE);
        ListView listView = findViewById(R.id.lvItems);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassManageGroup picked = groups.get(position);
                // Picking the current group closes without a request and without setting a result,
                // so the caller gets RESULT_CANCELED.
                if (group != null && picked.getGroupId() == group.getGroupId()) {
                    finish();
                } else {
                    load(LOADER_MOVE, ApiUrls.getMoveStudentUrl(course.id, clazz.id,
                            picked.getGroupId(), userId));
                }
            }
        });
        load(LOADER_GROUPS, ApiUrls.getClassGroupsUrl(course.id, clazz.id));
    }

    private void load(int id, String url) {
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // restartLoader replaces any loader already running under this id, so a second tap
        // supersedes the first move request.
        getSupportLoaderManager().restartLoader(id, args, callbacks);
    }

    private DataLoader.OnCompleteListener parser = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            if (loaderId == LOADER_GROUPS) {
                // Puts a ListData of ClassManageGroup into the Result; onLoadFinished casts to
                // that type.
                DataParser.parseList(context, result, ClassManageGroup.class);
            } else {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    private LoaderManager.LoaderCallbacks<Result> callbacks = new LoaderManager.LoaderCallbacks<Result>() {

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader = new DataLoader(ClassManageChooseGroupActivity.this, args);
            loader.setOnCompleteListener(parser);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroyed before the result is handled, so the loader manager does not deliver this
            // result again.
            getSupportLoaderManager().destroyLoader(id);
            // Any status other than 1 only shows the server's message; the list and the activity
            // result stay as they were, and the screen stays open.
            if (result.getStatus() != 1) {
                ToastUtil.showToast(ClassManageChooseGroupActivity.this, result.getMessage());
            } else if (id == LOADER_GROUPS) {
                groups.clear();
                // The cast holds only because the parser used parseList for this loader id.
                groups.addAll(((ListData<ClassManageGroup>) result.getData()).getList());
                adapter.clear();
                for (ClassManageGroup item : groups) {
                    // E.g. a group "A" with 3 students appears as "A(3人)".
                    adapter.add(item.getGroupName() + "(" + item.getGroupStudentCount() + "人)");
                }
            } else {
                // Only the userId goes back to the caller, not the chosen group.
                Intent data = new Intent();
                data.putExtra("userId", userId);
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
        }
    };
}
