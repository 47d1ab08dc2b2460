/*
 * Shows a contact picked on the online friend search screen and lets the user send that contact an
 * invitation. Each resume copies the contact from a static field of FriendFindOnlineActivity into
 * the name, phone and message views, and closes the screen when none is set. A shared
 * FriendIntroInfo singleton can supply a FriendInfo and a start flag, which init reads and back
 * clears. Friend-state replies come from the FriendManager singleton through a handler registered
 * in initFriendManager. Each reply updates the friend's m_state, shows a centered toast and closes
 * the screen, returning the FriendInfo to the caller in a result bundle.
 */
package com.lanravik.imhere.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.widget.CustomDialog;

import java.util.ArrayList;

public class FriendsIntroContactActivity extends Activity implements View.OnClickListener{

    /**
     * Key of the FriendInfo parcel inside the "Bundle-data" bundle that resultBack puts in the
     * result intent.
     */
    public static final String BUNDLE_DATA_FRI_INFO = "bundle-data-fri-info";
    public static final int SHARE_ROUTE_FRIENDS = 3;
    public static final int SHARE_POIS_FRIENDS = 4;
    /**
     * Decoded in onCreate and used as the root layout background; it is recycled in onDestroy, so
     * it must not be handed to other views.
     */
    private Bitmap backgroundBitmap;
    static String LOG = "Friend";
    private FriendInfo m_friendInfo = null;
    private Handler m_friHandler;
    private FriendManager m_friManager;
    /**
     * Contact being invited, reloaded from the static FriendFindOnlineActivity field on every
     * setupFriendView; its first phone number is the one shown and invited.
     */
    private ContactInfo m_invite_contactInfo;
    private LinearLayout mSendLayout;
    private TextView m_nameTV;
    private TextView m_telTV;
    private TextView m_resultTV;
    private Button btnSendInvite;

    private String m_cache_picture_path;

    CustomDialog.Builder customBuilder; // 自定义对话框
    Dialog m_dialog = null;
    private static final int REQUEST_CODE_SHARE_POS = 10;

    protected void onCreate(Bundle savedInstanceState) { // activity第一次被创建时调用这个函数
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friends_intro_contact);
        // The decoded bitmap is kept in a field so onDestroy can recycle it once the screen is
        // gone.
        backgroundBitmap = PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
        this.findViewById(R.id.ll_friends_intro).setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
        this.setupViews();
        m_friManager = FriendManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilled on every resume, so a contact changed while this screen was paused is shown
        // when it returns; a null contact closes the screen here.
        this.setupFriendView();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Clears the shared CommonHelper flag whenever this screen leaves the foreground.
        CommonHelper.FRIENDINTRO_TAG = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(m_friManager!=null){
            // Unregisters the handler from the singleton manager so no further replies are
            // delivered to this destroyed activity.
            m_friManager.remHandle(m_friHandler);
        }

        // 释放背景图片
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }

    }

    /**
     * Takes the friend and start flag from FriendIntroInfo only when it holds a friend, so the
     * flag stays 0 otherwise. With no friend at all the screen closes. For the user's own entry,
     * matched by id against getSelfInfo, the send layout is hidden and startup is skipped; any
     * other friend goes to startup with the stored flag.
     */
    public void init() {
        int startupFlag = 0;
        if(FriendIntroInfo.getInstance().mFriInfo!=null){
            startupFlag =FriendIntroInfo.getInstance().flag;
            this.m_friendInfo = FriendIntroInfo.getInstance().mFriInfo;
        }
        if(this.m_friendInfo==null){
            this.back();
        }else{
            this.setupFriendView();
            if(m_friendInfo.getIdInt()==m_friManager.getSelfInfo().getIdInt()){
                mSendLayout.setVisibility(View.GONE);
            } else{
                startup(startupFlag);
            }
        }
    }

    /**
     * Registers one handler for message codes 210, 211, 200 and 10, then asks the manager for
     * details of m_friendInfo.
     */
    private void initFriendManager(){
        m_friManager = FriendManager.getInstance();
        ArrayList<Integer> msgs = new ArrayList<Integer>();
        msgs.add(210);
        msgs.add(211);
        msgs.add(200);
        msgs.add(10);
        m_friManager.addHandleMsg(msgs, m_friHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 210 is the result of adding to or removing from the dirty list: arg1 1 and 2
                    // are successes, 12 is a failed add that resets m_state to 0, and any other
                    // value is a failed removal that sets m_state to 1. It returns, so the arg1
                    // check after the switch is skipped.
                    case 210:
                        if(msg.arg1==1){
                            String toastContent = getResources().getString(R.string.fri_add_todirty_ok);
                            runDifToast(FriendsIntroContactActivity.this,toastContent);
                        }else{
                            if(msg.arg1==2){
                                String toastContent = getResources().getString(R.string.fri_remove_from_dirty_ok);
                                runDifToast(FriendsIntroContactActivity.this,toastContent);
                            }else{
                                if(msg.arg1 ==12){
                                    m_friendInfo.m_state = 0;
                                    String toastContent = getResources().getString(R.string.fri_addtodirty_fail_in_toast);
                                    runDifToast(FriendsIntroContactActivity.this,toastContent);
                                }else{
                                    m_friendInfo.m_state = 1;
                                    String toastContent = getResources().getString(R.string.fri_remfromdirty_fail_in_toast);
                                    runDifToast(FriendsIntroContactActivity.this,toastContent);
                                }
                            }
                        }
                        return;
                    case 211:
                        // 211 is handled only while FriendManager.guest_register holds this
                        // class's simple name; for any other value the message is dropped.
                        try{
                            if(!FriendManager.guest_register.equals(FriendsIntroContactActivity.class.getSimpleName())){
                                return;
                            }
                        }catch(SecurityException e){
                            e.printStackTrace();
                        }
                        // arg1 9 is a successful add (m_state 0, the online list refreshed if that
                        // screen exists), 10 a failed add (m_state -1), 8 a failed delete (m_state
                        // 0), and any other value a successful delete (m_state 2).
                        if(msg.arg1==9){
                            if(FriendFindOnlineActivity.self!=null){
                                FriendFindOnlineActivity.self.refreshLV();
                            }
                            m_friendInfo.m_state = 0;
                            startup(0);
                            String toastContent = getResources().getString(R.string.fri_add_ok);
                            runDifToast(FriendsIntroContactActivity.this,toastContent);
                        }else{
                            if(msg.arg1==10){
                                m_friendInfo.m_state = -1;
                                String toastContent = getResources().getString(R.string.fri_add_fail);
                                runDifToast(FriendsIntroContactActivity.this,toastContent);
                            }else{
                                if(msg.arg1 == 8){
                                    m_friendInfo.m_state = 0;
                                    String toastContent = getResources().getString(R.string.fri_delete_fail);
                                    runDifToast(FriendsIntroContactActivity.this,toastContent);
                                }else{
                                    m_friendInfo.m_state = 2;
                                    startup(0);
                                    String toastContent = getResources().getString(R.string.fri_delete_ok);
                                    runDifToast(FriendsIntroContactActivity.this,toastContent);
                                }
                            }
                        }
                        break;
                    // 200 changes nothing here and only reaches the arg1 check below.
                    case 200:
                        break;
                    // Code 10, although registered, falls here with any other code and is ignored.
                    default:
                        return;
                }
                // Only 211 and 200 reach this. With arg1 1 the contact views are refilled, but for
                // 211 runDifToast has already called back by this point.
                if(msg.arg1==1){
                    setupFriendView();
                }
            };
        });
        m_friManager.requestFriendDetail(m_friendInfo);
    }

    //Toast -- 瞬间显示，设定一时间后小时
    public void runDifToast(Activity activity,String toastContent){
        Toast toast = Toast.makeText(activity, toastContent, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        this.back();
    }

    public void startup(int startupFlag) {
    }

    public void setupViews() {
            this.findViewById(R.id.fri_intro_back).setOnClickListener(this);
            m_nameTV = (TextView) this.findViewById(R.id.fri_invite_intro_name);
            m_telTV = (TextView) this.findViewById(R.id.fri_invite_intro_tel);
            btnSendInvite = (Button) this.findViewById(R.id.btn_intr_send_invite);
            btnSendInvite.setOnClickListener(this);
            m_resultTV = (TextView) this.findViewById(R.id.friend_invite_mess);
    }

    public void setupFriendView() {
            this.m_invite_contactInfo = FriendFindOnlineActivity.m_invite_contactInfo;
            if (this.m_invite_contactInfo == null) {
                this.back();
            } else {
                m_nameTV.setText(m_invite_contactInfo.m_name);
                // Assumes the contact has at least one number; an empty m_phoneNums list throws
                // IndexOutOfBoundsException here.
                m_telTV.setText(m_invite_contactInfo.m_phoneNums.get(0).m_phoneNumber);

                // The resource is a format pattern filled with the contact name, giving the
                // invitation text under the name and number.
                String result =  String.format(this.getResources().getString(R.string.friend_invite_intro_mess),m_invite_contactInfo.m_name);
                m_resultTV.setText(result);
            }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fri_intro_back:
                this.back();
                break;
            case R.id.btn_intr_send_invite: //发送邀请短信
                // Invites the same first phone number that m_telTV shows, through the manager
                // rather than the local sendInvite method.
                m_friManager.sendInvite(this, m_invite_contactInfo.m_phoneNums.get(0).m_phoneNumber);
                break;
        }

    }

    public void back() {
        // The result is set before finish so the caller gets the current FriendInfo. The singleton
        // is then reset to flag -1 and no friend, so a later init does not pick up this friend
        // again.
        this.resultBack();
        this.finish();
        FriendIntroInfo.getInstance().flag = -1;
        FriendIntroInfo.getInstance().mFriInfo = null;
    }

    /**
     * Opens an SMS composer for the contact's first number with an empty body; startActivity
     * throws ActivityNotFoundException when no app handles this type.
     */
    public void sendInvite() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("address", this.m_invite_contactInfo.m_phoneNums.get(0).m_phoneNumber);
            intent.putExtra("sms_body", "");
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes; no result is acted on.
        ImHereDefine.LOGD(this, "onAcitvityResult req=" + requestCode + " res="+ resultCode);
    }

    public void resultBack() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // m_friendInfo is null when the screen closes before any friend was set, so the bundle
        // then carries a null entry under this key.
        bundle.putParcelable(BUNDLE_DATA_FRI_INFO, m_friendInfo);
        intent.putExtra("Bundle-data", bundle);
        setResult(Activity.RESULT_OK, intent);
    }
}
