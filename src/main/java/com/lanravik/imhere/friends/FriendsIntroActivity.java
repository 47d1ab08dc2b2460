/*
 * Shows one user's profile and lets the viewer message them, add or delete them as a friend, or
 * move them onto or off the dirty list, depending on the profile's m_state. The profile arrives
 * through the FriendIntroInfo singleton: onCreate registers m_friHandler with FriendManager and
 * requests details, and onResume, through init, reads the singleton, fills the views and picks the
 * button layout. List-changing actions mostly pass through a confirmation dialog whose kind is
 * remembered in dialog_id_container, then call FriendManager, and results come back as messages
 * 210 and 211 on the handler. Each add, delete or dirty-list result shows a toast and closes the
 * screen through back(), which returns the current FriendInfo as the activity result and clears
 * the singleton.
 */
package com.lanravik.imhere.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.imageview.ReviewImage;
import com.lanravik.imhere.msgs.Chat;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.widget.CustomDialog;

import java.util.ArrayList;

public class FriendsIntroActivity extends Activity implements  View.OnClickListener,DialogInterface.OnClickListener{

 
	public static final String BUNDLE_DATA_FRI_INFO = "bundle-data-fri-info";   
	public static final int SHARE_ROUTE_FRIENDS = 3;
	public static final int SHARE_POIS_FRIENDS = 4;
	private static final int REQUEST_CODE_SHARE_POS = 10;

	static String LOG = FriendsIntroActivity.class.getSimpleName();
	private static final int DIALOG_FRI_DEL = 1;
	private static final int DIALOG_FRI_ADD = 2;
	private static final int DIALOG_FRI_2DIRTY = 3;
	private static final int DIALOG_FRI_REMOVE_FROM_DIRTY = 4;
	/**
	 * Remembers which confirmation (DIALOG_FRI_*) is open, so the shared positive-button handler
	 * onClick(DialogInterface, int) knows which request to send. It is static, so it is shared by
	 * every instance of this activity, and it must be set before showMyDialog is called.
	 */
	private static int dialog_id_container = 0;  //对话框
	private static int dialogIcon = android.R.drawable.ic_dialog_alert;
	private FriendManager m_friManager; 
	/**
	 * The profile being shown. Its m_state drives the layout: 0 is a normal friend, 1 is on the
	 * dirty list, and any other value shows the add-friend layout. The handler sets 2 after a
	 * delete and -1 after a failed add.
	 */
	private FriendInfo m_friendInfo = null; 
	private ImageView m_back;//回退
	private ImageView m_head; 
	  
    private TextView m_sex; 
    private TextView m_city; 
    private TextView m_carType; 
    private TextView m_signature;
    private TextView m_nickName; 
    private TextView m_id_view; 
     
    private Button    m_opall_shareRoute;
    private Button    m_opall_add2dirty;
    private Button    m_opall_sharePos;
    private Button    m_opall_del; 
    private Button    m_opdirty_removeFromDrity; 
    private Button    m_opdirty_del; 
    private Button    m_opfind_add; 
    
    private Handler   m_friHandler;
    /**
     * Local path of the head image, taken from the profile in setupFriendView; showReviewImage
     * opens it only when it is non-null and non-empty.
     */
    private String     m_cache_picture_path; 
    private LinearLayout m_FindLinearLayout;
    
    private Button btnSendMsg;
    private LinearLayout mSendLayout;
    
    
    /**
     * Ids for the managed dialogs built in onCreateDialog. They reuse the values 1 and 2 of
     * DIALOG_FRI_DEL and DIALOG_FRI_ADD without clashing, because those are shown by showMyDialog
     * as plain AlertDialogs, not through showDialog.
     */
    private static final int DILAOG_FRIEND_MENU=1;
	private static final int DILAOG_FRIEND_ADD=2;
	Dialog m_dialog = null;
	private ImageButton m_menuBtn;
	/**
	 * Labels of the more-options menu, loaded by initMenuData on each resume from the array that
	 * matches m_state.
	 */
	private String[] menu_items;
	CustomDialog.Builder customBuilder;

	private Bitmap mBackBitmap;
	/**
	 * Position 0 moves the profile onto the dirty list when m_state is 0, or off it when m_state
	 * is 1; position 1 deletes the friend. Neither runs through a confirmation, and the menu is
	 * dismissed in every case.
	 */
	private AdapterView.OnItemClickListener menuItemClickListener=new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			switch(pos)
			{
				case 0:
					if(m_friendInfo.m_state==0)
						add2Dirty();
					else if(m_friendInfo.m_state==1)
					   removeFromDirty_In_Dialog();
					break;
				case 1:
					delFri_In_Dialog();
					break;
			}
			m_dialog.dismiss();
		}
	};

	/**
	 * Wires the views and registers the handler once per instance, then asks FriendManager for the
	 * latest details of the profile held in FriendIntroInfo; the views themselves are filled in
	 * onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_intro);
		
		mBackBitmap = PhotoFile.readBitMap(this,R.drawable.share_bg_fabric);
		findViewById(R.id.ll_friends_intro).setBackgroundDrawable(new BitmapDrawable(getResources(),mBackBitmap));
		
		setupViews();

		initFriendManager();
	}

	/**
	 * initMenuData is skipped when init found no profile, since it reads m_friendInfo.m_state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		init();
		if(m_friendInfo != null)
			initMenuData();
	}
	
    @Override
	protected void onPause() {
		super.onPause();
		CommonHelper.FRIENDINTRO_TAG = false;
	}
    
    /**
     * Unregisters the handler so FriendManager stops delivering messages to this finished
     * activity, then recycles the background bitmap, which cannot be drawn after that.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(m_friManager != null)
            m_friManager.remHandle(m_friHandler);
		if(mBackBitmap!=null)
			mBackBitmap.recycle();
	}
    
    /**
     * Picks the menu array by m_state: 1 selects the dirty-list labels, while 0 or any other state
     * keeps the normal labels. menuItemClickListener treats position 0 as the dirty-list toggle
     * and position 1 as delete in both arrays.
     */
    private void initMenuData()
    {
    	int res_id = R.array.friends_info_menu_normal;
    	if (m_friendInfo.m_state == 0) {

			res_id = R.array.friends_info_menu_normal;

		} else if (m_friendInfo.m_state == 1) {
			res_id = R.array.friends_info_menu_dity;
		}
    	menu_items = getResources().getStringArray(res_id);
    }

	/**
	 * Takes the profile and start flag from the FriendIntroInfo singleton when it holds one,
	 * otherwise keeps the profile from an earlier resume; with no profile at all the screen closes
	 * through back(). Viewing one's own profile hides messaging, the menu and the add area, and
	 * any other profile gets its layout from startup.
	 */
	public void init() { 
		
	  int startupFlag=0;
	  if(FriendIntroInfo.getInstance().mFriInfo!=null)
	  {
		  startupFlag=FriendIntroInfo.getInstance().flag;
		  m_friendInfo = FriendIntroInfo.getInstance().mFriInfo;
	  }
		  
      if(m_friendInfo == null) 
      {            
    	  back();      
      }
      else
      {  
    	  setupFriendView(); 
    	  
    	  
    	  /**自己不发消息*/
    	  if(m_friendInfo.getIdInt()==m_friManager.getSelfInfo().getIdInt())
    	  {
    		  /**隐藏发送消息区*/
    		  mSendLayout.setVisibility(View.GONE);
    		  /**隐藏菜单*/
    		  m_menuBtn.setVisibility(View.GONE);
  			  /**隐藏添加好友区域*/
  			  m_FindLinearLayout.setVisibility(View.GONE);
    	  }
    	  else
    	  {
    		  // startupFlag is passed on, but startup chooses the layout from m_state alone.
    		  startup(startupFlag); 	  
    	  }
    	  
      }
		 
	}
	
	/**
	 * Handles messages 210 (dirty-list results), 211 (add and delete results), 200 (refreshes the
	 * profile views when arg1 is 1) and 10, which is ignored. Registration comes before
	 * requestFriendDetail so the reply can reach the handler.
	 */
	private void initFriendManager() {
		m_friManager = FriendManager.getInstance();
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		msgs.add(210);
		msgs.add(211);
		msgs.add(200);
		msgs.add(10);
		m_friHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:

					break;
				case 200:{
					if(msg.arg1==1)
					   setupFriendView();
				}
					break;
				    
				case 211: {
					
					try {
						// Message 211 is shared with other screens; only replies to requests made
						// here are handled, because addNewFri and delFri_In_Dialog set
						// guest_register to this class name.
						if(!FriendManager.guest_register.equals(FriendsIntroActivity.class.getSimpleName())){//不是自己请求的数据包
							return;
						}
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					
					 // arg1 9 is a successful add: m_state 0 makes startup(0) show the friend
					 // layout, the online-find list is refreshed if that screen exists, and the
					 // toast then closes this screen.
					 if(msg.arg1==9)//add friend
					 {
						 if(FriendFindOnlineActivity.self!=null)
						      FriendFindOnlineActivity.self.refreshLV();
						 m_friendInfo.m_state=0;
						 startup(0);
						 String srt_toast=getResources().getString(R.string.fri_add_ok);
						 runDifToast(FriendsIntroActivity.this, srt_toast);
					 }	
					 else if(msg.arg1==10)//add friend failed
					 {
						 // A failed add sets m_state to -1, which startup treats like any
						 // non-friend state.
						 m_friendInfo.m_state=-1;
						 String srt_toast=getResources().getString(R.string.fri_add_fail);
						 runDifToast(FriendsIntroActivity.this, srt_toast);
					 }	 
					 else if(msg.arg1==8)  //delete friend failed
					 {
						 // A failed delete restores the normal-friend state 0.
						 m_friendInfo.m_state=0;
						 String srt_toast=getResources().getString(R.string.fri_delete_fail);
						 runDifToast(FriendsIntroActivity.this, srt_toast);
					 }	 
					 else     //delete friend successed
					 {
						 // Any other arg1 counts as a successful delete: m_state 2 switches to the
						 // add-friend layout before the screen closes.
						 if(FriendFindOnlineActivity.self!=null)
						      FriendFindOnlineActivity.self.deleteFriendRefreshLV();
						 m_friendInfo.m_state=2;
						 startup(0);
						 String srt_toast=getResources().getString(R.string.fri_delete_ok);
						 runDifToast(FriendsIntroActivity.this, srt_toast);
						 if(msg.arg1==1)
							 setupFriendView();
					 }	 
					 
				}
					break;
				// arg1 1 and 2 confirm adding to and removing from the dirty list. 12 is a failed
				// add and any other value a failed remove; each rolls back the m_state that
				// add2Dirty or removeFromDirty_In_Dialog set before sending its request.
				case 210:
					if (msg.arg1 == 1) {
						String toastContent=getResources().getString(R.string.fri_add_todirty_ok);
						runDifToast(FriendsIntroActivity.this, toastContent);
					} else if(msg.arg1==2){
						String toastContent=getResources().getString(R.string.fri_remove_from_dirty_ok);
						runDifToast(FriendsIntroActivity.this, toastContent);
					}else if (msg.arg1 == 12) {
						m_friendInfo.m_state = 0;
						String toastContent=getResources().getString(R.string.fri_addtodirty_fail_in_toast);
						runDifToast(FriendsIntroActivity.this, toastContent);

					} 
					else {
						m_friendInfo.m_state = 1;
						String toastContent=getResources().getString(R.string.fri_remfromdirty_fail_in_toast);
						runDifToast(FriendsIntroActivity.this, toastContent);

					}
					break;
				}

			}
		};
		m_friManager.addHandleMsg(msgs, m_friHandler);
		m_friManager.requestFriendDetail(FriendIntroInfo.getInstance().mFriInfo);
	}    
	
	   /**
	    * Shows the message centred on screen and then closes the activity, so every add, delete
	    * and dirty-list result ends this screen through this call.
	    */
	   public void runDifToast(Activity activity,String toastContent)
	   {
           Toast toast = Toast.makeText(activity, toastContent, Toast.LENGTH_SHORT);
           
           toast.setGravity(Gravity.CENTER, 0, 0);
           toast.show();
           back();
	   }

	/**
	 * For example, m_state 0 shows the message area (startupAll), 1 hides it and the add area
	 * (startupDirty), and 2 or -1 shows only the add-friend area (startupAddFriend). The
	 * startupFlag argument is not read.
	 */
	public void startup(int startupFlag) {
		
        if (m_friendInfo.m_state == 0)
        {
            
           startupAll();
        }
        else if(m_friendInfo.m_state==1)
        {
        	startupDirty();
        }  
        else  
        { 
        	startupAddFriend();
        }
	}
	
	public void startupAll() {
		setupViewsAll();
	}
	
	public void startupNearest() {
		setupViewsAll();
		
	}
	
	public void startupDirty() { 
		
		setupViewsDirty();
	}
	
	public void startupAddFriend() { 

		setupViewsAddFriend();
		
		if(m_friendInfo.m_state==0)
		    startup(1);
		else if(m_friendInfo.m_state==1)
			startup(3);
	}
	 
	/**
	 * Looks up the views used in every layout state and wires the back, head and menu buttons; the
	 * send and add buttons are wired later by the setupViews* method for the current state.
	 */
	public void setupViews() {
		
		mSendLayout = (LinearLayout)findViewById(R.id.rl_intr_send);
		
		m_FindLinearLayout=(LinearLayout)findViewById(R.id.fri_intro_opfind_layout);

		m_back = (ImageView) findViewById(R.id.fri_intro_back);
		m_back.setOnClickListener(this);

		m_sex = (TextView) findViewById(R.id.fri_intro_sex);
		m_city = (TextView) findViewById(R.id.fri_intro_city);
		m_carType = (TextView) findViewById(R.id.fri_intro_cartype);
		m_signature = (TextView) findViewById(R.id.fri_intro_signature);
		m_head = (ImageView) findViewById(R.id.fri_intro_head);
		m_nickName = (TextView) findViewById(R.id.fri_intro_nickName);
		m_id_view = (TextView) findViewById(R.id.fri_intro_id);

		m_head.setOnClickListener(this);
		
		m_menuBtn = (ImageButton)findViewById(R.id.friends_intro_menuBtn);
		m_menuBtn.setOnClickListener(this);
	}
 
	/**
	 * Replaces m_friendInfo with FriendManager's stored info for the same id when there is one, so
	 * the m_state that startup reads afterwards comes from that object. Sex 1 shows the boy label,
	 * 0 the girl label, and any other value the unknown label.
	 */
	public void setupFriendView() {
		if (m_friendInfo != null) {
			FriendInfo info_exist = m_friManager
					.getFriendBaseInfoById(m_friendInfo.getId());
			
			if (info_exist != null)
				m_friendInfo = info_exist;

			int strngId = R.string.sex_unkown;
			if (m_friendInfo.getBaseInfo().getSex() == 1)
				strngId = R.string.boy;
			else if (m_friendInfo.getBaseInfo().getSex() == 0)
				strngId = R.string.girle;
			m_sex.setText(strngId);
			
			m_city.setText(m_friendInfo.getCity());
			m_carType.setText(m_friendInfo.getCarType());
			
     
			m_nickName.setText(m_friendInfo.m_nickName);

			String text_sig = m_friendInfo.m_baseInfo.m_base.wcsSignature
					.trim();
			
			 if(text_sig!=null){
				m_signature.setText(text_sig);
			}else {

				String text = "";
				m_signature.setText(text);
				
			}

			
			m_id_view.setText(m_friendInfo.m_id);
    
			String imgUri= m_friendInfo.getHeadUri()+";80;80;5.0";
			// The head is drawn into m_head with fallback drawables, and its local path is kept
			// for the full-size view opened by tapping the head.
			m_friManager.setFriendInfoHead2RoundBitmap(m_head,imgUri, R.drawable.set_detail_head,R.drawable.home_icon_head);
			m_cache_picture_path = m_friendInfo.getHeadUriPath();
		}
	}

	/**
	 * The send button is looked up and wired on each call; the menu button stays visible.
	 */
	public void setupViewsAll() {//选中好友可发消息
		
		/**显示发消息区*/
		mSendLayout.setVisibility(View.VISIBLE);
		
		/**隐藏添加好友区域*/
		m_FindLinearLayout.setVisibility(View.GONE);
		
		btnSendMsg = (Button)findViewById(R.id.btn_intr_send_msgs);
		btnSendMsg.setOnClickListener(this);
		
	}
	public void setupViewsNearest() {
	}

	/**
	 * Only the menu stays, and its first item removes the profile from the dirty list.
	 */
	public void setupViewsDirty() {
		
		/**隐藏发消息区*/
		mSendLayout.setVisibility(View.GONE);
		
		/**隐藏添加好友区域*/
		m_FindLinearLayout.setVisibility(View.GONE);

	}

	/**
	 * The only action left is the add button, which opens the DILAOG_FRIEND_ADD confirmation.
	 */
	public void setupViewsAddFriend() {//添加好友
		
		/**隐藏发消息区*/
		mSendLayout.setVisibility(View.GONE);
		
		
		/**隐藏发消息区*/
		mSendLayout.setVisibility(View.GONE);
		
		m_menuBtn.setVisibility(View.GONE);
		
		m_FindLinearLayout.setVisibility(View.VISIBLE);
		m_opfind_add = (Button) findViewById(R.id.fri_intro_opfind_add);
		m_opfind_add.setOnClickListener(this); 

	}

	/**
	 * Delete and dirty-list buttons go through showMyDialog; the add button goes through the
	 * managed dialog DILAOG_FRIEND_ADD instead.
	 */
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.fri_intro_back:
			back();
			break;
 
		case R.id.fri_intro_head:
			showReviewImage();
			break; 
		 
		case R.id.fri_intro_opdirty_add:
			addToDirty();
			break;
		case R.id.fri_intro_opdirty_remove:
			removeFromDirty();
			break;
		case R.id.fri_intro_opdirty_del: 
		case R.id.fri_intro_opall_del:	
            System.out.println("del frend");
			delFriend();
			break;
		case R.id.fri_intro_opall_sharepos:
			sharePos();
 
			break;
		case R.id.fri_intro_opfind_add:
		  
			 showDialog(DILAOG_FRIEND_ADD);
			break;
		
		// The tag of this cancel view holds the id of the managed dialog to dismiss.
		case R.id.main_dialog_delfri_cancel:
			dismissDialog((Integer)v.getTag());
			break;
		case R.id.friends_intro_menuBtn:
			showDialog(DILAOG_FRIEND_MENU);
			break;
		case R.id.btn_intr_send_msgs:
			sendMsgs();
			break;
		}
	}
	
	
	/**
	 * Sends a delete request (flag 1) for this one profile. guest_register is set first so the 211
	 * reply passes the handler's ownership check.
	 */
	private void delFri_In_Dialog()
	{  
		ArrayList<FriendInfo>list= new ArrayList<FriendInfo>();
		list.add(m_friendInfo);
		FriendManager.guest_register=FriendsIntroActivity.class.getSimpleName();
		m_friManager.requestAddOrDelFriend(list,0,(byte) 1);//删好友
	}
	
	/**
	 * back to up intro
	 */
	public void back()
	{
		 // The result is set before finish() so the caller receives the current profile; the
		 // shared FriendIntroInfo is then cleared so a later start does not pick up this profile
		 // again.
		 resultBack();
		 finish();
		 FriendIntroInfo.getInstance().flag=-1;
		 FriendIntroInfo.getInstance().mFriInfo=null;
	}

	/**
	 * delete friend
	 */
	public void delFriend() {
		// The pending kind is recorded before the dialog opens, because the positive button reads
		// dialog_id_container.
		dialog_id_container=DIALOG_FRI_DEL;
		showMyDialog(DIALOG_FRI_DEL);  
	}

	/**
	 * share position
	 */
	public void sharePos() { 
 
		ArrayList<FriendInfo>newFris= new ArrayList<FriendInfo>();
		newFris.add(m_friendInfo);
		
		// Prepares a position share by setting the shared send flags and placing only this profile
		// in FriendIntroInfo; clear() runs first so no earlier selection is kept. Nothing is
		// started here.
		CommonHelper.MSG_SEND_FLAG=4;
		CommonHelper.MSGSEND_TAG=true;
		FriendIntroInfo.getInstance().clear();
		FriendIntroInfo.getInstance().send_type=0;
        FriendIntroInfo.getInstance().start_tag=2;
		FriendIntroInfo.getInstance().list.add(m_friendInfo);
		
	}
	/**
	 * Opens Chat for this one profile, passing it both through FriendIntroInfo with start_tag 4
	 * and as a parcelable list extra, then finishes without setting a result.
	 */
	public void sendMsgs(){
		ArrayList<FriendInfo>newFris= new ArrayList<FriendInfo>();//这里只有一个
		newFris.add(m_friendInfo);
		
		
		CommonHelper.MSGSEND_TAG=true;
		FriendIntroInfo.getInstance().clear();
		FriendIntroInfo.getInstance().start_tag=4;
		FriendIntroInfo.getInstance().list.add(m_friendInfo);
		Intent it= new Intent();   
		it.setClass(this, Chat.class); 
		it.putParcelableArrayListExtra("Bundle-data-selectedlist", newFris);
		startActivity(it); 
		finish();
	}

	public void addNewFriend() {
		dialog_id_container=DIALOG_FRI_ADD;
		showMyDialog(DIALOG_FRI_ADD);
	}

	public void addToDirty() { 
		dialog_id_container=DIALOG_FRI_2DIRTY;
		showMyDialog(DIALOG_FRI_2DIRTY);
		
	}

	public void removeFromDirty() { 
		dialog_id_container=DIALOG_FRI_REMOVE_FROM_DIRTY;
		showMyDialog(DIALOG_FRI_REMOVE_FROM_DIRTY);
	}
	
	public void removeFromDirty_In_Dialog()
	{
		// m_state becomes 0 before the remove request (flag 1); a failed reply on 210 puts it back
		// to 1.
		m_friendInfo.m_state = 0;
		m_friManager.requestDirtyList(m_friendInfo, (byte) 1);
	}
	public void showReviewImage() {
		if (m_cache_picture_path != null && m_cache_picture_path.length() > 0) {
			Intent intent = new Intent(this, ReviewImage.class);
			Uri uri = Uri.parse("file://" + m_cache_picture_path);
			intent.setData(uri);
			Bundle bundle = new Bundle();
			bundle.putInt("bundle-data-show-contrls", 1);
			intent.putExtra("Bundle-data", bundle);
			startActivity(intent);
		}

	}

	/**
	 * Builds a confirmation for the given DIALOG_FRI_* id with the nickname in the message. OK
	 * routes to onClick(DialogInterface, int), which dispatches on dialog_id_container, and Cancel
	 * only dismisses; an unknown id shows nothing.
	 */
	private void showMyDialog(int id) { 
		switch (id) {
        case DIALOG_FRI_DEL:
        
        	String title=getResources().getString(R.string.dialog_title_del_friend);
        	String message= String.format(getResources().getString(R.string.fri_del),m_friendInfo.m_nickName);
		    new AlertDialog.Builder(this).setIcon(dialogIcon).setTitle(title).setMessage(message)
										  .setPositiveButton(android.R.string.ok,this)
										  .setNegativeButton(android.R.string.cancel, null).show();
		break;  
		 case DIALOG_FRI_ADD:
				String title2=getResources().getString(R.string.dialog_title_add_friend);
	        	String message2= String.format(getResources().getString(R.string.fri_add_new_prompt_mine_in_dialog),m_friendInfo.m_nickName);
			    new AlertDialog.Builder(this).setIcon(dialogIcon).setTitle(title2).setMessage(message2) 
											 .setPositiveButton(android.R.string.ok,this)
											 .setNegativeButton(android.R.string.cancel, null).show();
			break;
		 case DIALOG_FRI_2DIRTY:
				String title3=getResources().getString(R.string.dialog_title_add_to_dirty);
	        	String message3= String.format(getResources().getString(R.string.fri_addtodirty_title),m_friendInfo.m_nickName);
			    new AlertDialog.Builder(this).setIcon(dialogIcon).setTitle(title3).setMessage(message3)
			                              .setPositiveButton(android.R.string.ok,this)
											  .setNegativeButton(android.R.string.cancel, null).show();
				break;
		case DIALOG_FRI_REMOVE_FROM_DIRTY:
			    String title4=getResources().getString(R.string.dialog_title_remove_from_dirty);
	        	String message4= String.format(getResources().getString(R.string.fri_remove_from_dirty_in_dialog),m_friendInfo.m_nickName);
				new AlertDialog.Builder(this).setIcon(dialogIcon).setTitle(title4)
											  .setMessage(message4)
											  .setPositiveButton(android.R.string.ok,this)
											  .setNegativeButton(android.R.string.cancel, null).show();
              break;		
		}

	}

	public void addNewFri() { 

		// guest_register must be set before the request so the 211 reply is handled here; flag 0
		// asks for an add.
		FriendManager.guest_register=FriendsIntroActivity.class.getSimpleName();
		
		ArrayList<FriendInfo>newFri= new ArrayList<FriendInfo>();
		newFri.add(m_friendInfo);
		m_friManager.requestAddOrDelFriend(newFri,0,(byte) 0);//加好友
	}

	public void add2Dirty() {
		// m_state becomes 1 before the add request (flag 0); a 210 reply with arg1 12 restores 0.
		m_friendInfo.m_state = 1;
		m_friManager.requestDirtyList(m_friendInfo, (byte) 0);
	}

	/**
	 * Only logs; no request code is acted on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
		ImHereDefine.LOGD(this, "onAcitvityResult req=" + requestCode + " res=" + resultCode);
		
	}
	
	public void  resultBack()
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller reads the profile from the Bundle-data bundle under BUNDLE_DATA_FRI_INFO,
		// including any m_state the handler has set.
		bundle.putParcelable(BUNDLE_DATA_FRI_INFO, m_friendInfo); 
		intent.putExtra("Bundle-data", bundle); 
		this.setResult(RESULT_OK, intent);  
	}

	/**
	 * Positive-button handler for every showMyDialog confirmation; the dialog and button arguments
	 * are ignored, and the action is chosen by dialog_id_container.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(dialog_id_container)
		{
		     case DIALOG_FRI_DEL:
		    	 delFri_In_Dialog();
		    	 break;
		     case DIALOG_FRI_ADD:
		    	 addNewFri();
		    	 break;
		     case DIALOG_FRI_2DIRTY:
		    	 add2Dirty();
		    	 break;
		     case DIALOG_FRI_REMOVE_FROM_DIRTY:
		    	 removeFromDirty_In_Dialog();
		    	 break;
		}
		
	}

	/**
	 * showDialog calls this only the first time an id is shown, so the menu keeps the menu_items,
	 * and the add prompt the nickname, they had at that first showing.
	 */
	@Override
	public Dialog onCreateDialog(int id){ 
	  	
		String message;
		switch(id)
		{
		   case DILAOG_FRIEND_MENU:
			   	customBuilder = new CustomDialog.Builder(this);
				customBuilder.setTitle("更多")
							 .setItems(menu_items,menuItemClickListener)  
					   		 .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
					   				@Override  
					   				public void onClick(DialogInterface dialog,int which) {  
					   					dialog.dismiss();  
					   				}  
					   		});  
				break;
				
		   // OK here calls addNewFri directly, without going through dialog_id_container.
		   case DILAOG_FRIEND_ADD:
				message = String.format(getResources().getString(R.string.fri_add_new_prompt_mine_in_dialog),m_friendInfo.m_nickName);
				customBuilder = new CustomDialog.Builder(this);
				customBuilder.setTitle(R.string.dialog_title_add_friend)  
						     .setMessage(message)
							 .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
									@Override  
									public void onClick(DialogInterface dialog, int which) {  
										addNewFri();
									    dialog.dismiss();  
									}  
					                 })  
							 .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
									@Override  
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();  
									}
					});  
				break;
		}
		
		m_dialog = customBuilder.create();
		return m_dialog;
	}
}
