/*
 * Builds the settings screen. Its buttons open the account, traffic, about, help, share and
 * feedback screens, log out through MainActivity, or check for a new version. An update check
 * reads either the cached version reply or a HomeNetManager result tagged for this screen, then
 * offers the download in a dialog. handleDownFile fetches the APK on a worker thread into external
 * storage and reports the outcome through m_handler. Message 2 leads to setupAPK, which installs
 * the archive only if it has this app's package name and signatures. Both handlers are created in
 * init, and the HomeNetManager one is removed in onDestroy.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.lanravik.imhere.ImHereDefine;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.ReqNewVersionACK;
import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.HomeNetManager;
import com.lanravik.imhere.home.MainActivity;
import com.lanravik.imhere.imageview.PhotoFile;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.widget.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MoreActivity extends Activity implements View.OnClickListener {
    /**
     * Matched against the activity_tag of update-check results, so this screen reacts only to
     * results tagged for it.
     */
    private final String ACTIVITNAME = "MoreActivity";
    /**
     * 帐号管理 网络状况 关于 使用帮助 退出登录
     */
    private Button m_account, m_netstat, m_about, m_guide, m_logout, m_updata;
    private Button m_yjfk, m_shareSoft;
    /**
     * m_homeHandler receives version-check results from HomeNetManager. m_handler receives
     * download outcomes from the worker thread: -1 for failure and 2 for success.
     */
    private Handler m_handler, m_homeHandler;
    private HomeNetManager m_homeNetManager;
    private FriendManager friendManager;
    private Bitmap b;
    /**
     * Set by the download thread before it writes, and read by setupAPK after message 2 arrives.
     */
    private String currentFilePath;
    private Button goHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more);
        b = PhotoFile.readBitMap(this, R.drawable.share_bg_fabric);
        // The bitmap is kept in b so onDestroy can recycle it after the background is gone.
        findViewById(R.id.rltop_more).setBackgroundDrawable(new BitmapDrawable(getResources(), b));
        setupViews();
        // init must run after setupViews, because it changes the text of the logout button.
        init();
    }

    /**
     * @brief 初始化
     */
    private void init() {
        // Without a login, the logout button is relabelled as a login button. Its click still
        // sends the same intent to MainActivity.
        if (!MainActivity.isLogin) {
            m_logout.setText("登录");
        }
        friendManager = FriendManager.getInstance();
        m_homeNetManager = HomeNetManager.getInstance();
        // Created in onCreate on the UI thread, so its dialogs and toasts run on that thread.
        m_homeHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HomeNetManager.MSG_CHECKUPDATEVERSION_SUCC:
                        Bundle dataBundle = msg.getData();
                        String actName = dataBundle.getString("activity_tag");
                        // Results tagged for other screens fall through without any dialog or
                        // toast.
                        if (ACTIVITNAME.equals(actName)) {
                            ReqNewVersionACK nvACK = (ReqNewVersionACK) dataBundle.getSerializable("reqNewVersionAck");
                            // isUpdate chooses between the download offer and a plain notice that
                            // no update exists.
                            if (nvACK.isUpdate) {
                                checkUpdatesPrompt(nvACK.strNewVersionUrl, nvACK.strNewVersion);
                            } else {
                                CustomDialog.Builder pagemanageBuilder = new CustomDialog.Builder(MoreActivity.this);
                                pagemanageBuilder.setTitle(R.string.new_version_toast);
                                pagemanageBuilder.setMessage(getResources().getString(R.string.no_new_version_update));
                                pagemanageBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        return;
                                    }
                                });
                                pagemanageBuilder.create().show();
                            }
                        }
                        break;
                    case HomeNetManager.MSG_CHECKUPDATEVERSION_FAIL:
                        String activityName = msg.getData().getString("activity_tag");
                        if (ACTIVITNAME.equals(activityName)) {
                            Toast.makeText(MoreActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(HomeNetManager.MSG_CHECKUPDATEVERSION_SUCC);
        list.add(HomeNetManager.MSG_CHECKUPDATEVERSION_FAIL);
        // Registers one handler for both result codes. onDestroy removes it again.
        m_homeNetManager.addHandleMsg(list, m_homeHandler);
        // The download thread sends to this handler, and it handles the messages on the UI thread,
        // where toasts and starting the installer can run.
        m_handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        Toast.makeText(MoreActivity.this, getResources().getString(R.string.download_err), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(MoreActivity.this, getResources().getString(R.string.complete_download), Toast.LENGTH_SHORT).show();
                        // currentFilePath is set by now, because the worker assigns it before
                        // writing the file and sends 2 only after the copy ends.
                        setupAPK();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void setupViews() {
        m_account = (Button) findViewById(R.id.more_profile_acount);
        m_netstat = (Button) findViewById(R.id.more_profile_netstat);
        m_about = (Button) findViewById(R.id.more_help_about);
        m_guide = (Button) findViewById(R.id.more_help_guide);
        m_logout = (Button) findViewById(R.id.more_main_logout);
        m_updata = (Button) findViewById(R.id.more_main_updata);
        m_yjfk = (Button) findViewById(R.id.more_yjfk);
        m_shareSoft = (Button) findViewById(R.id.more_share_soft);
		m_shareSoft.setOnClickListener(this);
        m_account.setOnClickListener(this);
        m_netstat.setOnClickListener(this);
        m_about.setOnClickListener(this);
        m_guide.setOnClickListener(this);
        m_logout.setOnClickListener(this);
        m_updata.setOnClickListener(this);
        m_yjfk.setOnClickListener(this);
        goHome = (Button) findViewById(R.id.home);
        goHome.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_profile_acount://用户管理(update)
                // The account and traffic screens need a login. Otherwise a login prompt is shown
                // instead.
                if (MainActivity.isLogin) {
                    startActivity(new Intent(MoreActivity.this, AccountActivity.class));
                } else {
                    CommonHelper.showLoginToastDialog(MoreActivity.this);
                }
                break;
            case R.id.more_profile_netstat://网络流量统计
                if (MainActivity.isLogin) {
                    startActivity(new Intent(MoreActivity.this, StreamCountActivity.class));
                } else {
                    CommonHelper.showLoginToastDialog(MoreActivity.this);
                }
                break;
            case R.id.more_help_about://关于
                startActivity(new Intent(MoreActivity.this, AboutActivity.class));
                break;
            case R.id.more_help_guide://帮助
                startActivity(new Intent(MoreActivity.this, GuideActivity.class));
                break;
            case R.id.more_main_updata://检查更新
                // Reads the cached version reply without a network request. It shows the same
                // offer or notice as m_homeHandler.
                ReqNewVersionACK nvACK = ReqNewVersionACK.getInstance();
                if (nvACK.isUpdate) {
                    checkUpdatesPrompt(nvACK.strNewVersionUrl, nvACK.strNewVersion);
                } else {
                    CustomDialog.Builder pagemanageBuilder = new CustomDialog.Builder(MoreActivity.this);
                    pagemanageBuilder.setTitle(R.string.new_version_toast);
                    pagemanageBuilder.setMessage(getResources().getString(R.string.no_new_version_update));
                    pagemanageBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
                    pagemanageBuilder.create().show();
                }
                break;
            case R.id.more_main_logout:
                Intent intent = new Intent(MoreActivity.this, MainActivity.class);
                // CLEAR_TOP closes any activities above an existing MainActivity in the task. The
                // extra "flag" with value 2081 goes along with the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("flag", 2081);
                startActivity(intent);
                break;
            case R.id.home:
                finish();
                break;
            case R.id.more_share_soft:
                startActivity(new Intent(MoreActivity.this, ShareSoftActivity.class));
                break;
            case R.id.more_yjfk:
                startActivity(new Intent(MoreActivity.this, FeedbackActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from HomeNetManager so no later update results reach this finished screen.
        m_homeNetManager.remHandle(m_homeHandler);
        if (b != null) {
            b.recycle();
        }
    }

    /**
     * 提示更新软件
     *
     * @param newVersionUrl
     * @param serverVersion
     */
    public void checkUpdatesPrompt(final String newVersionUrl, final String serverVersion) {
        CustomDialog.Builder builder = new CustomDialog.Builder(MoreActivity.this);
        builder.setTitle(R.string.new_version_toast);
        // The server version string fills the format placeholder in new_version_update.
        builder.setMessage(String.format(getResources().getString(R.string.new_version_update), serverVersion));
        builder.setPositiveButton(R.string.now_update,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The progress dialog stays up until the download thread closes it, on
                        // success or on failure.
                        CommonHelper.showProgress(MoreActivity.this, getResources().getString(R.string.downloading));
                        handleDownFile(newVersionUrl);
                        dialog.dismiss();
                    }
                }
        );
        builder.setNegativeButton(R.string.now_no_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 下载文件
     *
     * @param url
     */
    public void handleDownFile(final String url) {
        // Network and file work runs on a new thread. Results come back only as m_handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                @SuppressWarnings("deprecation")
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse repResponse;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    repResponse = client.execute(get);
                    HttpEntity entity = repResponse.getEntity();
                    entity.getContentLength();
                    is = entity.getContent();
                    // Always writes to ImHere.apk at the root of external storage, replacing any
                    // earlier download of that name.
                    File file = new File(Environment
                            .getExternalStorageDirectory(), "ImHere.apk");
                    // Recorded before the copy starts, so setupAPK finds the same path.
                    currentFilePath = file.getAbsolutePath();
                    fos = new FileOutputStream(file);
                    // Copies in 1024-byte chunks, where ch is the number of bytes actually read
                    // and -1 marks end of stream. For example, a 2500-byte body is written as
                    // 1024, 1024 and 452 bytes, and count ends at 2500.
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    long count = 0;
                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        count += ch;
                    }
                    ImHereDefine.LOGD(MoreActivity.this, "-----------------" + count);
                    fos.flush();
                    if (fos != null) {
                        fos.close();
                    }
                    // Progress is closed before message 2 is sent, so the install step follows a
                    // closed dialog.
                    CommonHelper.closeProgress();
                    m_handler.sendEmptyMessage(2);
                } catch (MalformedURLException e) {
                    // Both failure paths send -1, which shows download_err, and they also close
                    // the progress dialog.
                    m_handler.sendEmptyMessage(-1);
                    CommonHelper.closeProgress();
                    e.printStackTrace();
                } catch (IOException e) {
                    m_handler.sendEmptyMessage(-1);
                    CommonHelper.closeProgress();
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * 安装Apk
     */
    public void setupAPK() {
        // currentFilePath holds the path written by the last download run.
        File apkFile = new File(currentFilePath);
        // An archive that fails the check is deleted and reported with the same message as a
        // failed download.
        if (!isSignedLikeThisApp(apkFile)) {
            apkFile.delete();
            Toast.makeText(MoreActivity.this, getResources().getString(R.string.download_err), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // NEW_TASK with ACTION_VIEW and the package-archive MIME type hands the file to the system
        // package installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and has a
     * signature array equal element by element to the installed app's. A missing or empty array on
     * the installed side gives false, and so does a missing array on the archive side.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return self.signatures != null && self.signatures.length > 0
                    && Arrays.equals(self.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this package's own info cannot be found, the result counts as a mismatch.
            return false;
        }
    }
}
