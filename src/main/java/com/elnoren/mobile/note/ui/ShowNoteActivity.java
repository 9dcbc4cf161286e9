/*
 * Displays one note from the local store. The notebookName extra goes into the header, then the
 * note is looked up by the noteId extra and its title and content are shown.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;

/**
 * Shows a stored note: extras noteId (its cid), notebookCid, notebookName.
 */
public class ShowNoteActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_note);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("notebookName"));
        Note note = NoteDao.getInstance(this).getByCid(getIntent().getStringExtra("noteId"));
        // An unknown cid returns null, which leaves the title and content views as the layout
        // defines them.
        if (note != null) {
            ((TextView) findViewById(R.id.note_title)).setText(note.getTitle());
            ((TextView) findViewById(R.id.note_content)).setText(note.getContent());
        }
    }
}
