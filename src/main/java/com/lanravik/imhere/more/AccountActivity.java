/*
 * Runs the account screen that shows and edits the user's own head picture, nickname, signature
 * and sex. A new head picture takes several steps: choicePic offers a photo dialog that writes to
 * a cache file, and a camera result is rotated, compressed and sent to the system cropper. The
 * cropped bitmap comes back under REQUEST_CODE_PICK, is saved to the cache file and shown, and
 * changeFace uploads it through MsgsManager. Upload message 100 then asks FriendManager to modify
 * the profile, and its MSG_NET_MODIFY_FRIEND_INFO reply copies the file into the face directory.
 * Sex changes go through RegisterManager and its replies 7 and 8. init registers the three
 * handlers and onDestroy removes them.
 */
package com.lanravik.imhere.more;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.protocol.NetProtocolLayer;
import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.UpdateUserDetialTag;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.imageview.ReviewImage;
import com.lanravik.imhere.msgs.ExternFile;
import com.lanravik.imhere.msgs.MsgsManager;
import com.lanravik.imhere.register.RegisterManager;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.FileUtils;
import com.lanravik.imhere.widget.CustomDialog;

import java.util.ArrayList;

/**
 * One onClick serves the three editable rows, the back button and the head image, which are all
 * wired in setupViews.
 */
public class AccountActivity extends Activity implements View.OnClickListener {

	private RelativeLayout m_Update_Nikename;
	private RelativeLayout m_Update_Signature;
	private RelativeLayout m_Update_Sex;

	private Button m_goback;
	private ImageView m_head;
	private TextView m_nickName;
	private TextView m_sex;
	private TextView m_signature;

	/**
	 * Holds the sex last picked in the dialog; message 7 turns it into 1 for "男" and 0 otherwise
	 * and stores it in the cached self info.
	 */
	private String sexString;

	/**
	 * Appended to the external cache path, so the camera output and the compressed crop result
	 * share one file and each new picture overwrites the last.
	 */
	private static final String CACHE_PICTURE_NAME = "face.png";
	private static final int REQUEST_CODE_PHOTO = 1;
	/**
	 * Also used as the request code for the cropper in cropPhoto, so cropped results arrive in the
	 * same branch as picked ones.
	 */
	private static final int REQUEST_CODE_PICK = 2;
	/**
	 * Result of the ReviewImage screen started by showReviewImage; a bundle flag of 1 there clears
	 * the head.
	 */
	private static final int REQUEST_CODE_EDITPIC = 3;

	private static final int DIALOG_MSG_CHOICE_PIC = 1;
	private int m_choicePic_checkItemIndex = 0;// 选择照片对话框的选择index

	private Bitmap m_bitmap;

	private FriendManager m_friManager;
	private Handler m_friHandler;

	private FriendInfo m_selfInfo;
	/**
	 * Local path of the head picture: it starts as the stored head path, becomes the cache file
	 * after a pick, is set to null when the camera is cancelled and to "" when the review screen
	 * deletes the picture; changeFace and the friend handler check whether it is empty.
	 */
	private String m_cache_picture_path;

	private MsgsManager m_msgManager;
	private Handler m_msgHandler;
	/**
	 * Set by the photo results; changeFace submits only while it is true and resets it first, so
	 * each change is sent once.
	 */
	private boolean m_bChanged = false;

	private RegisterManager m_registerManager;
	private Handler m_registerHandler;

	private Bitmap m_background;

	private final String MAN = "男";
	private final String WOMAN = "女";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_account);

		// The decoded background is kept in a field so onDestroy can recycle it.
		m_background = PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
		findViewById(R.id.lltop_more_account).setBackgroundDrawable(
				new BitmapDrawable(getResources(), m_background));

		setupViews();
		init();
	}

	private void setupViews() {
		m_Update_Nikename = (RelativeLayout) findViewById(R.id.more_acount_update_nikename);
		m_Update_Signature = (RelativeLayout) findViewById(R.id.more_acount_update_signature);
		m_Update_Sex = (RelativeLayout) findViewById(R.id.more_acount_update_sex);

		m_goback = (Button) findViewById(R.id.more_acount_back);
		m_head = (ImageView) findViewById(R.id.more_acount_head);

		m_nickName = (TextView) findViewById(R.id.more_acount_nikename);
		m_sex = (TextView) findViewById(R.id.set_acount_sex);
		m_signature = (TextView) findViewById(R.id.set_acount_signature);

		m_Update_Nikename.setOnClickListener(this);
		m_Update_Signature.setOnClickListener(this);
		m_Update_Sex.setOnClickListener(this);
		m_goback.setOnClickListener(this);

		m_head.setOnClickListener(this);
	}

	public void init() {
		m_friManager = FriendManager.getInstance();
		ArrayList<Integer> msgsFri = new ArrayList<Integer>();
		// Handles the profile-modify reply, with arg1 == 1 meaning success and arg2 limiting the
		// head work to this screen's request code; the main screen's head refresh is sent on every
		// success, before arg2 is checked.
		m_friHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FriendManager.MSG_NET_MODIFY_FRIEND_INFO:
					if (msg.arg1 == 1) {
						MainActivity.m_handler
								.sendEmptyMessage(MainActivity.UPDATE_MAIN_HEAD);
						if (msg.arg2 == UpdateUserDetialTag.ACCOUNTACT_UPDATA_HEAD_REQUESTCODE) {
							m_selfInfo.getFaceFile()
									.setNetUri((String) msg.obj);
							// A non-empty path means a new picture was uploaded, so it is copied
							// under the file name split out of the returned URL and the face URI
							// points at that copy.
							if (m_cache_picture_path != null
									&& m_cache_picture_path.length() != 0) {
								String des = m_friManager.getFaceFileDir()
										+ ExternFile
												.spilteOutFileName((String) msg.obj);
								FileUtils.getInstance().copyFile(
										m_cache_picture_path, des);
								m_selfInfo.setFaceUri("file://" + des);
							} else {
								m_friManager.clearFaceImageBitmap(m_selfInfo
										.getHeadUri());
								m_selfInfo.setFaceUri("");
							}

							CommonHelper.closeProgress();
							String args = getResources()
									.getString(R.string.head);
							String prompt = String.format(getResources()
									.getString(R.string.net_modify_succ), args);
							Toast.makeText(AccountActivity.this, prompt,
									Toast.LENGTH_SHORT).show();
							m_friManager.updataFriendInfo(m_selfInfo,
									131);
						}
					} else {
						if (msg.arg2 == UpdateUserDetialTag.ACCOUNTACT_UPDATA_HEAD_REQUESTCODE) {
							CommonHelper.closeProgress();
							String args = getResources()
									.getString(R.string.head);
							String prompt = String.format(getResources()
									.getString(R.string.net_modify_fail), args);
							Toast.makeText(AccountActivity.this, prompt,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}
		};
		msgsFri.add(FriendManager.MSG_NET_MODIFY_FRIEND_INFO);
		// Only the message kinds in the list are delivered to this handler.
		m_friManager.addHandleMsg(msgsFri, m_friHandler);

		m_selfInfo = m_friManager.getSelfInfo();
		// If there is no self info, the views keep their layout defaults and m_cache_picture_path
		// stays null.
		if (m_selfInfo != null) {
			String nickName = m_selfInfo.m_nickName;
			if (nickName != null)
				nickName = nickName.trim();
			else
				nickName = "";
			String signature = m_selfInfo.m_baseInfo.m_base.wcsSignature;
			if (signature != null)
				signature = signature.trim();
			else
				signature = "";
			m_nickName.setText(nickName);
			m_signature.setText(signature);
			// Sex 0 is shown as "女" and any other value as "男", matching the 1/0 mapping used when
			// sending.
			if (0 == m_selfInfo.m_baseInfo.getSex()) {
				m_sex.setText("女");
			} else {
				m_sex.setText("男");
			}
			// The same ";80;80;5.0" suffix is added when the cache is cleared and when images are
			// loaded in this class, so the cache keys match.
			String imgUri = m_selfInfo.getHeadUri() + ";80;80;5.0";
			m_friManager.setFriendInfoHead2RoundBitmap(m_head, imgUri,
					R.drawable.set_detail_head, R.drawable.home_icon_head);
			m_cache_picture_path = m_selfInfo.getHeadUriPath();

		}

		m_msgManager = MsgsManager.getInstance();
		ArrayList<Integer> msgs = new ArrayList<Integer>();
		// Handles upload reply 100 for the head request code: arg1 1 stores the returned net URI
		// and starts the profile modify with type byte 2, and arg1 2 ends the progress and shows a
		// failure toast.
		m_msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					if (msg.arg2 == UpdateUserDetialTag.ACCOUNTACT_UPDATA_HEAD_REQUESTCODE
							&& msg.arg1 == 1) {
						m_selfInfo.getFaceFile().setNetUri((String) msg.obj);
						m_friManager
								.requestModifyFriendInfo(
										(byte) 2,
										m_selfInfo.getFaceNetUri(),
										UpdateUserDetialTag.ACCOUNTACT_UPDATA_HEAD_REQUESTCODE);
					} else if (msg.arg2 == UpdateUserDetialTag.ACCOUNTACT_UPDATA_HEAD_REQUESTCODE
							&& msg.arg1 == 2) {
						CommonHelper.closeProgress();
						Toast.makeText(
								AccountActivity.this,
								getResources().getString(
										R.string.net_request_fail),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
		msgs.add(100);
		m_msgManager.addHandleMsg(msgs, m_msgHandler);
		m_registerManager = RegisterManager.getInstance();
		// Message 7 confirms the sex change and reports RESULT_OK to the caller; message 8 puts
		// the label back from the cached sex, which was never changed on failure.
		m_registerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 7:
					Toast.makeText(AccountActivity.this, "修改成功",
							Toast.LENGTH_SHORT).show();
					int sex = "男".equals(sexString) ? 1 : 0;
					FriendManager.getInstance().getSelfInfo().m_baseInfo
							.setSex(sex);
					setResult(Activity.RESULT_OK, getIntent());
					break;
				case 8:
					Toast.makeText(AccountActivity.this, "修改失败",
							Toast.LENGTH_SHORT).show();
					m_sex.setText(0 == FriendManager.getInstance().getSelfInfo().m_baseInfo
							.getSex() ? "女" : "男");
					break;
				default:
					break;
				}
			}
		};
		// Four codes are registered, but only 7 and 8 are acted on.
		ArrayList<Integer> msgsRegister = new ArrayList<Integer>();
		msgsRegister.add(1);
		msgsRegister.add(2);
		msgsRegister.add(7);
		msgsRegister.add(8);
		m_registerManager.addHandleMsg(msgsRegister, m_registerHandler);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 头像
		case R.id.more_acount_head:
			choicePic();
			break;
		// 昵称
		case R.id.more_acount_update_nikename:
			intent = new Intent(this, NikeNameActivity.class);
			intent.putExtra("nikeName", m_selfInfo.m_nickName);
			startActivityForResult(intent, UpdateUserDetialTag.ACCOUNTACT_UPDATA_NICKNAME_REQUESTCODE);
			break;

		// 个性签名
		case R.id.more_acount_update_signature:
			intent = new Intent(this, Update_Signature_Activity.class);
			String currentSignature = m_selfInfo.m_baseInfo.m_base.wcsSignature;
			intent.putExtra("signature",
					currentSignature != null ? currentSignature.trim() : "");
			startActivityForResult(intent, UpdateUserDetialTag.ACCOUNTACT_UPDATA_SIGNATURE_REQUESTCODE);
			break;
		// 性别
		case R.id.more_acount_update_sex:
			final CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("选择性别");
			View view = LayoutInflater.from(this).inflate(
					R.layout.radiobutton_item, null);
			RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_choice);
			RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb_one);
			rb1.setText("男");
			RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb_two);
			rb2.setText("女");
			// Pre-checks the radio button that matches the current label; this runs before the
			// listener is attached, so it sends no request.
			String sexStr = m_sex.getText().toString().trim();
			if ("男".equals(sexStr)) {
				rb1.setChecked(true);
			}
			if ("女".equals(sexStr)) {
				rb2.setChecked(true);
			}
			builder.setContentView(view);

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			final Dialog dialog = builder.create();
			dialog.show();
			// Picking an option closes the dialog; a request is sent only when the label differs,
			// and the label is updated at once and reverted by message 8 if the server refuses.
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.rb_one:
						dialog.dismiss();
						sexString = "男";
						if (!"男".equals(m_sex.getText().toString())) {
							m_sex.setText("男");
							UserDetail info = new UserDetail();
							// The user id comes from the protocol layer's static field, not from
							// m_selfInfo.
							info.userId = String
									.valueOf(NetProtocolLayer.s_nUserID);
							info.sex = 1;
							m_registerManager.updateUserInfo(info,
									"AccountActivity");

						}
						break;
					case R.id.rb_two:
						dialog.dismiss();
						sexString = "女";
						if (!"女".equals(m_sex.getText().toString())) {
							m_sex.setText("女");
							UserDetail info = new UserDetail();
							info.userId = String
									.valueOf(NetProtocolLayer.s_nUserID);
							info.sex = 0;
							m_registerManager.updateUserInfo(info,
									"AccountActivity");
						}
						break;
					default:
						break;
					}
				}
			});
			break;
		case R.id.more_acount_back:
			finish();
			break;
		}

	}

	/**
	 * A null external cache path is taken to mean there is no SD card, so a toast is shown and no
	 * dialog opens.
	 */
	public void choicePic() {
		String path = FriendManager.getInstance().getExternCachePath();
		if (path != null) {
			m_cache_picture_path = path + CACHE_PICTURE_NAME;

			CommonHelper
					.getInstance()
					.showPhotoDialog(
							this,
							FriendManager.getInstance().getExternCachePath()
									+ CACHE_PICTURE_NAME,
							REQUEST_CODE_PHOTO, REQUEST_CODE_PICK);

		} else {
			Toast.makeText(this, R.string.msg_no_sdcard, Toast.LENGTH_SHORT)
					.show();
			return;
		}
	}

	public void showReviewImage() {
		if (m_cache_picture_path != null && m_cache_picture_path.length() > 0) {
			Intent intent = new Intent(this, ReviewImage.class);
			intent.setData(Uri.parse("file://" + m_cache_picture_path));
			startActivityForResult(intent, REQUEST_CODE_EDITPIC);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = null;
		switch (requestCode) {
		case REQUEST_CODE_PHOTO: // 拍照
			ImHereDefine.LOGD(this, "**************photo:resultCode = "
					+ resultCode);
			if (resultCode == RESULT_OK) {
				// On a camera result, the cached bitmap for the old file is cleared, then the
				// photo is rotated and compressed over itself within 1024 by 1024 before cropping.
				m_bChanged = true;
				m_friManager.clearFaceImageBitmap("file://"
						+ m_cache_picture_path + ";80;80;5.0");
				path = FriendManager.getInstance().getExternCachePath();
				if (path != null) {
					m_cache_picture_path = path + CACHE_PICTURE_NAME;
				}

				// 旋转照片
				AsyncImageLoader.rotateImage(m_cache_picture_path);

				// 压缩照片
				AsyncImageLoader.comprassImageToFile(m_cache_picture_path,
						m_cache_picture_path, 1024, 1024);

				cropPhoto();
			} else {
				// A cancelled camera drops the path, so the stored head path is no longer
				// remembered.
				m_cache_picture_path = null;
			}
			break;
		case REQUEST_CODE_PICK:
			if (data != null) {
				// The bitmap arrives in the "data" extra because setCropData asks for return-data;
				// a null bitmap stops the branch and leaves the head unchanged.
				m_bitmap = (Bitmap) data.getParcelableExtra("data");
				if (null == m_bitmap) {
					Toast.makeText(this, "无法获取到图片数据,请尝试使用其他图片浏览器。",
							Toast.LENGTH_LONG).show();
					break;
				}
				ImHereDefine.LOGD(this, "**************photo: === >>> ");
				ImHereDefine.LOGD(this, "**************photo: === >>> ");
				ImHereDefine.LOGD(this, "**************photo: === >>> ");
				ImHereDefine.LOGD(this, "**************photo: === >>> ");
				Bitmap bimap2;
				bimap2 = m_bitmap;

				path = FriendManager.getInstance().getExternCachePath();
				if (path != null) {
					m_cache_picture_path = path + CACHE_PICTURE_NAME;
					try {
						// The bitmap is written to the cache file within 100 by 100 and then
						// recycled; failures are only printed, and the steps below still run.
						AsyncImageLoader.comprassImageToFile(m_bitmap,
								m_cache_picture_path, 100, 100);
						m_bitmap.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				m_bChanged = true;

				// The stale cache entry is cleared before reloading, so the view shows the new
				// file and not an old bitmap.
				m_friManager.clearFaceImageBitmap("file://"
						+ m_cache_picture_path);
				Bitmap bitmapTemp = null;
				try {
					m_friManager.getImageLoader();
					bitmapTemp = AsyncImageLoader
							.loadImageFromUrl("file://"
									+ m_cache_picture_path
									+ ";80;80;5.0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmapTemp == null) {
					String prompt = String.format(getResources().getString(
							R.string.msg_send_selbutnoexist),
							m_cache_picture_path);
					Toast.makeText(this, prompt, Toast.LENGTH_LONG).show();
				} else {

					m_head.setImageBitmap(bitmapTemp);
				}

				// m_bChanged was set just above, so this always starts the upload whenever the
				// pick branch gets this far.
				changeFace();
			}

			break;
		case REQUEST_CODE_EDITPIC:

			if (data != null) {
				m_bChanged = true;
				// Flag 1 in "Bundle-data" marks the picture as deleted, which sets the path to ""
				// so a later changeFace takes the branch that sends an empty URI.
				Bundle bundle = data.getBundleExtra("Bundle-data");
				// 标记为删除图片时，还原默认头像。
				if (bundle != null
						&& bundle.getInt("bundle-data-flag") == 1) {
					m_bChanged = true;
					m_bitmap = null;
					m_cache_picture_path = "";
					m_head.setImageBitmap(null);
				}
			}
			break;
		case UpdateUserDetialTag.ACCOUNTACT_UPDATA_NICKNAME_REQUESTCODE:
			// The label is reloaded from m_selfInfo whatever the resultCode is, so it reflects
			// whatever the nickname screen left in the shared self info.
			m_selfInfo.getNickName();
			String nickName;
			if (m_selfInfo.getNickName() != null) {
				nickName = m_selfInfo.getNickName().trim();
			} else {
				nickName = "";
			}
			m_nickName.setText(nickName);
			break;
		case UpdateUserDetialTag.ACCOUNTACT_UPDATA_SIGNATURE_REQUESTCODE:
			// Like the nickname case, this reads the shared self info and trims it, showing ""
			// when it is null.
			String wcsSignature = m_selfInfo.m_baseInfo.m_base.wcsSignature;
			String signature;
			if (m_selfInfo.m_baseInfo.m_base.wcsSignature != null) {
				signature = m_selfInfo.m_baseInfo.m_base.wcsSignature.trim();
			} else {
				signature = "";
			}
			m_signature.setText(signature);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handlers are removed so the managers stop posting to this destroyed activity;
		// m_registerManager is assumed non-null because init always sets it.
		if (m_friManager != null) {
			m_friManager.remHandle(m_friHandler);
		}

		if (m_msgManager != null) {
			m_msgManager.remHandle(m_msgHandler);
		}
		m_registerManager.remHandle(m_registerHandler);
		m_registerManager = null;
		if (m_background != null) {
			m_background.recycle();
		}
	}

	/**
	 * Starts the head submission: with a picture it uploads the file first, and reply 100 then
	 * does the modify; without one it asks for the modify directly with an empty URI.
	 */
	public void changeFace() {
		if (m_bChanged) {
			m_bChanged = false;

			CommonHelper.showProgress(this, "正在提交头像信息...");

			if (m_cache_picture_path != null
					&& m_cache_picture_path.length() > 0) {
				PhotoFile file = new PhotoFile();
				file.setLocalUri(m_cache_picture_path);

				m_msgManager
						.requestUploadFile(file, true,
								UpdateUserDetialTag.ACCOUNTACT_UPDATA_HEAD_REQUESTCODE);
			} else {
				m_friManager.requestModifyFriendInfo(
						(byte) 2, "",
						UpdateUserDetialTag.ACCOUNTACT_UPDATA_HEAD_REQUESTCODE);
			}
		}
	}

	/**
	 * Copies the picture to the fixed name face.jpg in the face directory and points the self info
	 * at it; with no picture it clears the face URI, and both paths push the info with flag 128.
	 */
	public void save() {
		if (m_cache_picture_path != null && m_cache_picture_path.length() > 0) {
			String path = FriendManager.getInstance().getFaceFileDir();
			if (path != null) {
				path = path + "face.jpg";
				FileUtils.getInstance().copyFile(m_cache_picture_path, path);

				m_selfInfo.setFaceUri("");
				m_selfInfo.setFaceUri("file://" + path);

				m_friManager.clearImagBitmap(m_selfInfo.getHeadUri()
						+ ";80;80;5.0");
				m_friManager.clearImagBitmap(m_selfInfo.getHeadUri()
						+ ";80;80;5.0");
				m_friManager.clearImagBitmap(m_selfInfo.getHeadUri()
						+ ";80;80;5.0");

				m_friManager.updataFriendInfo(m_selfInfo,
						128);
			}
		} else {
			m_selfInfo.setFaceUri("");
			m_friManager.updataFriendInfo(m_selfInfo,
					128);
		}
	}

	/**
	 * Opens the system crop action on the cache file and routes its result to the pick branch; if
	 * no app handles it, the error is only logged, the head stays unchanged and m_bChanged stays
	 * true.
	 */
	public void cropPhoto() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		String dataPath = "file://" + m_cache_picture_path;
		intent.setDataAndType(Uri.parse(dataPath), "image/*");
		setCropData(intent);
		try {
			startActivityForResult(intent, REQUEST_CODE_PICK);
		} catch (Exception e) {
			e.printStackTrace();
			ImHereDefine.LOGD(this, "not found crop app");
		}
	}

	/**
	 * Requests a 1:1 crop scaled to a 150 by 150 output and returned inline as a bitmap, which the
	 * pick branch reads from the "data" extra.
	 */
	public void setCropData(Intent intent) {
		if (null != intent) {
			// 是否可裁剪
			intent.putExtra("crop", "true");
			// x,y方向的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 输出图片的宽度和高度
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);

			// 缩放
			intent.putExtra("scale", true);

			// 如果true，则直接返回bitmap
			// 如果false，则需要使用缓存
			intent.putExtra("return-data", true);
		}
	}

}
