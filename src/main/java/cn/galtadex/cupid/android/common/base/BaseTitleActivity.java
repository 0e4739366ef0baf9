/*
 * Base screen that wraps each subclass layout in a shared frame with a title bar, left and right
 * text buttons and a waiting overlay. onBeforeCreate installs the frame. onCreate then looks up
 * its views and wires the buttons to onLeftClick and onRightClick. The setContentView overrides
 * add subclass content inside the content container and leave the frame in place. It also records
 * paused and destroyed state in its own flags.
 */
package cn.galtadex.cupid.android.common.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;

/**
 * @description: 基类Activity
 */
public abstract class BaseTitleActivity extends BaseActivity {

    /**
     * Set after BaseActivity's cleanup in onDestroy and never reset.
     */
    protected boolean destroyedFlag;
    /**
     * True from onPause until the next onResume; it is false before the first resume because of
     * the field default.
     */
    protected boolean paused;
    /**
     * Used by every setContentView override, so subclasses must call those only after
     * super.onCreate; before that it is null.
     */
    private FrameLayout contentContainer;
    private FrameLayout titleBar;
    private View waitingView;
    protected View rootView;
    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;

    @Override
    protected boolean onBeforeCreate() {
        //内容外层布局
        super.setContentView(R.layout.activity_base);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base layout is set inside super.onCreate through onBeforeCreate, so the lookups
        // below must come after this call.
        super.onCreate(savedInstanceState);

        //全局的根容器
        rootView = findViewById(R.id.view_page_root);
        //标题栏左侧按钮
        leftButton = (TextView) findViewById(R.id.tv_page_left_btn);
        //标题栏右侧按钮
        rightButton = (TextView) findViewById(R.id.tv_page_right_btn);
        //标题
        titleView = (TextView) findViewById(R.id.tv_page_title);
        //标题栏布局
        titleBar = (FrameLayout) findViewById(R.id.page_title_bar);
        //内容容器
        contentContainer = (FrameLayout) findViewById(R.id.fl_page_content);
        //等待布局
        waitingView = findViewById(R.id.view_page_waiting);

        // By default onLeftClick calls onBack, which finishes the screen.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyedFlag = true;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the custom title bar and not the window title; titleView is only set once
        // onCreate has run.
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitleIcon(int res) {
        Drawable start = ContextCompat.getDrawable(this, res);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size first; the icon sits after the title text.
        start.setBounds(0, 0, start.getMinimumWidth(), start.getMinimumHeight());
        titleView.setCompoundDrawables(null, null, start, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        // attachToRoot is true, so the layout is appended inside the container; two calls stack
        // both layouts.
        LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
    }

    @Override
    public void setContentView(View view) {
        // A view added without explicit params fills the container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(view, params);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.addView(view, params);
    }

    /**
     * 显示等待布局
     */
    protected void showWaiting() {

        waitingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏等待布局
     */
    protected void hideWaiting() {
        waitingView.setVisibility(View.GONE);
    }

    /**
     * 设置标题栏左侧布局
     */
    protected void setLeftIcon(int res) {
        Drawable start = ContextCompat.getDrawable(this, res);
        start.setBounds(0, 0, start.getMinimumWidth(), start.getMinimumHeight());
        // The icon goes at the start of the button, and the text is cleared so that only the icon
        // shows.
        leftButton.setCompoundDrawables(start, null, null, null);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText("");
    }


    /**
     * 设置标题栏右侧布局
     */
    protected void setRightText(String rightText) {
        rightButton.setText(rightText);
        rightButton.setVisibility(View.VISIBLE);
    }

    protected void setRightIcon(int res) {
        Drawable start = ContextCompat.getDrawable(this, res);
        start.setBounds(0, 0, start.getMinimumWidth(), start.getMinimumHeight());
        // Same bounds rule as setTitleIcon; the icon is placed after any right text.
        rightButton.setCompoundDrawables(null, null, start, null);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏标题栏右侧布局
     */
    protected void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }


    /**
     * 左侧按钮单击事件
     */
    protected void onLeftClick() {
        // The default left action matches the system back key.
        onBack();
    }

    /**
     * 右侧按钮单击事件
     */
    protected void onRightClick() {

    }


}
