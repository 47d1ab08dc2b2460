/*
 * Lets the user change their password: two fields hold the current and the new password, each has
 * a clear button that is shown only while its field has text, and a checkbox switches both fields
 * between masked and visible input. On save, changePwd first compares the typed current password
 * with the SettingInfo cached in init. It then validates the new one, and only when both checks
 * pass does it ask FriendManager to send the change. A static Handler created in onResume closes
 * the screen on any message it receives. onDestroy recycles the background bitmap and clears that
 * handler.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.SettingInfo;
import com.lanravik.imhere.entity.UpdateUserDetialTag;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;

/**
 * @ClassName: UpdatePasswordActivity
 * @Description: 修改密码
 */
public class UpdatePasswordActivity extends Activity implements OnClickListener {
    /**
     * Static so it can be reached without a reference to this instance; it is created lazily in
     * onResume and reset to null in onDestroy.
     */
    public static Handler mainHandler = null;
    private Button goback;
    private Button save;
    private Button delCurrent;
    private Button delNew;
    private CheckBox showPwd;
    private EditText currentpwd;
    private EditText newpwd;
    /**
     * Cached settings from FriendManager; its m_pwd is what the current-password field is compared
     * against with equals.
     */
    private SettingInfo m_curSettingInfo;
    private FriendManager m_friManager;
    private Bitmap background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_pwd);
        // Kept in a field so that onDestroy can recycle the decoded bitmap.
        background = PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
        findViewById(R.id.lltop_more_pwd).setBackgroundDrawable(new BitmapDrawable(getResources(), background));
        setupViews();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check keeps an existing handler across repeated resumes instead of replacing it
        // each time.
        if (mainHandler == null) {
            mainHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // msg.what and the arguments are ignored, so any message sent here closes the
                    // screen.
                    finish();
                }

            };

        }

    }

    private void setupViews() {
        goback = (Button) findViewById(R.id.more_pwd_back);
        save = (Button) findViewById(R.id.more_pwd_save);
        delCurrent = (Button) findViewById(R.id.more_pwd_current_del);
        delNew = (Button) findViewById(R.id.more_pwd_new_del);
        currentpwd = (EditText) findViewById(R.id.more_pwd_current);
        newpwd = (EditText) findViewById(R.id.more_pwd_new);
        showPwd = (CheckBox) findViewById(R.id.more_pwd_show);
        save.setOnClickListener(this);
        goback.setOnClickListener(this);
        delCurrent.setOnClickListener(this);
        delNew.setOnClickListener(this);
        showPwd.setOnClickListener(this);
        currentpwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the button's layout space, so the row does not
                // shift as text appears or disappears.
                if (s == null || s.length() <= 0) {
                    delCurrent.setVisibility(View.INVISIBLE);
                } else {
                    delCurrent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        newpwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null == s || s.length() <= 0) {
                    delNew.setVisibility(View.INVISIBLE);
                } else {
                    delNew.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

    }

    public void init() {
        m_friManager = FriendManager.getInstance();
        m_curSettingInfo = m_friManager.getCurSettingInfo();
        ImHereDefine.LOGD(UpdatePasswordActivity.this, "curSetting..." + m_curSettingInfo + " " + m_curSettingInfo.m_id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (background != null) {
            background.recycle();
        }
        // Clearing the static field drops this destroyed instance's handler, so the next instance
        // builds a new one in onResume.
        mainHandler = null;
    }

    public boolean checkCurPwd() {
        boolean flag = false;
        // Exact, case-sensitive match; any mismatch shows the error toast and returns false.
        if (m_curSettingInfo.m_pwd.equals(currentpwd.getText().toString())) {

            flag = true;
        } else {
            Toast.makeText(UpdatePasswordActivity.this, getResources().getString(R.string.input_cur_pwd_error), Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    public boolean checkNewPwd() {
        boolean flag = false;
        // The length bounds are inclusive: 5 or 17 characters show the length hint, while 6 to 16
        // characters go on to the pattern check.
        if (newpwd.getText().length() >= 6 && newpwd.getText().length() <= 16) {
            // The keyboard is hidden as soon as the length passes, before the pattern check runs.
            CommonHelper.getInstance().hideImputMethode(this);
            if (!CommonHelper.isPwdPattern(newpwd.getText().toString())) {
                Toast.makeText(UpdatePasswordActivity.this, getResources().getString(R.string.register_pwd_pattern), Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        } else {
            Toast.makeText(UpdatePasswordActivity.this, getResources().getString(R.string.main_pws_hint), Toast.LENGTH_SHORT).show();
        }

        return flag;
    }

    public void changePwd() {
        // && short-circuits, so a wrong current password stops here without validating the new one
        // or showing a second toast.
        if (checkCurPwd() && checkNewPwd()) {
            CommonHelper.getInstance().hideImputMethode(this);
            // Sends the new password with the password-update request code; the reply is not
            // handled in this class.
            m_friManager.requestModifyFriendInfo((byte) 1, newpwd.getText().toString(), UpdateUserDetialTag.STREAMCOUNTACT_UPDATA_PWD_REQUESTCODE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_pwd_back:
                finish();
                break;
            case R.id.more_pwd_save:
                changePwd();
                break;
            case R.id.more_pwd_current_del:
                currentpwd.setText("");
                break;
            case R.id.more_pwd_new_del:
                newpwd.setText("");
                break;
            case R.id.more_pwd_show:

                // A CheckBox toggles before its click listener runs, so checked means both fields
                // now show plain text and unchecked masks them again.
                if (showPwd.isChecked()) {
                    currentpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    currentpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                break;
            default:
                break;
        }
    }

}
