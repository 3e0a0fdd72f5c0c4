/*
 * Lets the user pick a head image from the camera or the gallery through a popup, asks the system
 * crop screen for a square crop and hands back the bitmap. Intents are not started here: the
 * listener's launchIntent starts them with this class's request codes, and the activity must pass
 * results to onActivityResult. That method sends camera or gallery results on to cropping and
 * decodes the cropped file. outputUri carries state between the steps, first naming the camera
 * file and then the crop target. getFileWithinKb and deleteTempFiles work on the files left
 * behind.
 */
package com.talviren.clouddocumentary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talviren.clouddocumentary.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadHead implements View.OnClickListener, PopupWindow.OnDismissListener {
    private PopupWindow popupWindow;
    private Bitmap headBitmap;
    private File cameraFile;
    private File cropFile;
    private File compressFile;
    private Activity activity;
    private View contentView;

    private final int layoutRes = R.layout.window_upload_head;
    public final int takePhotoId = R.id.tv_take_photo;
    public final int pickPhotoId = R.id.tv_pick_pic;
    private final int cancelId = R.id.tv_cancel;
    
    //退出的动画
	private final int animStyle = R.style.PopupAnimation;
		
	/**
	 * Distinct codes let onActivityResult tell camera, gallery and crop results apart; they must
	 * come back unchanged from the activity.
	 */
	private final int cropRequestCode = 1110;
	private final int cameraRequestCode = 1111;
	private final int pickRequestCode = 1112;
	//裁剪图片属性配置 --头像剪裁
    private final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private final String extension = ".png";
    /**
     * Edge length in pixels requested from the crop screen; with a 1:1 aspect the result is asked
     * to be 200 by 200.
     */
    private int outputSize = 200;    
    private Uri outputUri;

    private OnIntentResultListener resultListener;

    public UploadHead(Activity activity) {
        this.activity = activity;
        createPopup();
    }

    // region 工具方法
    private Bitmap decodeUri(Uri uri) {
        // try-with-resources closes the stream; a missing file or read error gives null, as does
        // data BitmapFactory cannot decode.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Lowers JPEG quality from 100 in steps of 5 while the size in whole KB (truncated) is above
     * kb and quality is above 0, so there are at most 21 encodes; e.g. a kb of 50 accepts up to
     * 52,223 bytes. Only the final bytes are written to targetFile.
     */
    private void compressTo(Bitmap bitmap, File targetFile, int kb) {
        FileOutputStream os = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            //压缩到指定kb，JPEG才按quality压缩
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            while (byteArrayOutputStream.toByteArray().length / 1024 > kb && quality > 0) {
                byteArrayOutputStream.reset();
                quality -= 5;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            }

            os = new FileOutputStream(targetFile);
            os.write(byteArrayOutputStream.toByteArray());
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteArrayOutputStream != null) byteArrayOutputStream.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * outputUri is stored first because the crop case later decodes from it; if no listener is
     * set, the crop is not started but outputUri is still replaced.
     */
    private void startCrop(Uri inputUri, Uri outputUri) {
        this.outputUri = outputUri;

        Intent it = new Intent("com.android.camera.action.CROP");
        it.setDataAndType(inputUri, "image/*");
        it.putExtra("crop", "true");
        it.putExtra("scale", true);
        it.putExtra("aspectX", 1);
        it.putExtra("aspectY", 1);
        it.putExtra("outputX", outputSize);
        it.putExtra("outputY", outputSize);
        // With no data returned, the cropped image exists only in the EXTRA_OUTPUT file, which is
        // why the crop result is read from outputUri.
        it.putExtra("return-data", false);//若为false则表示不返回数据
        it.putExtra("outputFormat", compressFormat.toString());
        //指定输出到file uri
        it.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        it.putExtra("noFaceDetection", true);
        if (resultListener != null) {
            resultListener.launchIntent(it, cropRequestCode);
        }


    }
    /**
     * 设置添加屏幕的背景透明度
     */
    private void setBackgroundDim(boolean dim){
        if (dim) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Dims the activity behind the popup to 70% opacity; onDismiss sets it back to 1.
            lp.alpha = 0.7f;
            activity.getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1f;
            activity.getWindow().setAttributes(lp);
        }
    }
    private void bindClicks() {
        contentView.findViewById(takePhotoId).setOnClickListener(this);
        contentView.findViewById(pickPhotoId).setOnClickListener(this);
        contentView.findViewById(cancelId).setOnClickListener(this);
    }
    private File getPhotoDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }
    private String newFileName() {
        // The name is the current time in milliseconds plus .png, so two names made in the same
        // millisecond collide.
        return System.currentTimeMillis() + extension;
    }
    private Intent buildCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If storage is not mounted, no output file is set and cameraFile keeps its previous
        // value; the camera result is then used only if that file exists.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// MEDIA_MOUNTED表示外部存储卡可用
            // 如果外部存储可用则存储拍照图片
            cameraFile = new File(getPhotoDir(), newFileName());
            outputUri = Uri.fromFile(cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }

        return intent;
    }

    private Intent buildPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }
    private Uri newCropUri() {
        cropFile = new File(getPhotoDir(), newFileName());
        return Uri.fromFile(cropFile);
    }
    // endregion

    // region 给Activity提供的公用方法
    /**
     * 创建popup
     * */
    public PopupWindow createPopup() {
    	// The layout is inflated with no parent, so its root size is ignored and the sizes set on
    	// the popup below apply.
    	contentView= LayoutInflater.from(activity).inflate(
                layoutRes, null);
		popupWindow =new PopupWindow() ;
    	popupWindow.setContentView(contentView);
    	// 设置SelectPicPopupWindow弹出窗体的宽
    	popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    	// 设置SelectPicPopupWindow弹出窗体的高
    	popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    	// 设置SelectPicPopupWindow弹出窗体可点击
    	popupWindow.setFocusable(true);
    	//设置popupwindow的背景为透明
    	popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	//设置点击返回键和popwindow以外的区域都取消popwindow
    		//先设置setBackgroundDrawable,下面这句才有效果
    	 popupWindow.setOutsideTouchable(true);
    	 //设置popwindow的动画
    	 popupWindow.setAnimationStyle(animStyle);
         //添加pop窗口关闭事件
         popupWindow.setOnDismissListener(this);
    	// Needs contentView, so it must follow inflation.
    	bindClicks();
        return popupWindow;
    }
    /**
     * 获取已经压缩到指定大小的图片文件
     *
     * @param kb 压缩目标大小，按kb计
     */
    public File getFileWithinKb(int kb) {
        if (kb > 0) {
            // The crop file is reused only if it is strictly under kb * 1024 bytes, e.g. a kb of
            // 100 needs under 102,400 bytes. Otherwise each call writes a new JPEG compressFile
            // from headBitmap, and only the latest one is remembered for deleteTempFiles. Null
            // comes back for a kb of 0 or less, or when neither a crop file nor a bitmap exists.
            if (cropFile != null && cropFile.exists() && cropFile.length() < (kb * 1024)) {
                Log.e("UploadHead", "截图图片文件大小：" +
                        cropFile.length() / 1024 + "KB，路径：" + cropFile.getAbsolutePath());
                return cropFile;
            } else if (headBitmap != null) {
                compressFile = new File(getPhotoDir(), System.currentTimeMillis() + ".jpg");
                compressTo(headBitmap, compressFile, kb);
                return compressFile;
            }
        }
        return null;
    }
    /**
     * Activity需要在onActivityResult方法中调用此方法
     * */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read; each case instead checks for a camera file, returned data or a
        // crop Uri before continuing.
        switch (requestCode) {
            case cameraRequestCode:
                // 如果拍照发生异常则不进行裁剪
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(activity, "SD卡不存在，操作失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (cameraFile != null && cameraFile.exists()) {
                    // 将头像显示到相册
                    scanMedia(this.activity, outputUri);
                    // buildCameraIntent pointed the camera at outputUri; cropping into a fresh
                    // file then moves outputUri to that file.
                    startCrop(outputUri, newCropUri());
                }
                break;
            case pickRequestCode:
                if (data != null) {
                    // 将图片显示到相册
                    scanMedia(this.activity, data.getData());
                    // The gallery returns the chosen image's Uri in data, which is cropped into a
                    // fresh file just like a camera photo.
                    startCrop(data.getData(), newCropUri());
                }
                break;
            case cropRequestCode:
                if (outputUri != null) {
                    // 将图片显示到相册
                    scanMedia(this.activity, outputUri);
                    // outputUri now names the crop target, so this decodes the cropped image; the
                    // camera original is deleted afterwards, while the crop file stays for
                    // getFileWithinKb.
                    headBitmap = decodeUri(outputUri);
                    // 删除图片
                    if (cameraFile != null && cameraFile.exists()) {
                        Log.e("UploadHead", "拍照图片文件是否删除：" +
                                cameraFile.delete() + " - " + cameraFile.getAbsolutePath());
                    }

                    // onBitmapReady is skipped when decoding failed.
                    if (resultListener != null && headBitmap != null) {
                        resultListener.onBitmapReady(headBitmap);
                    }
                }
                break;
        }
    }
    public void scanMedia(Context context, Uri fileUri) {
        // Asks the media scanner to index the file so it appears in gallery apps.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(fileUri);
        context.sendBroadcast(scanIntent);
    }
    /**
     * 显示弹窗
     * @param view 居中的控件
     * @param gravity 显示的位置
     * */
    public void show(View view, int gravity) {
    	// view only supplies the window to attach to; offsets of 0,0 place the popup exactly at
    	// gravity, e.g. Gravity.BOTTOM puts it at the bottom edge.
    	popupWindow.showAtLocation(view, gravity, 0, 0);
        setBackgroundDim(true);
    }
    public void setOnIntentResultListener(OnIntentResultListener listener) {
        this.resultListener = listener;
    }
    /**
     * 隐藏弹窗
     * */
    public void dismiss() {
        popupWindow.dismiss();
    }
    /**
     * 删除临时生成的图片文件，可在Activity或Fragment销毁时调用
     */
    public void deleteTempFiles() {
        if (cropFile != null && cropFile.exists()) {
            Log.e("UploadHead",
                    "截图图片文件大小：" + cropFile.length() / 1024 + "KB，路径：" + cropFile.getAbsolutePath());
            Log.e("UploadHead", "截图图片文件是否删除：" + cropFile.delete());
        }
        if (compressFile != null && compressFile.exists()) {
            Log.e("UploadHead",
                    "压缩图片文件大小：" + compressFile.length() / 1024 + "KB，路径：" + compressFile.getAbsolutePath());
            Log.e("UploadHead", "压缩图片文件是否删除：" + compressFile.delete());
        }
    }
    // endregion

    // region 响应接口
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case takePhotoId:
                // 调用系统的拍照功能
                if (resultListener != null) {
                    // buildCameraIntent sets cameraFile and outputUri as a side effect, and the
                    // camera result case depends on both.
                    resultListener.launchIntent(buildCameraIntent(), cameraRequestCode);
                }
                // dismiss triggers onDismiss, which undims the activity.
                dismiss();
                break;
            case pickPhotoId:
                if (resultListener != null) {
                    resultListener.launchIntent(buildPickIntent(), pickRequestCode);
                }
                dismiss();
                break;
            case cancelId:
                dismiss();
                break;
        }
    }
    /**
     * 设置屏幕透明度恢复
     * */
	@Override
	public void onDismiss() {
		 setBackgroundDim(false);		
	}
    // endregion

    public interface OnIntentResultListener {
        /**
         * Called with each intent this class needs started, together with the request code its
         * result must carry back to onActivityResult.
         */
        void launchIntent(Intent intent, int requestCode);

        /**
         * Receives the decoded crop; the same bitmap stays in headBitmap for later compression.
         */
        void onBitmapReady(Bitmap bitmap);
    }

}
