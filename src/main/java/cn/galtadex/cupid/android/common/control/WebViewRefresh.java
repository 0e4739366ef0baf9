/*
 * Keeps an attached SwipeRefreshLayout enabled only while the page is scrolled to the top, so a
 * pull starts a refresh only from there.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewRefresh extends WebView {
    /**
     * Optional; when null, the scroll hook does nothing.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public WebViewRefresh(Context context) {
        super(context);
    }

    public WebViewRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewRefresh(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WebViewRefresh(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }
    
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefresh){
    	 swipeRefreshLayout =swipeRefresh;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	 super.onScrollChanged(l, t, oldl, oldt);
    	 if(swipeRefreshLayout!=null){
         	// A scroll of even 1 pixel down disables the layout, and a return to 0 enables it
         	// again. Until the first scroll, the layout keeps its own enabled state.
         	if(this.getScrollY()!=0){
         		swipeRefreshLayout.setEnabled(false);
         	}else{
         		swipeRefreshLayout.setEnabled(true);
         	}
         }
    }
    
    
}
