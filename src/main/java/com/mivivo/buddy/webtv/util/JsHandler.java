package com.mivivo.buddy.webtv.util;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Bridge between a WebView page and its screen. loadView, called when a page has finished
 * loading, fits the page to the WebView: no margins, and a page that is a lone picture (the
 * network-test status GIFs) is centred and scaled to the view.
 */
public class JsHandler {

    private final Activity activity;
    private final WebView webView;

    public JsHandler(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void loadView() {
        final String script = "javascript:(function(){"
                + "var b=document.body;if(!b)return;"
                + "b.style.margin='0';b.style.padding='0';b.style.background='transparent';"
                + "var imgs=document.getElementsByTagName('img');"
                + "if(imgs.length==1&&b.children.length==1){"
                + "b.style.textAlign='center';"
                + "imgs[0].style.maxWidth='100%';imgs[0].style.maxHeight='100vh';"
                + "imgs[0].style.margin='auto';imgs[0].style.display='block';}"
                + "})()";
        if (activity == null || webView == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }
}
