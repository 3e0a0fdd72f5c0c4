/*
 * Shows the logged-in user's avatar, nickname and masked phone number, and lets the user edit
 * them. initData fills the views from UserManager. It also wires an UploadHead helper whose
 * callbacks launch picker intents and, once a bitmap is ready, upload it. onActivityResult feeds
 * results back into that helper, and headUploadListener saves the returned image path and shows
 * the new bitmap. The edit dialogs change the stored user, so dismiss listeners reread UserManager
 * to refresh the views. uploadHead and userManager are created in initData and must exist before
 * any click or activity result arrives.
 */
package com.talviren.clouddocumentary.main.me.info;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseActivity;
import com.talviren.clouddocumentary.base.BaseAlertDialog;
import com.talviren.clouddocumentary.utils.UploadHead;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.HeadImageResponse;
import com.talviren.httplib.manager.UserManager;
import com.talviren.httplib.utils.ToastUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_info)
public class InfoActivity extends BaseActivity {

    /**
     * Click handler bound to these view ids, with one case below for each id.
     */
    @Event({R.id.backButton, R.id.headLayout,
            R.id.nicknameLayout,
            R.id.phoneLayout,
            R.id.wechatView, R.id.bankView})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton://返回按钮
                finish();
                break;
            case R.id.headLayout://我的头像
                // Opens the avatar picker anchored at the bottom. The choice comes back through
                // onActivityResult and the listener set in initData.
                uploadHead.show(headImageView, Gravity.BOTTOM);
                break;
            case R.id.nicknameLayout://昵称
                EditInfoDialog nicknameDialog = new EditInfoDialog(this);
                // Mode 0 edits the nickname. The label is refreshed from the stored user when the
                // dialog closes, which picks up whatever the dialog saved.
                nicknameDialog.setMode(0).show().setOnDismissListener(new DialogInterface.OnDismissListener() {//编辑昵称，监听dismiss，昵称变更
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        nicknameView.setText(userManager.getUserWithDefaults().getNickName());
                    }
                });
                break;
            case R.id.phoneLayout://手机号
                String phone = userManager.getUserWithDefaults().getPhone();
                // Only an unbound number opens the editor in mode 1. A bound number just shows an
                // info dialog, so it cannot be replaced from here.
                if (phone == null || phone.isEmpty()) {//无手机号，去绑定
                    EditInfoDialog dialog = new EditInfoDialog(this);
                    dialog.setMode(1).show().setOnDismissListener(new DialogInterface.OnDismissListener() {//编辑手机号，监听dismiss，改变色彩
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            String newPhone = userManager.getUserWithDefaults().getPhone();
                            if (newPhone != null && !TextUtils.isEmpty(newPhone)) {
                                // Restores the color captured in initData, undoing the accent
                                // color used for the bind prompt. Masking keeps the first three
                                // characters and everything from index 7, so 13812345678 becomes
                                // 138****5678.
                                phoneView.setTextColor(originalPhoneColor);
                                phoneView.setText(newPhone.substring(0, 3) + "****" + newPhone.substring(7, newPhone.length()));
                            } else {
                                phoneView.setTextColor(getResources().getColor(R.color.colorAccent));
                                phoneView.setText("去绑定");
                            }
                        }
                    });
                } else {
                    BaseAlertDialog dialog1 = new BaseAlertDialog(this);
                    dialog1.setMessage("当前已绑定手机号码");
                    dialog1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog1.build().show();
                }
                break;
            case R.id.wechatView://微信号
                EditInfoDialog wechatDialog = new EditInfoDialog(this);
                // Mode 2 edits the WeChat ID; no dismiss listener refreshes a view afterwards.
                wechatDialog.setMode(2).show();
                break;
            case R.id.bankView://银行卡管理
                Intent intent = new Intent(this, AccountActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    @ViewInject(R.id.headView)
    ImageView headImageView;

    @ViewInject(R.id.nicknameView)
    TextView nicknameView;

    @ViewInject(R.id.phoneView)
    TextView phoneView;

    UserManager userManager;

    @Override
    public void initData() {
        super.initData();
        // Assigned here before the click handler and upload callbacks read it.
        userManager = UserManager.getInstance(this);
        if (userManager.isLoggedIn()) {
            ImageHelper.getInstance().display(headImageView, R.drawable.head_default, userManager.getUserWithDefaults().getHeadImg());
            nicknameView.setText(userManager.getUserWithDefaults().getNickName());

            String phone = userManager.getUserWithDefaults().getPhone();
            // Captured before any accent color is applied, so the dismiss handler can restore the
            // normal color after binding.
            originalPhoneColor = phoneView.getCurrentTextColor();
            if (phone != null && !TextUtils.isEmpty(phone)) {
                phoneView.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
            } else {
                phoneView.setTextColor(getResources().getColor(R.color.colorAccent));
                phoneView.setText("去绑定");
            }
        }
        // Created whether or not the user is logged in, because the avatar click always calls
        // uploadHead.show.
        uploadHead = new UploadHead(this);
        uploadHead.setOnIntentResultListener(new UploadHead.OnIntentResultListener() {
            @Override
            public void launchIntent(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void onBitmapReady(Bitmap headBitmap) {
                // Kept so a successful upload can show this bitmap without loading the stored
                // image again.
                newHeadBitmap = headBitmap;
                // Asks uploadHead for a file with the size argument 100, then sends it along with
                // the user's id.
                File headFile = uploadHead.getFileWithinKb(100);
                HttpHelper.getUserParams().uploadHeadImage(userManager.getUserWithDefaults().getUserId().intValue(), headFile, headUploadListener);
            }
        });
    }

    int originalPhoneColor;
    Bitmap newHeadBitmap;

    UploadHead uploadHead;

    /**
     * Handles the avatar upload response. It is built in a field initializer, so it captures this
     * activity for its base class.
     */
    HttpResultListener<HeadImageResponse> headUploadListener = new HttpResultListener<HeadImageResponse>(this) {

        @Override
        public void onFinished() {
            super.onFinished();
            // Temporary files made by uploadHead are deleted when the request reports it has
            // finished.
            uploadHead.deleteTempFiles();
        }


        @Override
        public void onResultSuccess(String message, HeadImageResponse response) {
            // Stores the server's image path on the user and persists it, so later reads through
            // UserManager see the new avatar.
            userManager.getUserWithDefaults().setHeadImg(response.getHeadImg());
            userManager.persist();
            headImageView.setImageBitmap(newHeadBitmap);
            ToastUtils.showSuccess(InfoActivity.this, "修改成功");
            // Result code 2222 is returned to the activity that started this one after a
            // successful change.
            setResult(2222);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach uploadHead, so a cancelled pick is dropped.
        if (resultCode == RESULT_OK) {
            uploadHead.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
