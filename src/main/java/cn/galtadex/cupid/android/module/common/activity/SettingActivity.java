/*
 * Runs the settings screen: a play-music switch kept in LiveVideoManager preferences, the app
 * cache folder's size and clearing, a version check, web pages for FAQ, about and the user
 * agreement, and logout behind a confirm dialog. onCreate reads the switch state and sums the
 * cache folder's size once. onClick then dispatches on the clicked view's id and keeps switchOn
 * and cacheSize in step with what was saved or deleted. The logout dialog is kept in a field so
 * that both its listener and onDestroy can dismiss it.
 */
package cn.galtadex.cupid.android.module.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.DataLoader;
import cn.galtadex.cupid.android.common.LiveVideoManager;
import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.base.BaseTitleActivity;
import cn.galtadex.cupid.android.common.dialog.TwoButtonDialog;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.common.ConfigCache;
import cn.galtadex.cupid.android.utils.DialogUtil;
import cn.galtadex.cupid.android.utils.FileUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;

import java.io.File;

@BindView(value = R.layout.activity_setting)
public class SettingActivity extends BaseTitleActivity implements View.OnClickListener {
    @BindView(value = R.id.iv_switch)
    ImageView ivSwitch;

    @BindView(value = R.id.tv_cachesize)
    TextView tvCacheSize;

    private SharedPreferences preferences;
    private Dialog logoutDialog;
    private boolean switchOn;
    private long cacheSize;
    private String cacheDir;

    public SettingActivity() {
        // Preferences are fetched in the constructor, before onCreate reads the switch state from
        // them.
        this.preferences = LiveVideoManager.getPreferences();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ViewInjector.inject(this));
        this.setTitle("设置");
        this.switchOn = LiveVideoManager.loadPlayMusic(preferences);
        this.ivSwitch.setImageResource(switchOn ? R.drawable.icon_on : R.drawable.icon_off);
        // The app's cache folder (the file cache and its files) and its size, shown next to the
        // clear-cache item.
        this.cacheDir = FileUtils.getCachePath(ServerConfig.useExternalCache) + File.separator + ServerConfig.systemCacheDir;
        // The size is computed once here, on the main thread, and afterwards changes only when a
        // clear succeeds.
        this.cacheSize = folderSize(new File(cacheDir));
        this.tvCacheSize.setText(FileUtils.formatFileSize(cacheSize));
    }

    /**
     * Total length of the files under file; 0 when it does not exist.
     */
    private static long folderSize(File file) {
        // Sizes add up recursively; for example, a folder with files of 10 and 20 bytes and a
        // subfolder holding 5 bytes gives 35.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when a folder cannot be listed, and such a folder then counts as
        // 0.
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        final Intent intent;
        switch (v.getId()) {
            case R.id.btn_checkVersion:
                DataLoader.getInstance().checkVersion(new ValueCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean success) {
                        // A successful check whose config has a version means an update is
                        // available. A null version means the installed version is current. No
                        // callback is passed, so nothing follows the dialog.
                        if (success) {
                            if (ConfigCache.getConfig().version != null) {
                                showUpdateVersionDialog(ConfigCache.getConfig().version, null);
                            } else {
                                DialogUtil.showAlert("", "当前版本已经是最新版！");
                            }
                        } else {
                            DialogUtil.showAlert("", getString(R.string.error_do));
                        }
                    }
                });
                break;
            case R.id.btn_clearCache:
                // Clearing is skipped when the measured size is 0, for example right after a
                // successful clear.
                if (cacheSize > 0) {
                    boolean success = FileUtils.deleteRecursive(new File(cacheDir));
                    if (success) {
                        // cacheSize is zeroed so that a second tap does nothing, and the label is
                        // set to a fixed 0K rather than formatted.
                        cacheSize = 0;
                        ToastUtils.showToast("清除成功");
                        this.tvCacheSize.setText("0K");
                    } else {
                        ToastUtils.showToast("清除失败");
                    }
                }
                break;
            case R.id.btn_feedback:
                // Each web item opens WebDetailActivity with the url and title extras it reads; an
                // empty url makes that screen close at once.
                intent = new Intent(this, WebDetailActivity.class).putExtra("url", ServerConfig.qaUrl)
                        .putExtra("title", "常见问题");
                this.startActivity(intent);
                break;
            case R.id.btn_about:
                intent = new Intent(this, WebDetailActivity.class).putExtra("url", ServerConfig.aboutUsUrl)
                        .putExtra("title", "关于我们");
                this.startActivity(intent);
                break;
            case R.id.btn_protocol:
                intent = new Intent(this, WebDetailActivity.class).putExtra("url", ServerConfig.rulesUrl)
                        .putExtra("title", "用户协议");
                this.startActivity(intent);
                break;
            case R.id.btn_logout:
                logoutDialog = DialogUtil.showNonCancelableAlertWithListener(
                        "提示",
                        "确定退出登录？",
                        new TwoButtonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onClick(int buttonId) {
                                // The dialog is dismissed for either button, and only button 1
                                // logs the user out.
                                logoutDialog.dismiss();
                                if (buttonId == 1) {
                                    // 注销帐号
                                    AccountManager.logout(SettingActivity.this.getCurrentContext(),
                                            6, "");
                                }
                                return true;
                            }
                        });
                break;
            case R.id.iv_switch:
                // The switch flips only when the save succeeds, so the icon matches the stored
                // value.
                if (LiveVideoManager.savePlayMusic(preferences, !switchOn)) {
                    switchOn = !switchOn;
                    ivSwitch.setImageResource(switchOn ? R.drawable.icon_on : R.drawable.icon_off);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A logout dialog that is still showing is dismissed so it does not outlive the activity's
        // window.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
    }
}
