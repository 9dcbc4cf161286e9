/*
 * Shows one schedule for editing or creates a new one, chosen by the intent extra "typeFrom". Mode
 * 0 loads the stored schedule by "scheduleID" from ScheduleDao and binds it. Mode 1 creates one
 * prefilled from the attachment JSON in "attContent", and mode -1 starts blank. The schedule field
 * collects changes from the remind-time, label and priority dialog callbacks, and saveSchedule
 * copies in the text fields before handing it to ScheduleWriter. initViews must run before
 * anything else here because every other method uses the view fields it fills.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.AttachmentItem;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 备忘录添加、修改
 */

public class ScheduleDetailActivity extends AppBaseActivity implements
		View.OnClickListener, RemindTimeDialog.RemindTimeListener,
		LabelDialog.LabelSelectListener, PriorityDialog.PrioritySelectListener {

	/**
	 * Defaults to 0 when the extra is absent. It is only used to load and reload the stored copy
	 * in mode 0.
	 */
	public int scheduleId=0;
	/**
	 * 0 edits an existing schedule, 1 creates from an attachment, and -1 creates a blank schedule.
	 * Any other value binds nothing in onCreate and is never stored by saveSchedule.
	 */
	public int fromType=0;
	
	public EditText titleEdit;
	public EditText contentEdit;
	public TextView titleView;
	public TextView remindTimeView;
	public TextView labelView;
	public Button leftButton;
	public Button rightButton;
	public ImageView labelIcon;
	public ImageView priorityIcon;
	public ImageView oneKeyTypeIcon;
	public RelativeLayout msgFromLayout;
	public RelativeLayout labelLayout;
	public RelativeLayout remindTimeLayout;
	public RelativeLayout remarkLayout; 
	
	/**
	 * Stays a fresh object in the create modes. In mode 0 onCreate replaces it with the loaded
	 * copy, and it is not reassigned after that.
	 */
	public ScheduleInfo schedule = new ScheduleInfo();
	public LabelDialog labelDialog;
	public PriorityDialog priorityDialog;
	/**
	 * The remind-time and priority dialogs are built on first tap and then reused. The label
	 * dialog is rebuilt on every tap.
	 */
	public RemindTimeDialog remindDialog;
	
	public AttachmentViewLayout attachmentLayout;
	public TextView msgFromView; 
	/**
	 * Holds at most the one attachment parsed from attContent, shown by updateAttachments.
	 */
	public List<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * Raw attachment JSON that saveSchedule stores with the schedule. It is cleared to "" when the
	 * user removes the attachment.
	 */
	public String attContent; 
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_oa_schedule_detail);
		scheduleId = getIntent().getIntExtra("scheduleID", 0);
		fromType = getIntent().getIntExtra("typeFrom", 0);
		attContent = getIntent().getStringExtra("attContent");  
		initViews();
		// Views are already looked up at this point, so the binding below can write into them.
		if(fromType==0){
			schedule = ScheduleDao.getInstance(this).getSchedule(scheduleId);  
			bindSchedule();
		}else if(fromType==1){
			labelView.setVisibility(View.GONE);
			if(!StringUtil.isEmpty(attContent)){
				/** 
				 * 如果附件不为空
				 */
				oneKeyTypeIcon.setVisibility(View.VISIBLE);	
				msgFromLayout.setVisibility(View.GONE); 
				Attachment att = Attachment.getAttachmentFromJson(attContent);  
				// Only types 8, 42 and 2 are handled, each reading its own accessor. Any other
				// type leaves the title empty while the type icon stays visible.
				if(att.getAttachmentType()==8){
					String title ="";
					String msgfromTip = ""; 
						// All three source-type branches build the same text: the creator name,
						// with the title appended when it is non-empty. Only the icon differs,
						// chosen by source type 1000, 4000 or anything else.
						title = att.getAtt_notice().getTitle();
						if(att.getAtt_notice().getSourceType() == 1000 ){
							msgfromTip ="" + att.getAtt_notice().getCreaterName() + ""; 
							if(!StringUtil.isEmpty(title)){
								msgfromTip = msgfromTip + title;
							}
							oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_zhannei); 
						}else if(att.getAtt_notice().getSourceType() == 4000 ){
							msgfromTip ="" + att.getAtt_notice().getCreaterName() + "";
							if(!StringUtil.isEmpty(title)){
								msgfromTip = msgfromTip + title; 
							}
							oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_shenpi); 
						}else{
							msgfromTip ="" + att.getAtt_notice().getCreaterName() + "";
							if(!StringUtil.isEmpty(title)){
								msgfromTip = msgfromTip + title;
							}
							oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_notice); 
						}
					titleEdit.setText(msgfromTip); 
					contentEdit.requestFocus();
					msgFromView.setText("" + att.getAtt_notice().getCreaterName());  
					attachments.add(att);
					updateAttachments();
				} else if(att.getAttachmentType()==42){
					String msgfromTip = ""; 
					// Type 42 prefills the title and source text but is never added to
					// attachments, so no attachment view appears for it.
					if(StringUtil.isEmpty(att.getAtt_chat_message().getMessageContent())){
						msgfromTip = "" +att.getAtt_chat_message().getConversationName() + "";
					}else{
						msgfromTip = "" +att.getAtt_chat_message().getConversationName() + "" +
						att.getAtt_chat_message().getMessageContent();
					} 
					titleEdit.setText(msgfromTip);   
					oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_xiaoxi);
					contentEdit.requestFocus();
					msgFromView.setText("" + att.getAtt_chat_message().getConversationName());
				}else if(att.getAttachmentType()== 2){
					String msgfromTip = "";
					if(StringUtil.isEmpty(att.getAtt_note().getTitle())){
						msgfromTip = "" +att.getAtt_note().getCreatorName() + "";
					}else{
						msgfromTip = "" +att.getAtt_note().getCreatorName() + "" +
						att.getAtt_note().getTitle();
					}  
					titleEdit.setText(msgfromTip);   
					oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_note);
					contentEdit.requestFocus(); 
					attachments.add(att);
					updateAttachments();
				}
				// The keyboard is toggled after every attachment type, including unhandled ones.
				showSoftInput(contentEdit); 
			}else{
				msgFromLayout.setVisibility(View.GONE); 
				oneKeyTypeIcon.setVisibility(View.GONE); 
			}
			
		}else if(fromType==-1){
			// Mode -1 focuses the title, yet the same delayed keyboard toggle as the other modes
			// is used.
			titleEdit.requestFocus();
			showSoftInput(contentEdit); 
		}
	}

	
	
	public void initViews() {
		titleEdit = findViewById(R.id.schedule_detail_title);
		contentEdit = findViewById(R.id.schedule_detail_content);
		titleView = findViewById(R.id.tvTitle);
		leftButton = findViewById(R.id.btnLeft);
		rightButton = findViewById(R.id.btnRight);
		remindTimeLayout = findViewById(R.id.schedule_detail_set_remindtime);
		remindTimeView = findViewById(R.id.schedule_detail_remind_time);
		
		labelView = findViewById(R.id.schedule_detail_label);
		priorityIcon = findViewById(R.id.schedule_detail_priority); 
		attachmentLayout = findViewById(R.id.schedule_add_attachment);
		labelLayout = findViewById(R.id.schedule_detail_label_set); 
		
		msgFromView = findViewById(R.id.msg_from_tip); 
		msgFromLayout = findViewById(R.id.msg_from_info); 
		labelIcon = findViewById(R.id.detail_label_icon);
		oneKeyTypeIcon = findViewById(R.id.schedule_detail_onekey_type);
		remarkLayout = findViewById(R.id.beizhu_zone);
		
		titleView.setText(R.string.schedule_detail_title);
		rightButton.setText(R.string.schedule_done_text);
		rightButton.setTextColor(Color.parseColor("#0099ff"));
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		remindTimeLayout.setOnClickListener(this);
		labelLayout.setOnClickListener(this);
		priorityIcon.setOnClickListener(this); 
		remarkLayout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				contentEdit.setFocusable(true);     
				contentEdit.setFocusableInTouchMode(true);
				contentEdit.requestFocus();
				showSoftInput(contentEdit); 
			}
		});
	}

	public void bindSchedule() {
		titleEdit.setText(schedule.getTitle());
		// Moves the cursor to the end of the loaded title.
		titleEdit.setSelection(schedule.getTitle().length()); 
		contentEdit.setText(schedule.getContent());
		// A happentime of 0 means no time is set and shows the "unset" string instead of a
		// formatted date.
		remindTimeView
				.setText(schedule.getHappentime() == 0 ? getResources()
						.getString(R.string.schedule_unset) : TimeFormatter.formatDateTime(
						ScheduleDetailActivity.this, schedule.getHappentime()));
		// Maps 2 to high and 1 to mid. Any other stored value shows as no priority.
		if (schedule.getPriority() == 2)
			priorityIcon.setImageResource(R.drawable.schedule_priority_high);
		else if (schedule.getPriority() == 1)
			priorityIcon.setImageResource(R.drawable.schedule_priority_mid);
		else
			priorityIcon.setImageResource(R.drawable.schedule_priority_no); 
		
		// Label id 0 means no label. It hides the label text and shows the unchecked icon.
		if (schedule.getLableId() != 0) { 
			labelView.setVisibility(View.VISIBLE);
			labelView.setText(schedule.getLable());
			labelIcon.setImageResource(R.drawable.schedule_lab_icon_checked);
		} else {
			labelIcon.setImageResource(R.drawable.schedule_lab_icon_normal);
			labelView.setVisibility(View.GONE);  
		}   
		// Re-reads the stored attachment JSON, so saving writes it back unchanged unless the user
		// removes the attachment.
		attContent = schedule.getAttContent();
		if(!StringUtil.isEmpty(attContent)){
			/** 
			 * 初始化“来源于”
			 */ 
			msgFromLayout.setVisibility(View.GONE); 
			oneKeyTypeIcon.setVisibility(View.VISIBLE);	
			// Unlike mode 1, the title is not rebuilt from the attachment. Only the type icon,
			// source text and attachment list are restored, and type 42 again adds no attachment.
			Attachment att = Attachment.getAttachmentFromJson(attContent);
			if(att.getAttachmentType()==8){
				String title = att.getAtt_notice().getTitle();
				if(att.getAtt_notice().getSourceType() == 1000 ){
					oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_zhannei); 
				}else if(att.getAtt_notice().getSourceType() == 4000 ){
					oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_shenpi); 
				}else{
					oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_notice); 
				}
				msgFromView.setText(StringUtil.isEmpty(att.getAtt_notice().getCreaterName())?"":  ""+att.getAtt_notice().getCreaterName());
				attachments.add(att);
				updateAttachments(); 
			}else if(att.getAttachmentType()==42){
				oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_xiaoxi);
				msgFromView.setText(StringUtil.isEmpty(att.getAtt_chat_message().getConversationName())?"": ""+att.getAtt_chat_message().getConversationName());
			}else if(att.getAttachmentType()== 2){
				oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_note);
				attachments.add(att);
				updateAttachments(); 
				msgFromView.setText(StringUtil.isEmpty(att.getAtt_note().getCreatorName())?"":  ""+att.getAtt_note().getCreatorName());
			}
		}else{
			msgFromLayout.setVisibility(View.GONE); 
			oneKeyTypeIcon.setVisibility(View.GONE); 
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			onBackPressed();
			break;

		case R.id.btnRight:
			saveSchedule();
			break;
		case R.id.schedule_detail_set_remindtime:
			// Reusing the dialog keeps whatever state it held from the previous opening.
			if(null!=remindDialog){
				remindDialog.show();
			}else{
				remindDialog = new RemindTimeDialog(this, schedule);
				remindDialog.setListener(this);
				remindDialog.show();
			}
			break;
		case R.id.schedule_detail_label_set:
			// A new dialog is built each time and preselects the schedule's current label id.
			labelDialog = new LabelDialog(this);
			labelDialog.setSelectedLabelId(schedule.getLableId());
			labelDialog.setListener(this);
			labelDialog.show(); 
			break;
		case R.id.schedule_detail_priority:
			if(null!=priorityDialog){
				priorityDialog.show();
			}else{
				priorityDialog = new PriorityDialog(this);
				priorityDialog.setListener(this);
				priorityDialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRemindTimeSet(long time, boolean state, long remindTime) {
		// A time of 0 keeps the previous happentime and text. The remind time and state are always
		// overwritten, with true stored as 1 and false as 0.
		if (time != 0) {
			schedule.setHappentime(time);
			remindTimeView.setText(TimeFormatter.formatDateTime(this, time));
		}
		schedule.setRemindTime(remindTime);
		schedule.setRemindState(state?1:0);
	}

	@Override
	public void onPrioritySelected(int result) {
		schedule.setPriority(result);
		// 0 shows no priority and 1 shows mid. Every other value shows high, which differs from
		// bindSchedule, where only 2 maps to high.
		priorityIcon
				.setImageResource(result == 0 ? R.drawable.schedule_priority_no
						: (result == 1 ? R.drawable.schedule_priority_mid
								: R.drawable.schedule_priority_high));
	}

	@Override
	public void onLabelSelected(int result, String label) {
		schedule.setLableId(result);
		schedule.setLable(label);
		// A result of 0 clears the label visually, but the passed label string is still stored and
		// set as text.
		labelView.setVisibility(result == 0 ? View.GONE : View.VISIBLE);
		labelView.setText(label);
		labelIcon.setImageResource(result == 0 ? R.drawable.schedule_lab_icon_normal
				: R.drawable.schedule_lab_icon_checked);
	}

	public void saveSchedule() { 
		// The title is checked after trimming, so "   " trims to "", shows the toast and keeps the
		// screen open without saving.
		if(StringUtil.isEmpty(titleEdit.getText().toString().trim())){
			ToastUtil.show(this,
					getResources().getString(R.string.schedule_title_empty_tip));
		}else{
			schedule.setTitle(titleEdit.getText().toString().trim());
			schedule.setContent(contentEdit.getText().toString().trim());
			schedule.setAttContent(attContent);
			
			// Mode 0 updates the stored row, while modes 1 and -1 insert a new one. Only inserts
			// show the success toast.
			if(fromType == 0){
				ScheduleWriter.getInstance(this).updateSchedule(schedule);  
			}else if(fromType == 1){
				ScheduleWriter.getInstance(this).addSchedule(schedule);	
				ToastUtil.show(this, getResources().getString(R.string.schedule_add_success));
			}else if(fromType == -1){
				// Mode -1 replaces the trimmed values set above with the raw text. A title of "  a
				// " is therefore saved as "  a ", not "a".
				schedule.setTitle(titleEdit.getText().toString());
				schedule.setContent(contentEdit.getText().toString());
				schedule.setAttContent(attContent);
				ScheduleWriter.getInstance(this).addSchedule(schedule);
				ToastUtil.show(this, getResources().getString(R.string.schedule_add_success));
			}
			
			
			// The screen closes after any non-empty title, even when fromType matched no branch
			// and nothing was written.
			finish();
		}
	}

	@Override
	public void onBackPressed() { 
	if(fromType == 0){
			// The trimmed text is copied into schedule before comparing. This mutates the
			// in-memory schedule even if the user then chooses to stay.
			schedule.setTitle(titleEdit.getText().toString().trim());
			schedule.setContent(contentEdit.getText().toString().trim());
			// The comparison uses a freshly loaded stored copy, so changes made through the
			// dialogs also count as edits as far as toString reflects them.
			ScheduleInfo scheduleDb = ScheduleDao.getInstance(this).getSchedule(scheduleId);
			if (isSameSchedule(scheduleDb, schedule)) {
				finish();
			} else {
				ConfirmDialog confirmDialog = new ConfirmDialog(this);
				confirmDialog.setMessage(R.string.schedule_cancle_dialog_tip);
				// Not cancelable, so only the two buttons can close the prompt. Back or an outside
				// tap does nothing.
				confirmDialog.setCancelable(false);
				confirmDialog.setNegativeButton(R.string.schedule_cancle_text, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				// Confirm closes the screen without saving. Cancel only dismisses the prompt and
				// keeps the edits on screen.
				confirmDialog.setPositiveButton(R.string.schedule_text_confirm,
								new DialogInterface.OnClickListener() { 
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
										dialog.dismiss();
									}
								}).show();	
			}	
		}else{ 
			// The create modes always ask before leaving, even when nothing was typed.
			ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setMessage(R.string.schedule_cancle_dialog_tip);
			confirmDialog.setCancelable(false);
			confirmDialog.setNegativeButton(R.string.schedule_cancle_text, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			confirmDialog.setPositiveButton(R.string.schedule_text_confirm,
							new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									dialog.dismiss();
								}
							}).show();		
		} 
	}
	
	
	private void updateAttachments() {
		// An empty list hides the layout and returns before any listeners are attached.
		if (attachments.isEmpty()) {
			attachmentLayout.setVisibility(View.GONE);
			return;
		}
		attachmentLayout.setShowTailView(false);
		// Edit mode lets the user remove the item. The removal listener below also clears
		// attContent, so a later save drops the attachment JSON.
		attachmentLayout.setEditMode(true);
		attachmentLayout.setAttachmentList(attachments);
		attachmentLayout.setVisibility(View.VISIBLE);

		attachmentLayout
				.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
					@Override
					public void onItemRemoved(Attachment attachment) {
						attContent = "";
						attachments.remove(attachment);
					}
				});
		attachmentLayout
				.setOnItemClickListener(new AttachmentViewLayout.OnItemClickListener() {
					@Override
					public void onItemClick(boolean empty, AttachmentItem item) {
						Attachment attachment = item.getAttachment();
						// Type 8 is opened through AttachmentHelper. Type 2 opens ShowNoteActivity
						// only when its note data is present. Other types do nothing on tap.
						switch (attachment.getAttachmentType()) {
						case 8:
							AttachmentHelper.openNoticeAttachment(ScheduleDetailActivity.this,
									attachment);
							break;
						case 2:
							AttNote attNote = attachment.getAtt_note();
							if (attNote != null) {
								Intent intent = new Intent
								(ScheduleDetailActivity.this,
										ShowNoteActivity.class);
								// Marks the schedule screen as the source and passes the notebook
								// id, notebook name and note id that identify the note to show.
								intent.putExtra(CommonConstants.EXTRA_SOURCE,
										CommonConstants.SOURCE_SCHEDULE);
								intent.putExtra("notebookCid",
										attNote.getNoteBookCid());
								intent.putExtra("notebookName",
										attNote.getNoteBookName());
								intent.putExtra("noteId", attNote.getCid());
								ScheduleDetailActivity.this.startActivity(intent);
							}
							break;
						}
					}
				});
	}
	
	
	public void showSoftInput(final EditText editText) {
		// Waits 300 ms on the main thread so the focus change can settle first. toggleSoftInput
		// flips the keyboard state, so it shows the keyboard only if it is hidden at that moment.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) ScheduleDetailActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}
	
	public boolean isSameSchedule(ScheduleInfo oldSchedule,ScheduleInfo newSchedule){
        // Two schedules count as equal when their toString output matches, so only fields that
        // toString includes are compared. oldSchedule must be non-null because its toString is
        // called.
        return  StringUtil.isEqual(oldSchedule.toString(), newSchedule.toString());
	}
 
}
