/*
 * Lets a user pick the server base URL and logging options, then saves them and exits the app.
 * onCreate fills the editor and the check icons from ServerConfig, and it reads the log file's
 * size off the main thread. The release row, the debug row and the text watcher keep the check
 * icons in step with the edited URL. The log toggles change only the fields logEnabled and
 * resetLog. These are written to ServerConfig together with the URL only when OK is pressed, after
 * which the log file is deleted and the other activities are finished.
 */
package cn.galtadex.cupid.android.module.common.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonUtils;
import cn.galtadex.cupid.android.common.ExecutorHolder;
import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.base.BaseTitleActivity;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.OnClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.utils.FileUtils;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.ObjectUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

import java.io.File;

/**
 * <b>功能描述：</b>程序选择debug环境
 */
@BindView(value = R.layout.activity_debugenv_config)
public class DebugEnvConfigActivity extends BaseTitleActivity {
    @BindView(value = R.id.et_content)
    EditText etContent;
    @BindView(value = R.id.tv_release)
    TextView tvRelease; // 正式版
    @BindView(value = R.id.tv_debug)
    TextView tvDebug; // 测试版
    @BindView(value = R.id.tv_openlog)
    TextView tvOpenLog; // 打开日志
    @BindView(value = R.id.tv_logFilePath)
    TextView tvLogFilePath; // 日志路径
    @BindView(value = R.id.tv_readerlogFile)
    TextView tvReaderLogFile; // 阅读日志
    @BindView(value = R.id.vg_log)
    ViewGroup vgLog; // 日志信息所在的View容器
    @BindView(value = R.id.tv_resetlog)
    TextView tvResetLog; // 重置日志收集

    private boolean logEnabled; // 是否打开日志
    private boolean resetLog; // 是否重置日志
    private String logFilePath; // 日志文件的完整路径


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view returned by ViewInjector.inject is set as the content, and the bound view
        // fields below are used only after this call.
        setContentView(ViewInjector.inject(this));

        setTitle("配置");

        // 显示正式版和测试版的域名
        tvRelease.setText("正式版：http://api.service.example");
        tvDebug.setText("测试版：http://apitest.service.example");

        // 初始化图标的选中状态
        String url = ServerConfig.baseUrl;
        // A URL matching neither preset leaves both icons unchecked; the comparison is exact, so a
        // trailing slash or space also leaves them unchecked.
        if (url.equals("http://api.service.example")) {
            setSelectedIcon(tvRelease, true);
        } else if (url.equals("http://apitest.service.example")) {
            setSelectedIcon(tvDebug, true);
        }

        //初始化编辑框信息
        etContent.setText(url);
        // Puts the cursor after the last character of the URL, so typing appends to it.
        etContent.setSelection(url.length());

        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 编辑框文本变化后,判断是否是正式版和测试版，若是则选中，否则全部取消
                setSelectedIcon(tvRelease, false);
                setSelectedIcon(tvDebug, false);
                if (s.toString().equals("http://api.service.example")) {
                    setSelectedIcon(tvRelease, true);
                } else if (s.toString().equals("http://apitest.service.example")) {
                    setSelectedIcon(tvDebug, true);
                }
            }
        });


        logEnabled = ServerConfig.logEnabled; // 获取是否设置了打开日志
        // 设置日志开关是否选中的状态
        setSelectedIcon(tvOpenLog, logEnabled);
        // The log details group is shown only while logging is on; openLog keeps this in step when
        // the switch is toggled.
        vgLog.setVisibility(logEnabled ? View.VISIBLE : View.GONE);

        // 加载日志路径
        logFilePath = LogUtils.getLogFilePath() + LogUtils.getLogFileName(); // 获取日志的完整文件名
        tvLogFilePath.setText("日志路径：" + logFilePath); // 设置日志的路径

        resetLog = ServerConfig.isResetLogEnabled();
        // 设置是否重置收集日志的状态
        setSelectedIcon(tvResetLog, resetLog);

        // 若不存在日志文件，隐藏阅读日志按钮
        if (!FileUtils.isFileExists(logFilePath)) {
            tvReaderLogFile.setVisibility(View.GONE);
        } else {
            tvReaderLogFile.setVisibility(View.VISIBLE);
            // The file length is read on the ExecutorHolder pool rather than the main thread, and
            // the label is then set through runOnUiThread because views may only be touched on the
            // UI thread.
            ExecutorHolder.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // 检查日志文件的大小并更新UI
                    final File file = new File(logFilePath);
                    // The file is checked again because it can be deleted, for example by
                    // clearLogFile, between the check in onCreate and this task running; if it is
                    // gone, the label keeps its layout text.
                    if (file.exists()) {
                        final long length = file.length();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvReaderLogFile.setText("查看日志：" + FileUtils.formatFileSize(length));
                            }
                        });
                    }
                }
            });
        }
    }


    @OnClick(value = R.id.btn_ok)
    public void btnOK(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Input is trimmed, so whitespace-only input counts as empty and is rejected with a
            // toast.
            String inputUrl = etContent.getText().toString().trim();
            if (ObjectUtils.isEmpty(inputUrl)) {
                ToastUtils.showToast("请输入域名");
                return;
            }

            // 保存配置域名，并重启程序
            ServerConfig.saveEnvConfig(inputUrl, logEnabled, resetLog);
            // 删除日志文件
            FileUtils.deleteFile(LogUtils.getLogFilePath() + LogUtils.getLogFileName());
            // Runs after saving and deleting the log, so the config is stored before the other
            // activities are finished and App.exit(true) is called.
            ActivityStack.finishOthersAndTrim();
            App.getInstance().exit(true);
        }
    }


    @OnClick(value = R.id.tv_release)
    public void btnRelease(View v) {
        // setText also fires the text watcher, which already checks this row; the calls below set
        // the same state directly.
        etContent.setText("http://api.service.example");
        etContent.setSelection("http://api.service.example".length());
        setSelectedIcon(tvRelease, true); // 选中正式版的图标
        setSelectedIcon(tvDebug, false); // 取消测试版的选中
    }


    @OnClick(value = R.id.tv_debug)
    public void btnDebug(View v) {
        etContent.setText("http://apitest.service.example");
        etContent.setSelection("http://apitest.service.example".length());
        setSelectedIcon(tvRelease, false); // 取消正式版的选中
        setSelectedIcon(tvDebug, true); // 选中测试版的选中
    }


    @OnClick(value = R.id.tv_readerlogFile)
    public void readerLogFile() {
        // The path is built the same way as logFilePath in onCreate, and the file is handed to
        // CommonUtils.openFile as plain text.
        CommonUtils.openFile(this, LogUtils.getLogFilePath() + LogUtils.getLogFileName(), "text/plain");
    }


    @OnClick(value = R.id.tv_clearlog)
    public void clearLogFile() {
        // 删除日志文件
        FileUtils.deleteFile(LogUtils.getLogFilePath() + LogUtils.getLogFileName());
        // Only the read button is hidden; the path label and the size text stay as they are.
        tvReaderLogFile.setVisibility(View.GONE);

    }


    @OnClick(value = R.id.tv_openlog)
    public void openLog() {
        // Only the field and the views change here; the choice reaches ServerConfig when OK is
        // pressed.
        logEnabled = !logEnabled;
        vgLog.setVisibility(!logEnabled ? View.GONE : View.VISIBLE);
        setSelectedIcon(tvOpenLog, logEnabled);
    }


    @OnClick(value = R.id.tv_resetlog)
    public void restLog() {
        // Like openLog, this flips only the field, which btnOK saves.
        resetLog = !resetLog;
        setSelectedIcon(tvResetLog, resetLog);
    }


    public void setSelectedIcon(TextView v, boolean selected) {
        Drawable selectIcon = null;
        if (selected) {
            selectIcon = getResources().getDrawable(R.drawable.icon_selected);
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
            // minimum width and height; passing null below removes the right-hand icon when
            // unselected.
            selectIcon.setBounds(0, 0, selectIcon.getMinimumWidth(), selectIcon.getMinimumHeight());
        }
        v.setCompoundDrawables(null, null, selectIcon, null);
    }
}
