/*
 * Hosts the post-recording flow in one full-screen, transparent, non-cancelable dialog that swaps
 * its content between three views: the upload view, the save/share view and the video player.
 * KaKaShareView reports button taps through OnShareViewBtnListener and KaKaUploadView reports
 * cancels through OnCancelBtnListener, so this dialog decides which view comes next and which
 * title and file path the upload view gets. The path comes from the share view while the
 * float-window service is running, otherwise from KaKaActivity.shareVideoPath. The saveFile flag
 * records a save or share attempt until reset() clears it, and a lazily built static VCOPClient
 * backs upload cancellation.
 */
package com.lorbetor.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.iqiyi.sdk.android.vcop.api.VCOPClient;
import com.iqiyi.sdk.android.vcop.qichuan.UploadInfor;
import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.floatsystem.KaKaFloatWindowService;
import com.lorbetor.sdk.helper.WbHelper;
import com.lorbetor.sdk.net.NetworkUtils;
import com.lorbetor.sdk.utils.LOG;
import com.lorbetor.sdk.utils.StatisticsLog;
import com.lorbetor.sdk.utils.Utils;

import java.util.List;

/**
 * Implements both child-view listener interfaces and its own dismiss listener, so every button in
 * the child views ends in one of the callbacks below.
 */
public class KaKaDialog extends Dialog implements DialogInterface.OnDismissListener,
        KaKaUploadView.OnCancelBtnListener, KaKaShareView.OnShareViewBtnListener {

    private static final String TAG = "KaKaDialog";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final String MSG_WB_UNAVAILABLE = "没有安装微博客户端，无法分享。";
    private static final String MSG_WX_UNAVAILABLE = "没有安装微信客户端，无法分享。";
    private static final String MSG_NET_UNAVAILABLE = "网络连接不可用";

    /**
     * Shared by every KaKaDialog instance; created on the first getVCOPClient() call and dropped
     * by clearVCOPClient().
     */
    private static VCOPClient vcopClient;

    private Activity mActivity;
    private KaKaVideoPlayerView videoPlayerView;
    private KaKaUploadView mKaKaUploadView;
    private KaKaShareView mKaKaShareView;
    /**
     * Set true by a save click or by any of the three platform clicks, read through isSaveFile(),
     * and cleared only by reset().
     */
    private boolean saveFile;

    public KaKaDialog(Activity activity) {
        super(activity, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        // The dim flag is cleared and the window background made transparent so the activity
        // behind stays visible around the child views.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        LOG.d(TAG, "KaKaDialog");
        this.mActivity = activity;
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The title feature has to be requested before any content is set, and content is set only
        // later, in the show methods.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor outside touches close the dialog, so it is dismissed only from
        // code, which then runs onDismiss.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOnDismissListener(this);

        // All three content views are built once here and reused; the show methods only change
        // which one is attached.
        mKaKaShareView = new KaKaShareView(activity);
        mKaKaUploadView = new KaKaUploadView(activity);
        videoPlayerView = new KaKaVideoPlayerView(activity);
        mKaKaShareView.setOnBtnClickLintener(this);
        mKaKaUploadView.setOnCancelBtnListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // The isShowing guard lets the show methods swap content on a dialog that is already
        // visible without calling Dialog.show again.
        if (!this.isShowing()) {
            super.show();
        }
    }

    public void showEncodingView(int kakaVideo) {
        LOG.d(TAG, "showEncodingView");
        mKaKaUploadView.showEncodingView4ali(kakaVideo);
        // setContentView replaces the previous child, so the dialog moves between views while
        // staying on screen.
        this.setContentView(mKaKaUploadView);
        show();
    }

    public void showSaveView() {
        LOG.d(TAG, "showSaveView");
        mKaKaShareView.showSaveView4ali();
        this.setContentView(mKaKaShareView);
        show();
    }

    public void showVideoPlayer(String path) {
        LOG.d(TAG, "showVideoPlayer");
        // The path is handed to the player before its view is prepared and attached.
        videoPlayerView.setVideoPath(path);
        videoPlayerView.showVideoPlayer4ali();
        this.setContentView(videoPlayerView);
        show();
    }

    @Override
    public void onSaveBtnClick() {
        StatisticsLog.getInstance().add("sdk_save");
        // Only records the choice and shows the path reported by KaKaActivity; no file is written
        // or copied here.
        saveFile = true;
        Toast.makeText(mActivity, "视频文件已保存到\n" + KaKaActivity.getLatestFilePath(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShareBtnClick() {
        StatisticsLog.getInstance().add("sdk_share");
        // Full mode swaps the save panel for the platform buttons inside the same dialog, and lite
        // mode goes straight to upload; any other value does nothing here.
        if (KaKaActivity.sdkMode == KaKaActivity.SDK_MODE_FULL) {
            mKaKaShareView.showShareView4ali();
        }else if (KaKaActivity.sdkMode == KaKaActivity.SDK_MODE_LITE) {
            KaKaDialog.this.setContentView(mKaKaUploadView);
            mKaKaUploadView.setVideoTitle(mKaKaShareView.getEditText());
            if (KaKaFloatWindowService.isRUNNING()) {
                mKaKaUploadView.setFilePath(mKaKaShareView.getFilePath());
            } else {
                mKaKaUploadView.setFilePath(KaKaActivity.shareVideoPath);
            }
            mKaKaUploadView.show();
        }
    }

    @Override
    public void onWXClick() {
        // The flag is raised before the network and app checks, so isSaveFile() is true even when
        // one of the toasts below ends the attempt.
        saveFile = true;
        // Checks run in order: network first, then whether the client package is installed. Only
        // when both pass does the upload view replace the share view.
        if (!NetworkUtils.isNetWorkEnable(mActivity)) {
            Toast.makeText(mActivity, MSG_NET_UNAVAILABLE, Toast.LENGTH_SHORT).show();
        } else if (!Utils.getInstance().checkInstallation(mActivity, "com.tencent.mm")) {
            Toast.makeText(mActivity, MSG_WX_UNAVAILABLE, Toast.LENGTH_SHORT).show();
        } else {
            KaKaDialog.this.setContentView(mKaKaUploadView);
            // Records the share target on the upload view before it is shown.
            mKaKaUploadView.setShare2where(KaKaUploadView.SHARE_WX);
            mKaKaUploadView.setVideoTitle(mKaKaShareView.getEditText());
            if (KaKaFloatWindowService.isRUNNING()) {//如果悬浮球运行状态为“运行中”，则采用“校验后分享功能”
                mKaKaUploadView.setFilePath(mKaKaShareView.getFilePath());//设置待分享的视频文件路径
            } else {//否则采用上次录制视频的“校验后分享功能”
                mKaKaUploadView.setFilePath(KaKaActivity.shareVideoPath);//设置待分享的视频文件路径
            }
            mKaKaUploadView.show();
        }
    }

    @Override
    public void onPYQClick() {
        saveFile = true;
        if (!NetworkUtils.isNetWorkEnable(mActivity)) {
            Toast.makeText(mActivity, MSG_NET_UNAVAILABLE, Toast.LENGTH_SHORT).show();
        } else if (!Utils.getInstance().checkInstallation(mActivity, "com.tencent.mm")) {
            Toast.makeText(mActivity, MSG_WX_UNAVAILABLE, Toast.LENGTH_SHORT).show();
        } else {
            KaKaDialog.this.setContentView(mKaKaUploadView);
            mKaKaUploadView.setShare2where(KaKaUploadView.SHARE_PYQ);
            mKaKaUploadView.setVideoTitle(mKaKaShareView.getEditText());
            if (KaKaFloatWindowService.isRUNNING()) {//如果悬浮球运行状态为“运行中”，则采用“校验后分享功能”
                mKaKaUploadView.setFilePath(mKaKaShareView.getFilePath());//设置待分享的视频文件路径
            } else {//否则采用上次录制视频的“校验后分享功能”
                mKaKaUploadView.setFilePath(KaKaActivity.shareVideoPath);//设置待分享的视频文件路径
            }
            mKaKaUploadView.show();
        }
    }

    @Override
    public void onWBClick() {
        saveFile = true;
        if (!NetworkUtils.isNetWorkEnable(mActivity)) {
            Toast.makeText(mActivity, MSG_NET_UNAVAILABLE, Toast.LENGTH_SHORT).show();
        } else if (!WbHelper.getInstance(mActivity).isWeiboAppInstalled()) {
            Toast.makeText(mActivity, MSG_WB_UNAVAILABLE, Toast.LENGTH_SHORT).show();
        } else {
            KaKaDialog.this.setContentView(mKaKaUploadView);
            mKaKaUploadView.setShare2where(KaKaUploadView.SHARE_WB);
            mKaKaUploadView.setVideoTitle(mKaKaShareView.getEditText());
            if (KaKaFloatWindowService.isRUNNING()) {//如果悬浮球运行状态为“运行中”，则采用“校验后分享功能”
                mKaKaUploadView.setFilePath(mKaKaShareView.getFilePath());//设置待分享的视频文件路径
            } else {//否则采用上次录制视频的“校验后分享功能”
                mKaKaUploadView.setFilePath(KaKaActivity.shareVideoPath);//设置待分享的视频文件路径
            }
            mKaKaUploadView.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LOG.d(TAG, "onDismiss");
        // Every dismissal flushes the statistics events collected so far, such as sdk_save and
        // sdk_share, and then reports to KaKaActivity.
        StatisticsLog.getInstance().uploadStatisticsLog();
        KaKaActivity.recordCommMsg(2);
    }

    @Override
    public void onFailedCancelBtnClick() {
        // When a failed upload or the non-Wi-Fi prompt is cancelled, the dialog goes back to the
        // save view instead of closing; onNotWifiCancelBtnClick does the same.
        showSaveView();
    }

    @Override
    public void onNotWifiCancelBtnClick() {
        showSaveView();
    }

    protected static VCOPClient getVCOPClient() {
        // The first call builds the client from the app key and secret, and later calls return
        // that same instance until clearVCOPClient() empties the field.
        if (vcopClient == null) {
            vcopClient = new VCOPClient(APP_KEY, APP_SECRET, null);
        }
        return vcopClient;
    }

    protected static void clearVCOPClient() {
        vcopClient = null;
    }

    public void cancelAllUploadTask() {
        LOG.d(TAG, "cancelAllUploadTask()");
        try {
            // Every getVCOPClient() call here returns the same cached client, so listing and
            // cancelling act on one instance.
            List<UploadInfor> list = getVCOPClient().getAllNoCompleteUpload();
            // A null or empty list means there is nothing to cancel.
            if (list != null && !list.isEmpty()) {
                for (UploadInfor info : list) {
                    LOG.d(TAG, "UploadInfor :  info.fileId = " + info.getFileiId() + " ; info.filePath = " + info
                            .getFilePath());
                    getVCOPClient().cancelUpload(info.getFileiId());
                }
            }
        } catch (Exception e) {
            // Any exception from listing or cancelling is only logged. Because the loop sits
            // inside the try, uploads after the one that throws are not cancelled.
            LOG.d(TAG, "cancelAllUploadTask FileNotFound   vcop.log");
        }
    }

    public void setFilePath(String filePath) {
        // Only the share view stores the path; the upload view reads it from there while the
        // float-window service is running.
        mKaKaShareView.setFilePath(filePath);
    }

    public boolean isSaveFile() {
        return saveFile;
    }

    public void reset() {
        // Clears the save flag and the state of both child views for the next recording; the
        // static VCOPClient is left as it is.
        saveFile = false;
        mKaKaShareView.reset();
        mKaKaUploadView.reset();
    }

}
