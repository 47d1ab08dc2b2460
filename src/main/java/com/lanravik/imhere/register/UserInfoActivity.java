/*
 * Lets a newly registered user, or one opening it from the main screen to edit their profile, set
 * a photo, nickname, sex and signature and save them to the server. Nickname and signature are
 * edited in two child screens and come back through onActivityResult with request codes 0 and 1.
 * The photo is taken or picked through a dialog, cropped, and written to face.png in the external
 * cache path, which m_cache_picture_path then holds. Saving first uploads that file through
 * MsgsManager, and the upload reply (what 100) makes the handler build a UserDetail and send it
 * through RegisterManager. The reply what 7 then either updates the shared self-info and the main
 * screen, or moves on to login; the handler is registered with both managers in onResume and
 * removed in onPause.
 */
package com.lanravik.imhere.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.LoginActivity;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.msgs.ExternFile;
import com.lanravik.imhere.msgs.MsgsManager;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.FileUtils;
import com.lanravik.imhere.widget.CustomDialog;

import java.util.ArrayList;

/**
 * 注册成功，完善用户个人基本信息(昵称，性别，签名)
 */
public class UserInfoActivity extends Activity implements View.OnClickListener{
	private final int UPDATA_HEAD_REQUESTCODE = 0;
	/**
	 * Tag sent with updateUserInfo; the handler acts on replies 7 and 8 only when their
	 * activity_tag equals it.
	 */
	private final String activityName="UserInfoActivity";
	private TextView tv_nickname;
	private TextView tv_sex;
	private TextView tv_signal;
	
	/**
	 * Server photo URL: taken from the incoming UserDetail, replaced by the URL in a successful
	 * upload reply, required by checkSave when there is no local file, and used to name the local
	 * face copy after a profile edit.
	 */
	String photoUrl = "";
	private ImageView photoView;
	private final String MAN = "男";
	private final String WOMAN = "女";
	/**
	 * Camera and crop request codes; onActivityResult also uses 0 and 1 for the nickname and
	 * signature screens, so these must stay different from those.
	 */
	private final int REQUEST_CODE_PHOTO = 2;
	private final int REQUEST_CODE_PICK = 3;						//剪切
	/**
	 * Local face.png path; when non-empty, save uploads this file first, and when empty, save
	 * reuses photoUrl without uploading.
	 */
	private String m_cache_picture_path = "";				//缓存sd中的头像图片
	private MsgsManager msgsManager;										
	private RegisterManager registerManager;
	private UserDetail userInfo;
	/**
	 * Holds the incoming intent's flags; MainActivity.FROM_MAIN_ACTIVITY marks a profile edit
	 * rather than a fresh registration.
	 */
	private int comeFromType = 0;										//来之上一界面的类型
	private Bitmap background;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_userinfo);
		// Recycled in onDestroy once the screen no longer needs it for the top view's drawable.
		background = PhotoFile.readBitMap(this, R.drawable.bg_succ);
		steupView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		msgsManager = MsgsManager.getInstance();
		registerManager = RegisterManager.getInstance();
		// Codes 7 and 8 are the replies to updateUserInfo and 100 is the file upload reply; the
		// same list and handler go to both managers.
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		msgs.add(7);
		msgs.add(8);
		msgs.add(100);
		registerManager.addHandleMsg(msgs, handler);
		msgsManager.addHandleMsg(msgs, handler);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {	
			// Replies 7 and 8 count only when tagged with this screen's name. Reply 100 is checked
			// below without the tag, so a 100 posted by the save button with no data bundle still
			// gets through.
			String activity = msg.getData().getString("activity_tag");
			if (activityName.equals(activity)) {
				switch (msg.what) {
				case 7:						// 上传信息成功
					CommonHelper.closeProgress();
					if(comeFromType == MainActivity.FROM_MAIN_ACTIVITY){					// 来自修改个人资料
						MainActivity.m_handler.sendEmptyMessage(MainActivity.UPDATE_MAIN_HEAD);
						MainActivity.m_handler.sendEmptyMessage(MainActivity.UPDATE_MAIN_NICKNAME);
						FriendManager friManager = FriendManager.getInstance();
						// Maps the sex text to 1 for 男 and 0 for 女, leaving -1 for anything else.
						int sexFlag = -1;
						String sexString = tv_sex.getText().toString().trim();
						if(MAN.equals(sexString)){
							sexFlag = 1;
						}else if(WOMAN.equals(sexString)){
							sexFlag = 0;
						}
						// Copies face.png into the friend face directory under the file name split
						// from the server URL, so the self-info face URI points at a local copy
						// named after the uploaded file.
						String des = friManager.getFaceFileDir() + ExternFile.spilteOutFileName(photoUrl);
						FileUtils.getInstance().copyFile(m_cache_picture_path, des);
						friManager.getSelfInfo().setFaceUri("file://" + des);
						friManager.getSelfInfo().m_baseInfo.m_base.wcsNickName = tv_nickname.getText().toString().trim();
						friManager.getSelfInfo().m_baseInfo.m_base.cSex = sexFlag;
						friManager.getSelfInfo().m_baseInfo.m_base.wcsSignature = tv_signal.getText().toString().trim();
						friManager.getSelfInfo().getFaceFile().setNetUri(photoUrl);
						
						// Pushes the edited self-info through FriendManager, then closes the edit
						// screen.
						FriendManager.getInstance().updataFriendInfo(friManager.getSelfInfo(), 131); 
						finish();
					}else{
						// After registration, opens login with the new id and password. When the
						// caller passed a flagType of 0 or more, the plugin package and activity
						// extras are passed on with it.
						Intent intent = new Intent(UserInfoActivity.this,LoginActivity.class);
						if(userInfo != null){
							intent.putExtra("userId", userInfo.userId);
							intent.putExtra("password", userInfo.passWord);
						}
						intent.putExtra("frowardPage", "RegisterSuccActivity");
						Intent incomingIntent = getIntent();
						int flagType = incomingIntent.getIntExtra("flagType",-1);
						if (flagType >=0){
							intent.putExtra("flagType", flagType);
							intent.putExtra("PluginPackageName",incomingIntent.getStringExtra("PluginPackageName"));
							intent.putExtra("PluginMainActivity",incomingIntent.getStringExtra("PluginMainActivity"));
							}
						startActivity(intent);
					}
					
					break;
				case 8:														// 上传用户基本信息失败
					CommonHelper.closeProgress();
					Toast.makeText(UserInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					break;
				}
                                                                                        				
			}
			// Upload reply: arg2 0 with arg1 1 carries the server URL in obj, and arg1 2 is a
			// failure. The profile is only submitted from here, so a save with nothing to upload
			// posts this reply itself with the current photoUrl.
			if(msg.what == 100){
			if(msg.arg2 == 0 && msg.arg1 == 1){						// 头像上传完成，提交个人信息
			       String pUrl = (String)msg.obj;
				UserDetail detail = new UserDetail();
				// Builds the profile to submit from the current screen fields, with the photo
				// given as the file name split from the returned URL.
				detail.userId = userInfo.userId;
				detail.passWord = userInfo.passWord;
				detail.nickName = tv_nickname.getText().toString().trim();
				detail.userPhoto = ExternFile.spilteOutFileName(pUrl);
				photoUrl = pUrl;
				String sex = tv_sex.getText().toString().trim();
				// Any sex text other than 男 is sent as 0; checkSave has already rejected an empty
				// one.
				if(MAN.equals(sex)){
					detail.sex = 1;					
				}else{
					detail.sex = 0;
				}
				String signal =tv_signal.getText().toString().trim();
				// A blank signature is sent as a single space.
				if(signal == null || "".equals(signal)){
					signal=" ";
				}
				detail.signature = signal;
				// The activityName tag lets this handler accept the 7 or 8 reply to this request.
				registerManager.updateUserInfo(detail,activityName);
			}else if(msg.arg2 == 0 && msg.arg1 == 2){
				CommonHelper.closeProgress();
				Toast.makeText(UserInfoActivity.this, R.string.net_request_fail, Toast.LENGTH_SHORT).show();
			}
			}
		};
	};
	
	private void steupView(){
		// The incoming UserDetail may be null; then the user id and all fields keep their layout
		// defaults.
		userInfo = (UserDetail)getIntent().getSerializableExtra("UserDetail");
		comeFromType = getIntent().getFlags();
		
		findViewById(R.id.rltop_userInfo).setBackgroundDrawable(new BitmapDrawable(getResources(), background));
		findViewById(R.id.btn_user_info_save).setOnClickListener(this);
		findViewById(R.id.btn_user_info_back).setOnClickListener(this);
		photoView = (ImageView) findViewById(R.id.iv_user_info_photo);
		photoView.setOnClickListener(this);
		tv_nickname = (TextView)findViewById(R.id.tv_user_info_nickname);
		tv_sex = (TextView)findViewById(R.id.tv_user_info_sex);
		tv_signal = (TextView)findViewById(R.id.tv_user_info_signal);
		TextView userId = (TextView)findViewById(R.id.tv_user_info_userid);
		findViewById(R.id.ll_userinfo_nickname).setOnClickListener(this);
		findViewById(R.id.ll_userinfo_sex).setOnClickListener(this);
		findViewById(R.id.ll_userinfo_signal).setOnClickListener(this);
		
		if(userInfo != null){
			userId.setText(userInfo.userId);
			// Nickname and signature are prefilled only when they are not blank.
			if(userInfo.nickName.trim().length() > 0){
				tv_nickname.setText(userInfo.nickName);
			}
			// A negative sex leaves the sex text unset; 1 shows 男 and any other value shows 女.
			if(userInfo.sex>=0){
				if(userInfo.sex == 1){
					tv_sex.setText(MAN);
				}else{
					tv_sex.setText(WOMAN);
				}
			}
			if(userInfo.signature.trim().length() > 0){
				tv_signal.setText(userInfo.signature);
			}
			ImHereDefine.LOGD("user_photo_url",userInfo.userPhoto);
			// An existing photo is shown as a round image and also compressed into face.png, so
			// saving without picking a new photo still uploads a file.
			if(userInfo.userPhoto.length() > 0){
				Bitmap bitmap = FriendManager.getInstance().setImage2RoundBitmap(photoView,userInfo.userPhoto,R.drawable.set_photo_icon_n);
				photoUrl = userInfo.userPhoto;
				if(FriendManager.getInstance().getExternCachePath()!=null){
					m_cache_picture_path = FriendManager.getInstance().getExternCachePath() + "face.png";
					try
					{
						AsyncImageLoader.comprassImageToFile(bitmap, m_cache_picture_path, 100, 100);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the handler from both managers; onResume attaches it again.
		if(registerManager != null && handler != null){
			registerManager.remHandle(handler);
		}
		if(msgsManager != null && handler != null){
			msgsManager.remHandle(handler);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(background != null){
			background.recycle();
		}
		
	}
	
	
	//对图片进行剪切
		public void cropPhoto()
		{
			// Opens the system crop action on face.png, and the cropped bitmap returns in the data
			// extra under REQUEST_CODE_PICK. When no app handles the intent, only a log line is
			// written.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.parse("file://" + m_cache_picture_path), "image/*");
			CommonHelper.getInstance().setCropData(intent);	
			try
			{
				startActivityForResult(intent, REQUEST_CODE_PICK); 
			} catch (Exception e)
			{
				e.printStackTrace();
				ImHereDefine.LOGD(UserInfoActivity.this, "not found crop app");
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Hides the keyboard after any child screen returns.
			CommonHelper.getInstance().hideImputMethode(UserInfoActivity.this);
			Bitmap bitmapTemp = null;
			switch (requestCode) {
			// The nickname screen saves with result code 0 and data, while its back button
			// finishes with no data. So data != null is what separates a save from a back press.
			case 0:
				if(data != null && resultCode == 0){
					String newNickName = data.getStringExtra("newNickName");
					if(newNickName.length() >0){
						tv_nickname.setText(newNickName);
					}else{
						tv_nickname.setText("");
					}
				}
				break;
			case 1:
				// The signature screen saves with result code 1, which is checked here in place of
				// RESULT_OK.
				if(data != null && resultCode == 1){
					String newSignal = data.getStringExtra("newSignal");
					if(newSignal.length()>0){
						tv_signal.setText(newSignal);
					}else{
						tv_signal.setText("");
					}
				}
				break;
			 case REQUEST_CODE_PHOTO: //拍照
				 if (resultCode == RESULT_OK){  
					 // Drops the cached face bitmap under the same key the preview load uses, then
					 // rotates the new shot and sends it to cropping.
					 FriendManager.getInstance().clearFaceImageBitmap("file://"+m_cache_picture_path+";80;80;5.0");
					String path = FriendManager.getInstance().getExternCachePath();
					if(path!=null){
						m_cache_picture_path = path + "face.png";
					}
					AsyncImageLoader.rotateImage(m_cache_picture_path);
					cropPhoto();
				 }else {
					// A cancelled shot clears the path, so a later save falls back to photoUrl or
					// is stopped by checkSave.
					m_cache_picture_path = "";
				}	
				break;
			case REQUEST_CODE_PICK://获取选择的图片
				if(data != null){
					// Crop apps return the cropped image as a Bitmap parcelable in the data extra.
					bitmapTemp =  (Bitmap) data.getParcelableExtra("data");
					if(bitmapTemp == null) {
						Toast.makeText(this, "无法获取到图片数据,请尝试使用其他图片浏览器。", Toast.LENGTH_LONG).show();
						break;
					}else {
						String path = FriendManager.getInstance().getExternCachePath();
						if(path!=null){
							m_cache_picture_path = path + "face.png";
							
							try
							{
								// Compresses the crop into face.png and recycles it; bitmapTemp is
								// then reloaded from the file for the preview.
								AsyncImageLoader.comprassImageToFile(bitmapTemp, m_cache_picture_path, 100, 100);
								bitmapTemp.recycle();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						FriendManager.getInstance().clearFaceImageBitmap("file://"+m_cache_picture_path);//清除原来的图片
						//显示新的
						try
						{
							// On a null result or an exception, a toast with the file path is
							// shown instead of the preview.
							bitmapTemp = AsyncImageLoader.loadImageFromUrl("file://"+m_cache_picture_path+";80;80;5.0");
						} catch (Exception e)
						{
							e.printStackTrace();
							bitmapTemp = null;
						}
						
						if(bitmapTemp==null){
							String errorStr = String.format(getResources().getString(R.string.msg_send_selbutnoexist), m_cache_picture_path);
							Toast.makeText(this, errorStr, Toast.LENGTH_LONG).show();
							break;
						}else {
							photoView.setImageBitmap(bitmapTemp);
							break;
						}
					}
				}else {
					// No crop data clears the path, so save will not upload a file.
					m_cache_picture_path = "";
					break;
				}	
			default:
				break;
			}
		}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_user_info_back:
			finish();
			break;
		case R.id.iv_user_info_photo:
			// The photo needs external storage. The dialog gets face.png as the target, plus both
			// request codes, so its results return to onActivityResult.
			String path = FriendManager.getInstance().getExternCachePath();
			if(path!=null){
				m_cache_picture_path = path + "face.png";
				CommonHelper.getInstance().showPhotoDialog(UserInfoActivity.this, FriendManager.getInstance().getExternCachePath()+"face.png", REQUEST_CODE_PHOTO, REQUEST_CODE_PICK);
			}else {
				Toast.makeText(this, R.string.msg_no_sdcard, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_userinfo_nickname:
			intent = new Intent(this, UserInfoForNicknameActivity.class);
			intent.putExtra("nickname", tv_nickname.getText().toString().trim());
			// Request code 0 selects the nickname branch in onActivityResult.
			startActivityForResult(intent,0);
			break;
		case R.id.ll_userinfo_sex:
			final CustomDialog.Builder builder = new CustomDialog.Builder(UserInfoActivity.this);
			builder.setTitle("选择性别");
			View layout = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.radiobutton_item, null);
			builder.setContentView(layout);
			builder.setNegativeButton("取消",  
		            new android.content.DialogInterface.OnClickListener(){ 
		            public void onClick(DialogInterface dialog, int which){ 
		                dialog.dismiss(); 
		            }  
		        });  
			final Dialog dialog = builder.create();
			dialog.show();
			// Preselects the current sex before the listener is attached, so setChecked here does
			// not set the text or dismiss the dialog. Picking either button afterwards sets the
			// text and closes the dialog.
			RadioGroup rg = (RadioGroup) layout. findViewById(R.id.rg_choice);
			RadioButton rb1 = (RadioButton) layout. findViewById(R.id.rb_one);
			rb1.setText("男");
			RadioButton rb2 = (RadioButton) layout. findViewById(R.id.rb_two);
			rb2.setText("女");
			String sexString = tv_sex.getText().toString().trim();
			if(MAN.equals(sexString)){
				rb1.setChecked(true);
			}else if(WOMAN.equals(sexString)){
				rb2.setChecked(true);
			}
			rg.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			      public void onCheckedChanged(RadioGroup group,
			              int checkedId) {
			          switch ( checkedId) {
			              case R.id.rb_one:  
			            	  tv_sex.setText("男");
			            	  dialog.dismiss();
			                 break;
			              case R.id.rb_two:  
			            	   tv_sex.setText("女");
			            	   dialog.dismiss();
			                 break;
			          }
			      }
			});
			break;
		case R.id.ll_userinfo_signal:
			intent = new Intent(this, UserInfoForSignalActivity.class);
			intent.putExtra("signal", tv_signal.getText().toString().trim());
			// Request code 1 selects the signature branch in onActivityResult.
			startActivityForResult(intent,1);
			break;
		case R.id.btn_user_info_save:
			// The profile itself is sent from the handler once the upload reply arrives; with no
			// cache file the existing server photo URL is passed straight to the handler.
			if(checkSave()){
				CommonHelper.showProgress(UserInfoActivity.this, "正在提交个人基本信息...");
				if(m_cache_picture_path!=null && m_cache_picture_path.length()>0){
					final PhotoFile file=new  PhotoFile();
					file.setLocalUri(m_cache_picture_path);
					msgsManager.requestUploadFile(file, true, 0);
				}else{
					// Arg1 1 and arg2 0 are the values the handler's success branch checks, with
					// photoUrl standing in for the returned URL.
					handler.obtainMessage(100, 1, 0, photoUrl).sendToTarget();
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Checks in this order: external storage, then a photo (a server URL or a local file), then
	 * nickname, then sex. It toasts the first failure and returns false; the signature is
	 * optional.
	 */
	private boolean checkSave(){
		boolean flag = true;
		if(FriendManager.getInstance().getExternCachePath()==null){
			Toast.makeText(UserInfoActivity.this, "无SD卡", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if(photoUrl.length()<= 0 && (m_cache_picture_path != null && m_cache_picture_path.length() <= 0)){
			Toast.makeText(UserInfoActivity.this, "请添加头像", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if(tv_nickname.getText().toString().trim().length() <=0){
			Toast.makeText(UserInfoActivity.this, "请添加昵称", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if(tv_sex.getText().toString().trim().length() <=0){
			Toast.makeText(UserInfoActivity.this, "请添加性别", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}
}
