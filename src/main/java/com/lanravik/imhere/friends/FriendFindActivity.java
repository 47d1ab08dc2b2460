/*
 * Shows a menu of ways to look for friends. Back closes the screen. The online row sets shared
 * flags in CommonHelper and opens FriendFindOnlineActivity. The phone row first shows a
 * confirmation dialog whose OK button opens the same activity with the extra "find_type" set to 2.
 */
package com.lanravik.imhere.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanravik.imhere.R;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.widget.CustomDialog;

public class FriendFindActivity extends Activity implements View.OnClickListener{

	/**
	 * Passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_FRI_PHONE = 10;
	private ImageView goback;
	private RelativeLayout m_find_online; 
	private RelativeLayout m_find_phone;
	private RelativeLayout m_find_arround;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.friend_find);
		setupViews();
	}
	
	public void setupViews() {
		goback = (ImageView) findViewById(R.id.fri_find_back);
		m_find_online = (RelativeLayout) findViewById(R.id.fri_find_online);
		m_find_phone = (RelativeLayout) findViewById(R.id.fri_find_phone);
		goback.setOnClickListener(this);
		m_find_online.setOnClickListener(this);
		m_find_phone.setOnClickListener(this);
		m_find_arround = (RelativeLayout) findViewById(R.id.fri_find_arround);		
		m_find_arround.setOnClickListener(this);			
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		 case R.id.fri_find_back:
			 FriendFindActivity.this.finish();
			 break;
		 case R.id.fri_find_online:
			 // The online search passes its type through the static CommonHelper.FRIEND_FIND_TYPE,
			 // while the phone path passes an intent extra and leaves this static unchanged.
			 CommonHelper.FRIEND_FIND_TYPE = 1;
			 CommonHelper.FRIEND_FIND_TAG = true;
			 Intent intent = new Intent(FriendFindActivity.this,FriendFindOnlineActivity.class);
			 startActivity(intent);
			 break;	 
		 case R.id.fri_find_phone:
			 // With managed dialogs, onCreateDialog builds the dialog on first use and the
			 // activity reuses it after that.
			 showDialog(DIALOG_FRI_PHONE);
			 
			 break;	


		default:
			break;			
		}
	}
	    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than DIALOG_FRI_PHONE.
		Dialog m_dialog = null;
		switch(id) {
		case DIALOG_FRI_PHONE:			
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(R.string.fri_find_phone)
				.setMessage(R.string.fri_find_phone_prompt)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(FriendFindActivity.this,FriendFindOnlineActivity.class);
								CommonHelper.FRIEND_FIND_TAG = true;								
								// Type 2 tells FriendFindOnlineActivity to run the phone search;
								// the online path uses 1.
								intent.putExtra("find_type", 2);
								startActivity(intent);
								dialog.dismiss();
							}
							})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
				});
				
				m_dialog = customBuilder.create();
				
			break;			
		}
		
		return m_dialog;
	}
	 
	
}
