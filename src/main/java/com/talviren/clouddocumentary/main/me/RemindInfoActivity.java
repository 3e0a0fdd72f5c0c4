/*
 * Shows one message passed in through the intent extra "OBJ_MESSAGE": its title, its add time
 * formatted by DateStampUtils, and its indented content, each left blank when that field is null.
 * Once the views are filled, it sends a readMessage request for the message id and ignores the
 * outcome; the header back button closes the screen.
 */
package com.talviren.clouddocumentary.main.me;

import android.view.View;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.utils.DateStampUtils;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.dto.MessageDto;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.BaseResponse;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息内容
 */
@ContentView(R.layout.activity_remind_info)
public class RemindInfoActivity extends BaseActivity {

    @ViewInject(R.id.remind_title)
    TextView titleView;

    @ViewInject(R.id.remind_time)
    TextView timeView;

    @ViewInject(R.id.remind_content)
    TextView contentView;

    @Override
    public void initData() {
        super.initData();
        // A missing extra gives null, so nothing is filled in and no request is sent.
        MessageDto messageDto = (MessageDto) getIntent().getSerializableExtra("OBJ_MESSAGE");
        if (messageDto != null) {
            titleView.setText(messageDto.getTitle() != null ? messageDto.getTitle() : "");
            timeView.setText(messageDto.getAddTime() != null ? DateStampUtils.formatFull(messageDto.getAddTime()) : "");
            // 正文前加两个全角空格缩进
            contentView.setText(messageDto.getContent() != null ? ("\u3000\u3000" + messageDto.getContent()) : "");
            // Every callback is empty, so neither success nor failure changes what the user sees.
            HttpHelper.getMeParams().readMessage(messageDto.getId(), new HttpResultListener<BaseResponse>(this) {
                @Override
                public void onStarted() {
                }

                @Override
                public void onResultSuccess(String result, BaseResponse baseData) {
                }

                @Override
                public void onResultFailure(String result, BaseResponse baseData) {
                }

                @Override
                public void onError(Throwable error, boolean isOnCallback) {
                }
            });
        }
    }

    @Event({R.id.header_back})
    private void onClick(View v) {
        // Only the header back button is bound by the Event annotation, so this single case covers
        // every click.
        switch (v.getId()) {
            case R.id.header_back: {
                finish();
                break;
            }
        }
    }
}
