/*
 * Adapts a caller-owned list of students to a RecyclerView, with caller-supplied header views
 * before the rows and footer views after them. getItemViewType gives each header and footer a view
 * type of its own, and onCreateViewHolder turns that type back into the stored view, while student
 * rows share one inflated layout. Row controls report through ClassManageStudentActionListener,
 * which also supplies the class settings that decide whether delete shows. Because the list
 * belongs to the caller, the caller must notify this adapter after changing it.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.callback.ViewBindCallback;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a class's students, over the caller's own list, between header and footer views. Each
 * bound view, header and footer too, is handed to the ViewBindCallback.
 */
public class ClassManageStudentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getClassInfo is asked on every student bind, so a changed answer shows on the next rebind.
     */
    public interface ClassManageStudentActionListener {
        void onGroupClick(ClassManageGroup clazzGroup);

        void onGroupEdit(ClassManageGroup clazzGroup);

        void onGroupDelete(ClassManageGroup clazzGroup);

        ClassManageInfo getClassInfo();

        void onStudentClick(ClassManageStudent student);

        void onChangeGroup(ClassManageStudent student);

        void onDeleteStudent(ClassManageStudent student);

        void onAvatarClick(ClassManageStudent student);

        void onEditIntegral(ClassManageStudent student);
    }

    private static final int TYPE_STUDENT = 0;
    /**
     * A header at position p gets 1000 + p and footer k gets 2000 + k. Each such view therefore
     * has a type of its own, and RecyclerView never rebinds one header's holder to another view;
     * this holds for up to 1000 headers.
     */
    private static final int TYPE_HEADER = 1000;
    private static final int TYPE_FOOTER = 2000;

    private Context context;
    /**
     * The caller's list itself, read on every count and bind.
     */
    private List<ClassManageStudent> students;
    private List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();
    private boolean editable = true;
    private ViewBindCallback viewBindCallback;
    private ClassManageStudentActionListener studentActionListener;

    /**
     * groups: the group rows of a class screen; this list screen passes none and none are drawn.
     */
    public ClassManageStudentAdapter(Context context, List<ClassManageGroup> groups,
            List<ClassManageStudent> students) {
        this.context = context;
        this.students = students;
    }

    /**
     * Not editable (search results): the change-group action is hidden. Delete shows whenever the
     * class lets the teacher manage its students.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    public void addFooterView(View view) {
        footers.add(view);
    }

    public void setViewBindCallback(ViewBindCallback viewBindCallback) {
        this.viewBindCallback = viewBindCallback;
    }

    public void setStudentActionListener(ClassManageStudentActionListener listener) {
        this.studentActionListener = listener;
    }

    /** The number of student rows, headers and footers left out. */
    public int getDataCount() {
        return students.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + students.size() + footers.size();
    }

    /**
     * Example with 2 headers, 3 students and 1 footer: positions 0 and 1 give 1000 and 1001,
     * positions 2 to 4 give 0, and position 5 becomes 5 - 2 = 3, then 2000 + 3 - 3 = 2000.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        position -= headers.size();
        if (position < students.size()) {
            return TYPE_STUDENT;
        }
        return TYPE_FOOTER + position - students.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Footers are tested first because their types, 2000 and up, would also pass the header
        // test.
        if (viewType >= TYPE_FOOTER) {
            return new ViewHolder(footers.get(viewType - TYPE_FOOTER));
        } else if (viewType >= TYPE_HEADER) {
            return new ViewHolder(headers.get(viewType - TYPE_HEADER));
        }
        return new StudentHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_class_manage_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StudentHolder) {
            // Student positions are shifted back by the header count to index the list.
            bindStudent((StudentHolder) holder, students.get(position - headers.size()));
        }
        // The callback sees every bound view, headers and footers included, after any student
        // binding.
        if (viewBindCallback != null) {
            viewBindCallback.onViewBind(holder.itemView);
        }
    }

    private void bindStudent(StudentHolder holder, final ClassManageStudent student) {
        holder.tvName.setText(student.getName());
        holder.tvIntegral.setText(student.getIntegral() + "分");
        holder.tvChangeGroup.setVisibility(editable ? View.VISIBLE : View.GONE);
        // Without a listener there is no class info, so delete stays hidden.
        ClassManageInfo info = studentActionListener == null ? null
                : studentActionListener.getClassInfo();
        holder.tvDelete.setVisibility(info != null && info.getAddStudentBycouseSet() == 1
                ? View.VISIBLE : View.GONE);
        // One listener serves the row and its four controls and tells them apart by view id. A
        // click on the row itself matches no control id and counts as a student click. The
        // listener captures this bind's student, so a recycled holder gets a fresh listener on
        // each bind.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studentActionListener == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.ivAvatar) {
                    studentActionListener.onAvatarClick(student);
                } else if (id == R.id.tvIntegral) {
                    studentActionListener.onEditIntegral(student);
                } else if (id == R.id.tvChangeGroup) {
                    studentActionListener.onChangeGroup(student);
                } else if (id == R.id.tvDelete) {
                    studentActionListener.onDeleteStudent(student);
                } else {
                    studentActionListener.onStudentClick(student);
                }
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.ivAvatar.setOnClickListener(listener);
        holder.tvIntegral.setOnClickListener(listener);
        holder.tvChangeGroup.setOnClickListener(listener);
        holder.tvDelete.setOnClickListener(listener);
    }

    /**
     * Plain holder for header and footer views, which arrive already built.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class StudentHolder extends RecyclerView.ViewHolder {
        View ivAvatar;
        TextView tvName;
        TextView tvIntegral;
        View tvChangeGroup;
        View tvDelete;

        StudentHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvName = itemView.findViewById(R.id.tvName);
            tvIntegral = itemView.findViewById(R.id.tvIntegral);
            tvChangeGroup = itemView.findViewById(R.id.tvChangeGroup);
            tvDelete = itemView.findViewById(R.id.tvDelete);
        }
    }
}
