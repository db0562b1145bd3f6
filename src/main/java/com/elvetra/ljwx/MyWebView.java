/*
 * Web view that turns on JavaScript, DOM storage and script-opened windows in every constructor.
 * It sorts scroll changes into bottom, top or middle callbacks for one optional listener.
 */
package com.elvetra.ljwx;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化网页显示参数
     */
    private void init() {
        //设置WebView属性，能够执行Javascript脚本
        getSettings().setDomStorageEnabled(true);//设置适应Html5的一些方法
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setJavaScriptEnabled(true);//支持js
    }

    //滚动时调用的方法
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener nothing is computed. Otherwise the page counts as at the bottom when
        // the scaled content height and the view height plus scrollY differ by at most 10 pixels.
        // For example, content 1000 at scale 2 is 2000, and height 800 with scrollY 1195 gives
        // 1995, a gap of 5. The bottom test runs first, so a page no taller than the view reports
        // onPageEnd rather than onPageTop at scrollY 0.
        if (mOnScrollChangeListener == null) {
            return;
        }
        //原理：滚动到底时，当前Y轴滑动的距离+当前View的高度=整个webView内容的高度
        if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) <= 10) {
            //滚动到底部
            mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            //滚动到顶部
            mOnScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            //滚动时未到达顶部或底部
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private OnScrollChangeListener mOnScrollChangeListener;

    /**
     * 容许外部调用的设置回调滚动距离
     */
    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        mOnScrollChangeListener = onScrollChangeListener;
    }

    /**
     * 接口回调
     */
    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);

    }

}
