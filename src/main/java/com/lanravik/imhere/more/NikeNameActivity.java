/*
 * Edits the user's own nickname. The field is filled from the "nikeName" extra and capped at 12
 * GBK bytes while typing. Saving checks the network, finishes at once if the name is unchanged,
 * and validates it with checkNewName. It then asks FriendManager whether the name is taken, with
 * the reply arriving as message 131 with arg2 2. A free name is stored in m_selfInfo and sent as a
 * modify request. The MSG_NET_MODIFY_FRIEND_INFO reply either commits it, notifies MainActivity
 * and finishes, or restores the previous name.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.CheckUserIDAck;
import com.lanravik.imhere.entity.UpdateUserDetialTag;
import com.lanravik.imhere.friends.FriendInfo;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;

import java.io.UnsupportedEncodingException;

public class NikeNameActivity extends Activity implements View.OnClickListener {
    /**
     * Sent as the tag of the name check and compared with activity_tag in replies, so only this
     * screen's checks are acted on.
     */
    private final String activityName = "NikeNameActivity";

    private EditText nikename;
    private Button goback, save, del;
    private FriendManager m_friManager;
    /**
     * The self record from FriendManager. Its m_nickName is changed before the modify request and
     * rolled back if that request fails.
     */
    private FriendInfo m_selfInfo;
    private Handler m_fri_manageHandler;
    private Bitmap b;
    /**
     * The name held before a modify request, written back if the reply reports failure.
     */
    private String m_prevNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_nikename);
        b = PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
        findViewById(R.id.lltop_more_nikename).setBackgroundDrawable(new BitmapDrawable(getResources(), b));
        setupViews();
        init();
    }

    /**
     * @fn setupViews
     * @brief 初始化组件
     */
    public void setupViews() {
        goback = (Button) findViewById(R.id.more_name_back);
        save = (Button) findViewById(R.id.more_name_save);
        nikename = (EditText) findViewById(R.id.more_name_input);
        del = (Button) findViewById(R.id.more_name_del);
        goback.setOnClickListener(this);
        save.setOnClickListener(this);
        del.setOnClickListener(this);
        // onTextChanged shows the clear button only while the field holds text.
        nikename.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    del.setVisibility(View.VISIBLE);
                } else {
                    del.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                try {
                    String temp = edt.toString();
                    // GBK counts an ASCII letter as one byte and a Chinese character as two, so
                    // the cap is 12 letters or 6 Chinese characters. Deleting inside
                    // afterTextChanged calls the watcher again, so characters keep being dropped
                    // from the end until the text fits. For example, six Chinese characters plus
                    // one letter make 13 bytes, so the letter is dropped. Any exception leaves the
                    // text unchanged.
                    int tempLength = temp.getBytes("GBK").length;
                    // 判断输入中文长度
                    if (tempLength > 12) {
                        //删除最后一个字符
                        edt.delete(temp.length() - 1, temp.length());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * @fn init
     * @brief 初始化数据
     */
    public void init() {
        m_friManager = FriendManager.getInstance();
        m_selfInfo = m_friManager.getSelfInfo();
        // setText runs the watcher, so an incoming name over 12 GBK bytes is cut down as soon as
        // it is shown.
        nikename.setText(getIntent().getStringExtra("nikeName"));
        m_fri_manageHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 131://查询账户是否存在(昵称查询)
                        CheckUserIDAck rxData;
                        boolean isCheckSucc;
                        String actName = msg.getData().getString("activity_tag");
                        if (activityName.equals(actName)) {
                            if (msg.arg1 == 1) {
                                // 成功
                                switch (msg.arg2) {
                                    case 1://id查询
                                        break;
                                    case 2://昵称查询
                                        rxData = (CheckUserIDAck) msg.obj;
                                        isCheckSucc = rxData.mbExist;
                                        if (isCheckSucc) {
                                            Toast.makeText(NikeNameActivity.this, "此昵称已被使用,请重新输入", Toast.LENGTH_SHORT).show();
                                        } else {
                                            CommonHelper.getInstance().hideImputMethode(NikeNameActivity.this);
                                            // The name is stored before the request is built from
                                            // m_selfInfo.getNickName(), and the previous name is kept
                                            // so that a failed reply can put it back.
                                            m_prevNickName = m_selfInfo.m_nickName;
                                            m_selfInfo.m_nickName = nikename.getText().toString();
                                            m_friManager.requestModifyFriendInfo((byte) 0, m_selfInfo.getNickName(), UpdateUserDetialTag.NIKENAMEACT_UPDATA_NICKNAME_REQUESTCODE);
                                        }
                                        break;
                                }
                            } else if (msg.arg1 == 2) {
                                Toast.makeText(NikeNameActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Progress is closed for every 131 message, whatever its tag or result.
                        CommonHelper.closeProgress();
                        break;
                    case FriendManager.MSG_NET_MODIFY_FRIEND_INFO://自己信息设置
                        // An arg1 of 1 means success, and any other value is handled as failure.
                        // arg2 carries the request code, so replies to other requests do nothing
                        // here.
                        if (msg.arg1 == 1) {
                            // 成功
                            switch (msg.arg2) {
                                case UpdateUserDetialTag.NIKENAMEACT_UPDATA_NICKNAME_REQUESTCODE://修改昵称
                                    // MainActivity is told to refresh its nickname. The self
                                    // record then takes the name returned in msg.obj.
                                    MainActivity.m_handler.sendEmptyMessage(MainActivity.UPDATE_MAIN_NICKNAME);
                                    m_selfInfo.setNickName((String) msg.obj);
                                    // Result code 100140 is set for the caller before finish.
                                    setResult(100140);
                                    String args1 = getResources().getString(R.string.nickname);
                                    String toast1 = String.format(getResources().getString(R.string.net_modify_succ), args1);
                                    Toast.makeText(NikeNameActivity.this, toast1, Toast.LENGTH_SHORT).show();
                                    m_friManager.updataFriendInfo(m_selfInfo, 131);
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (msg.arg2) {
                                case UpdateUserDetialTag.NIKENAMEACT_UPDATA_NICKNAME_REQUESTCODE://修改昵称
                                    String args = getResources().getString(R.string.nickname);
                                    // Puts back the name saved before the request, so m_selfInfo
                                    // again holds the name it had before saving.
                                    m_selfInfo.m_nickName = m_prevNickName;
                                    String toast = String.format(getResources().getString(R.string.net_modify_fail), args);
                                    Toast.makeText(NikeNameActivity.this, toast, Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
        };
        // Both reply codes go to the same handler, which tells them apart by msg.what. onDestroy
        // removes it.
        m_friManager.addHandleMsg(Integer.valueOf(131), m_fri_manageHandler);
        m_friManager.addHandleMsg(Integer.valueOf(FriendManager.MSG_NET_MODIFY_FRIEND_INFO), m_fri_manageHandler);
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onDestroy reached before init assigned the manager.
        if (m_friManager != null) {
            m_friManager.remHandle(m_fri_manageHandler);
        }
        if (b != null) {
            b.recycle();
        }
        super.onDestroy();
    }

    /**
     * @return boolean
     * @fn checkNewName
     * @brief 判断用户名是否符合规则
     */
    public boolean checkNewName() {
        // Returns true only for a name of at least 2 characters and at most 12 GB2312 bytes that
        // CommonHelper.checkNickName accepts. Each failure shows its own toast. For example, "a"
        // is too short, and seven Chinese characters make 14 bytes and are too long.
        boolean ret = false;
        String temp = nikename.getText().toString();
        try {
            if (temp.length() < 2 || temp.getBytes("GB2312").length > 12) {
                if (temp.length() < 2) {
                    Toast.makeText(NikeNameActivity.this, getResources().getString(R.string.input_name_short_error), Toast.LENGTH_SHORT).show();
                } else if (temp.getBytes("GB2312").length > 12) {
                    Toast.makeText(NikeNameActivity.this, getResources().getString(R.string.input_name_long_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NikeNameActivity.this, getResources().getString(R.string.input_name_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (CommonHelper.getInstance().checkNickName(this, temp)) {
                    ret = true;
                } else {
                    Toast.makeText(NikeNameActivity.this, getResources().getString(R.string.main_nike_prompt2), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @fn saveNickName
     * @brief(保存)
     */
    public void saveNickName() {
        // Without a network connection, the network settings dialog is offered and the save stops.
        if (!CommonHelper.getInstance().checkNetwork(this)) {
            CommonHelper.getInstance().showSetNetWorkDialog(this);
            return;
        }
        // The input is compared with the stored self name, not with the intent extra, and an
        // unchanged name just closes the screen.
        if (!nikename.getText().toString().equals(m_selfInfo.m_nickName)) {//判断输入修改后的新昵称是否与用户信息保存的昵称相同
            if (checkNewName()) {//判断昵称格式是否正确
                CommonHelper.showProgress(this, getResources().getString(R.string.net_request));
                // 2 selects the nickname check. Its reply comes back as message 131 with arg2 2.
                m_friManager.checkUserInfo(nikename.getText().toString(), 2, activityName);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_name_back:
                finish();
                break;
            case R.id.more_name_save:
                saveNickName();
                break;
            case R.id.more_name_del:
                // Clearing the field runs the watcher, which hides this clear button again.
                nikename.setText("");
                break;
            default:
                break;
        }
    }
}
