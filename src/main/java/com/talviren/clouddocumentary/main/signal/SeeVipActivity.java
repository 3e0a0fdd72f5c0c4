/*
 * Shows an HTML string passed in the "STRING" intent extra inside a WebView, with the expert's
 * name as the title when one is given. The WebView's timers are paused and resumed with the
 * activity, and the WebView is destroyed when the screen closes.
 */
package com.talviren.clouddocumentary.main.signal;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.httplib.dto.ExpertDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_seevip)
public class SeeVipActivity extends BaseActivity {

    @ViewInject(R.id.title_text)
    TextView titleText;

    @ViewInject(R.id.webview)
    private WebView webView;

    @Event({R.id.back_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();


        String str = getIntent().getStringExtra("STRING");
        ExpertDto expert = (ExpertDto) getIntent().getSerializableExtra("OBJ_EXPERT");
 // With no HTML the screen returns early, leaving both the title and the WebView blank.
 if(str == null || str.isEmpty()){
     return;
 }
        if(expert!=null&&expert.getName()!=null)
        titleText.setText(expert.getName());
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        // Loads the string as UTF-8 HTML with about:blank as its base URL. JavaScript was enabled
        // just above.
        webView.loadDataWithBaseURL("about:blank", str, "text/html", "utf-8", null);

    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.resumeTimers();
        super.onResume();
    }
}
