/*
 * Runs one video upload-and-share flow in a full-screen translucent layout. The layout swaps
 * between five panels that are inflated once: encoding, mobile-network warning, uploading, failure
 * and share instructions. show() picks the warning panel or the uploading panel by network type,
 * and the uploading panel either starts a new upload or resumes one by fileId on a background
 * pool. Upload callbacks post MSG_UPLOAD_SUCCESS or MSG_UPLOAD_FAILED to mHandler, which then
 * shows the failure panel or shares rsid according to KaKaActivity.sdkMode and share2where.
 * filePath, fileId, rsid, videoTitle and share2where are shared by the worker runnables, the
 * upload callbacks and the UI code, and reset() clears them all.
 */
package com.lorbetor.sdk.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.iqiyi.sdk.android.vcop.api.UploadResultListener;
import com.iqiyi.sdk.android.vcop.api.VCOPException;
import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.activity.KaKaR;
import com.lorbetor.sdk.helper.ApplicationWrapper;
import com.lorbetor.sdk.helper.FileHelper;
import com.lorbetor.sdk.helper.WbHelper;
import com.lorbetor.sdk.helper.WxHelper;
import com.lorbetor.sdk.net.NetworkUtils;
import com.lorbetor.sdk.net.PostRequest;
import com.lorbetor.sdk.utils.LOG;
import com.lorbetor.sdk.utils.StatisticsLog;
import com.lorbetor.sdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class KaKaUploadView extends LinearLayout implements UploadResultListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Lets the host react when the user gives up from the mobile-network panel or from the failure
     * panel; in both cases the view itself only shows a toast.
     */
    protected interface OnCancelBtnListener {
        void onNotWifiCancelBtnClick();
        void onFailedCancelBtnClick();
    }
    private static final String TAG = "KaKaUploadView";
    private Activity mActivity;
    private OnCancelBtnListener mOnCancelBtnListener;
    private String videoTitle;
    /**
     * Set through setShare2where and compared case-insensitively against the SHARE_* constants
     * when an upload succeeds.
     */
    private String share2where = null;
    protected static final String SHARE_WX = "share2wx";
    protected static final String SHARE_PYQ = "share2pengyouquan";
    protected static final String SHARE_WB = "share2weibo";
    
    private static final String SHARE_WX_CONTENT = "还没玩《阿狸农场》？\n友尽，再见！\n快来和阿狸一起玩吧！\n别问！够萌！任性！\n";
    private static final String SHARE_PYQ_CONTENT = "还没玩《阿狸农场》？\n友尽，再见！\n快来和阿狸一起玩吧！\n别问！够萌！任性！\n";
    private static final String FILE_DESCRIPTION = "还没玩《阿狸农场》？\n友尽，再见！\n快来和阿狸一起玩吧！\n别问！够萌！任性！\n";
    private static final String MSG_SHARE_LITE = "主人，视频上传成功啦！只需要在长按粘贴视频的分享链接，就可以分享给其他小伙伴了。";
    private static final String TOAST_UPLOAD_CANCEL = "取消上传";
    
    /**
     * Codes that the worker runnables and upload callbacks post so that the result is handled
     * through mHandler.
     */
    private static final int MSG_UPLOAD_SUCCESS = 0;
    private static final int MSG_UPLOAD_FAILED = 1;
    private static final int MSG_UPLOAD_PROGRESS = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, and
     * handleMessage runs there. Background upload callbacks reach the views only through this
     * handler or through runOnUiThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_SUCCESS :
                    // An empty rsid means no share link came back, so only the local file is
                    // offered through the share dialog. Any sdkMode other than SDK_MODE_FULL or
                    // SDK_MODE_LITE does nothing on success.
                    if(TextUtils.isEmpty(rsid)) {
                        KaKaActivity.showShareDialog(filePath);
                    } else {
                        if(KaKaActivity.sdkMode == KaKaActivity.SDK_MODE_FULL) {
                            // In full mode, setShare2where must have been called with one of the
                            // SHARE_* values before the upload finishes. A value that matches none
                            // of them shares nothing.
                            if(share2where.equalsIgnoreCase(SHARE_WX)) {
                                share2WXBySDK(false);
                            } else if (share2where.equalsIgnoreCase(SHARE_PYQ)) {
                                share2WXBySDK(true);
                            } else if (share2where.equalsIgnoreCase(SHARE_WB)) {
                                share2WBBySDK();
                            }
                        } else if(KaKaActivity.sdkMode == KaKaActivity.SDK_MODE_LITE) {
                            Utils.getInstance().copyText2Clipboard(SHARE_WX_CONTENT + "\n" + rsid);
                            Toast.makeText(mActivity, MSG_SHARE_LITE, Toast.LENGTH_SHORT).show();
                            KaKaActivity.showShareDialog(filePath);
                        }
                    }
                    break;
                case MSG_UPLOAD_FAILED :
                    showFailedView4ali();
                    break;
                default :
                    break;
            }
        }
    };
    protected KaKaUploadView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        
        setBackgroundResource(KaKaR.drawable.kaka_ali_translucent);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        // Every panel is built here once. Each show method afterwards only changes which panel is
        // the layout's single child.
        init();
    }

    /**
     * Each panel is inflated with a null parent, so it stays detached until a show method adds it.
     * The same instances are reused for every upload.
     */
    private void init() {
        initEncodingView4ali();
        initNotWifiView4ali();
        initUploadingView4ali();
        initFailedView4ali();
        initHow2ShareView4ali();
    }
    
    private View encodingView4ali;
    private ImageView encodingViewTitle;
    private void initEncodingView4ali() {
        encodingView4ali = inflate(mActivity, KaKaR.layout.kaka_ali_encoding, null);
        encodingViewTitle = (ImageView) encodingView4ali.findViewById(KaKaR.id.kaka_ali_encoding_title);
    }
    /**
     * A type of 0 selects the normal encoding title and 1 selects the timeout title; any other
     * value keeps the last title set. reset() runs first and clears every field, filePath
     * included, so setFilePath must be called again after this and before show().
     */
    protected void showEncodingView4ali(int type) {
        reset();
        removeAllViews();
        switch (type) {
            case 0 :
                encodingViewTitle.setImageResource(KaKaR.drawable.kaka_ali_title_encoding);
                break;
            case 1 :
                encodingViewTitle.setImageResource(KaKaR.drawable.kaka_ali_title_encoding_timeout);
                break;
            default :
                break;
        }
        addView(encodingView4ali);
    }
    
    private View notWifiView4ali;
    private ImageButton resumeuploadBtn4ali;
    private ImageButton canceluploadBtn4ali;
    /**
     * Each button gets both listeners: onTouch passes the event to Utils, and onClick performs the
     * action.
     */
    private void initNotWifiView4ali() {
        notWifiView4ali = inflate(mActivity, KaKaR.layout.kaka_ali_notwifi, null);
        resumeuploadBtn4ali = (ImageButton) notWifiView4ali.findViewById(KaKaR.id.kaka_ali_btn_resumeupload);
        canceluploadBtn4ali = (ImageButton) notWifiView4ali.findViewById(KaKaR.id.kaka_ali_btn_cancelupload);
        
        resumeuploadBtn4ali.setOnTouchListener(this);
        canceluploadBtn4ali.setOnTouchListener(this);
        
        resumeuploadBtn4ali.setOnClickListener(this);
        canceluploadBtn4ali.setOnClickListener(this);
    }
    /**
     * show() reaches this panel on a 2G/3G connection. The resume button leads to
     * showUploadingView4ali and the cancel button to the listener's onNotWifiCancelBtnClick.
     */
    protected void showNotWifiView4ali() {
        removeAllViews();
        addView(notWifiView4ali);
    }
    
    private View uploadingView4ali;
    private TextView progressText;
    private void initUploadingView4ali() {
        uploadingView4ali = inflate(mActivity, KaKaR.layout.kaka_ali_uploading, null);
        progressText = (TextView) uploadingView4ali.findViewById(KaKaR.id.kaka_ali_text_progress);
    }
    /**
     * A null or empty fileId means nothing has been uploaded since show() cleared it, so the
     * progress text is reset and a new upload starts; otherwise the paused upload continues under
     * the same id. Example: the first show() leaves fileId null, so uploadFile runs. After onError
     * pauses that upload, retry finds fileId set and calls resumeUpload. If authorization failed
     * instead, fileId was never set, so retry uploads from the start.
     */
    protected void showUploadingView4ali() {
        removeAllViews();
        addView(uploadingView4ali);
        if(TextUtils.isEmpty(fileId)) {
            progressText.setText("0%");
            uploadFile();
        } else {
            resumeUpload();
        }
    }
    
    private View failedView4ali;
    private ImageButton failedRetryBtn;
    private ImageButton failedCancelBtn;
    private void initFailedView4ali() {
        failedView4ali = inflate(mActivity, KaKaR.layout.kaka_ali_failed, null);
        failedRetryBtn = (ImageButton) failedView4ali.findViewById(KaKaR.id.kaka_ali_btn_retry);
        failedCancelBtn = (ImageButton) failedView4ali.findViewById(KaKaR.id.kaka_ali_btn_cancel);

        failedRetryBtn.setOnTouchListener(this);
        failedCancelBtn.setOnTouchListener(this);
        
        failedRetryBtn.setOnClickListener(this);
        failedCancelBtn.setOnClickListener(this);
    }
    /**
     * mHandler shows this panel on MSG_UPLOAD_FAILED. Retry re-enters showUploadingView4ali, and
     * cancel calls the listener's onFailedCancelBtnClick.
     */
    protected void showFailedView4ali() {
        removeAllViews();
        addView(failedView4ali);
    }
    
    private View how2shareView4ali;
    private ViewFlipper viewFlipper4ali;
    private ImageButton okBtn4ali;
    private void initHow2ShareView4ali() {
        how2shareView4ali = inflate(mActivity, KaKaR.layout.kaka_ali_how2share, null);
        viewFlipper4ali = (ViewFlipper) how2shareView4ali.findViewById(KaKaR.id.kaka_ali_flipper);
        okBtn4ali = (ImageButton) how2shareView4ali.findViewById(KaKaR.id.kaka_ali_btn_ok);
        
        okBtn4ali.setOnTouchListener(this);
        okBtn4ali.setOnClickListener(this);
    }
    /**
     * The flipper keeps cycling until the OK button stops it in onClick.
     */
    protected void showHow2Share4ali() {
        removeAllViews();
        addView(how2shareView4ali);
        viewFlipper4ali.startFlipping();
    }
    
    /**
     * filePath comes from setFilePath and becomes KaKaActivity.uploadVideoPath once the rename
     * succeeds. fileId is the id returned by the upload client and is used to pause and resume.
     * rsid is the result of postFileId and is appended to every shared text.
     */
    private String filePath;
    private String fileId;
    private String rsid;
    /**使用前必须调用{@link #setFilePath(String)}*/
    protected void show() {
        // Clearing fileId makes the uploading panel start a new upload rather than resume an
        // earlier one.
        fileId = null;
        // On 2G/3G nothing is uploaded until the user presses resume on the warning panel.
        if(NetworkUtils.is2G3GEnabled(mActivity)) {
            showNotWifiView4ali();
        } else {
            showUploadingView4ali();
        }
    }
    
    /**
     * The rename, the authorization and the upload all run off the UI thread, so every result that
     * needs the UI goes back through mHandler.
     */
    private void uploadFile() {
        LOG.d(TAG, "uploadFile(String filePath = " + filePath);
        Utils.getInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                /* 合成片尾 */
                LOG.d(TAG, "合成片尾开始");
                KaKaActivity.recordCommMsg(1);
                // filePath changes only when the rename succeeds. After a failed rename the file
                // is uploaded from its original path.
                boolean isSuccess = FileHelper.renameFile(filePath, KaKaActivity.uploadVideoPath);
                if(isSuccess) {
                    filePath = KaKaActivity.uploadVideoPath;
                }
                LOG.d(TAG, "合成片尾结束  " + filePath);
                
                // Authorization is checked before each upload. On failure the client is cleared
                // through clearVCOPClient and the failure panel is requested.
                if (KaKaDialog.getVCOPClient().authorize().isSuccess()) {
                    Map<String, String> metaData = new HashMap<String, String>();
                    metaData.put("file_name", getVideoTitle());
                    metaData.put("description", FILE_DESCRIPTION);
                    // The returned id is kept so that retry can resume this upload instead of
                    // starting over. This view is passed as the listener for the progress, finish
                    // and error callbacks.
                    fileId = KaKaDialog.getVCOPClient().upload(filePath, metaData, KaKaUploadView.this);
                    StatisticsLog.getInstance().add("sdk_upload");
                } else {
                    LOG.d(TAG, "授权失败");
                    KaKaDialog.clearVCOPClient();
                    mHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }
        });
    }
    
    /**
     * Resumes with the stored fileId after authorizing again; failure is handled the same way as
     * in uploadFile.
     */
    private void resumeUpload() {
        LOG.d(TAG, "resumeUpload");
        Utils.getInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (KaKaDialog.getVCOPClient().authorize().isSuccess()) {
                    LOG.d(TAG, "授权成功");
                    KaKaDialog.getVCOPClient().resumeUpload(fileId, KaKaUploadView.this);
                } else {
                    LOG.d(TAG, "授权失败");
                    KaKaDialog.clearVCOPClient();
                    mHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }
        });
    }

    @Override
    public void onError(VCOPException e) {
        LOG.d(TAG, "onError(VCOPException e)   statusCode = " + e.getStatusCode());
        KaKaDialog.getVCOPClient().pauseUpload(fileId);
        mHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
    }

    @Override
    public void onFinish(String fileId, Bundle values) {
        LOG.d(TAG, "onFinish(String fileId, Bundle values)");
        String result = values.getString("code");
        if (!result.equalsIgnoreCase("A00000")){
            KaKaDialog.getVCOPClient().pauseUpload(fileId);
            mHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
        } else {
            StatisticsLog.getInstance().add("sdk_upload_ok");
            LOG.d(TAG, "fileId=" + fileId);
            PostRequest post = new PostRequest();
            try {
                rsid = post.postFileId(fileId, ApplicationWrapper.getInstance().packageName, ApplicationWrapper.getInstance().appName, getVideoTitle());
            } catch (Exception e) {
                mHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                return;
            }
            LOG.d(TAG, "post.postFileId   result = " + rsid);
            mHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
        }
    }

    @Override
    public void onProgress(String fileId, final int progress) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(progress + "%");
            }
        });
    }

    /**
     * The title is generated only once, as appName + "_" + the current milliseconds; an appName of
     * "Demo" at 1000 ms gives "Demo_1000". Caching it means the upload metadata, postFileId and
     * the shares all use the same title until reset() or setVideoTitle changes it.
     */
    private String getVideoTitle() {
        if(TextUtils.isEmpty(videoTitle)) {
            videoTitle = ApplicationWrapper.getInstance().appName + "_" + System.currentTimeMillis();
        }
        return videoTitle;
    }

    protected void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    protected void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    protected void setShare2where(String share2where) {
        this.share2where = share2where;
    }
    
    /**
     * Sends the share text plus rsid to a fixed external activity. If that activity cannot be
     * started, the exception is only logged.
     */
    private void share2WX() {
        LOG.d(TAG, "share2WX()");
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, SHARE_WX_CONTENT + "\n" + rsid);
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
        }
    }
    
    /**
     * The text is copied to the clipboard first because the intent carries only the thumbnail of
     * KaKaActivity.finalVideoPath as EXTRA_STREAM. A launch failure is logged.
     */
    private void share2PYQ() {
        LOG.d(TAG, "share2PYQ()");
        Utils.getInstance().copyText2Clipboard(SHARE_PYQ_CONTENT + "\n" + rsid);
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        String imagePath = FileHelper.getThumbFilePath(KaKaActivity.finalVideoPath);
        LOG.d(TAG, "imagePath = " + imagePath);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
        }
    }
    
    /**
     * Checks that the app is installed and then that its API is supported, showing a toast for the
     * first check that fails. Only when both pass is filePath shared with rsid, the title and the
     * share text. isTimeline is true for SHARE_PYQ and false for SHARE_WX.
     */
    private void share2WXBySDK(final boolean isTimeline) {
        if( !WxHelper.getInstance().isWXAppInstalled() ) {
            Toast.makeText(KaKaActivity.getAppActivity(), "尚未安装微信客户端，无法分享。'", Toast.LENGTH_SHORT).show();
        } else if ( !WxHelper.getInstance().isWXAppSupportAPI() ) {
            Toast.makeText(KaKaActivity.getAppActivity(), "当前安装的微信客户端不支持微信开放平台，无法分享。", Toast.LENGTH_SHORT).show();
        } else {
            WxHelper.getInstance().shareVideoWebPage(filePath, rsid, getVideoTitle(), SHARE_WX_CONTENT, isTimeline);
        }
    }
    
    /**
     * Sends the text and one thumbnail file URI with ACTION_SEND_MULTIPLE. FLAG_ACTIVITY_NEW_TASK
     * opens the target in its own task, and a launch failure is ignored without logging.
     */
    private void share2WB() {
        LOG.d(TAG, "share2WB()");
        
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, SHARE_WX_CONTENT + "\n" + rsid);
        String imagePath = FileHelper.getThumbFilePath(KaKaActivity.finalVideoPath);
        ArrayList<Uri> imageUriList = new ArrayList<Uri>();
        imageUriList.add(Uri.parse("file://" + imagePath));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriList);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }
    
    /**
     * Shares the thumbnail of KaKaActivity.finalVideoPath, not the uploaded filePath, together
     * with rsid, the title and the common share text.
     */
    private void share2WBBySDK() {
        WbHelper.getInstance(mActivity).shareVideoWebPage(FileHelper.getThumbFilePath(KaKaActivity.finalVideoPath), rsid, getVideoTitle(), SHARE_WX_CONTENT);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == KaKaR.id.kaka_ali_btn_resumeupload) {
            showUploadingView4ali();
        } else if(viewId == KaKaR.id.kaka_ali_btn_cancelupload) {
            Toast.makeText(mActivity, TOAST_UPLOAD_CANCEL, Toast.LENGTH_SHORT).show();
            if(mOnCancelBtnListener != null) {
                mOnCancelBtnListener.onNotWifiCancelBtnClick();
            }
        } else if(viewId == KaKaR.id.kaka_ali_btn_retry) {
            showUploadingView4ali();
        } else if(viewId == KaKaR.id.kaka_ali_btn_cancel) {
            Toast.makeText(mActivity, TOAST_UPLOAD_CANCEL, Toast.LENGTH_SHORT).show();
            if(mOnCancelBtnListener != null) {
                mOnCancelBtnListener.onFailedCancelBtnClick();
            }
        } else if(viewId == KaKaR.id.kaka_ali_btn_ok) {
            viewFlipper4ali.stopFlipping();
            share2PYQ();
        }
    }

    protected void setOnCancelBtnListener(OnCancelBtnListener onCancelBtnListener) {
        mOnCancelBtnListener = onCancelBtnListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utils.getInstance().onTouch(v, event);
        return super.onTouchEvent(event);
    }

    /**
     * Clears all per-upload state. showEncodingView4ali is what calls this, so a new flow must set
     * the file path, and optionally the title and the share target, after the encoding panel
     * appears.
     */
    protected void reset() {
        filePath = null;
        rsid = null;
        fileId = null;
        videoTitle = null;
        share2where = null;
    }

}
