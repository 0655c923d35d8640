/*
 * Builds the save and share panels of the post-recording dialog from two inflated layouts and
 * shows one at a time inside this full-screen LinearLayout, each at a fixed 408×223 dp. Button
 * taps go through one onClick, which either calls KaKaActivity directly (close, play) or forwards
 * to the OnShareViewBtnListener set by the owning dialog. The filePath field must be set before
 * showSaveView4ali, because it drives both the thumbnail and the play button. A TextWatcher caps
 * the share panel's title field at MAX_COUNT characters by trimming text as it is typed.
 */
package com.lorbetor.sdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetor.sdk.activity.KaKaActivity;
import com.lorbetor.sdk.activity.KaKaR;
import com.lorbetor.sdk.helper.FileHelper;
import com.lorbetor.sdk.utils.LOG;
import com.lorbetor.sdk.utils.Utils;

import java.io.File;

/**
 * Acts as the touch, click, text-change and editor-action listener for its own child widgets.
 */
class KaKaShareView extends LinearLayout implements View.OnClickListener, View.OnTouchListener, TextWatcher,
        TextView.OnEditorActionListener {

    private static final String TAG = "KaKaShareView";
    private Activity mActivity;
    /**
     * One LayoutParams object is shared by both panels; dip2px converts the dp size to pixels for
     * the current screen.
     */
    private LayoutParams params;
    private OnShareViewBtnListener mOnShareViewBtnListener;
    private View saveView4ali;
    private View shareView4ali;
    private ImageButton closeBtnSaveView4ali;
    private ImageButton playBtn4ali;
    private ImageButton shareBtn4ali;
    private ImageButton saveBtn4ali;
    private ImageButton closeBtnShareView4ali;
    private ImageButton weixinBtn4ali;
    private ImageButton pengyouquanBtn4ali;
    private ImageButton weiboBtn4ali;
    private ImageView videothumb4ali;
    private EditText editText4ali;
    /**
     * The video shown and played by the save panel. It is null after reset() until setFilePath is
     * called again.
     */
    private String filePath;

    /**
     * Cursor bounds captured in afterTextChanged and moved back as characters are removed.
     */
    private int editStart;
    private int editEnd;
    private static final int MAX_COUNT = 20;

    protected KaKaShareView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        this.setBackgroundResource(KaKaR.drawable.kaka_ali_translucent);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER);
        init();
    }

    private void init() {
        initParams();
        // Both panels are inflated once and kept; the show methods only reattach them with params.
        initSaveView4ali();
        initShareView4ali();
    }

    private void initParams() {
        params = new LayoutParams(Utils.dip2px(mActivity, 408), Utils.dip2px(mActivity, 223));
    }

    private void initSaveView4ali() {
        // Inflated without a parent; showSaveView4ali attaches it later.
        saveView4ali = inflate(mActivity, KaKaR.layout.kaka_ali_save, null);
        closeBtnSaveView4ali = (ImageButton) saveView4ali.findViewById(KaKaR.id.kaka_ali_btn_close_save);
        videothumb4ali = (ImageView) saveView4ali.findViewById(KaKaR.id.kaka_ali_videothumb);
        playBtn4ali = (ImageButton) saveView4ali.findViewById(KaKaR.id.kaka_ali_btn_play);
        shareBtn4ali = (ImageButton) saveView4ali.findViewById(KaKaR.id.kaka_ali_btn_share);
        saveBtn4ali = (ImageButton) saveView4ali.findViewById(KaKaR.id.kaka_ali_btn_save);
        // Each button gets the touch listener, which passes the event to Utils.onTouch, and the
        // click listener, which routes by view id in onClick.
        closeBtnSaveView4ali.setOnTouchListener(this);
        playBtn4ali.setOnTouchListener(this);
        shareBtn4ali.setOnTouchListener(this);
        saveBtn4ali.setOnTouchListener(this);
        closeBtnSaveView4ali.setOnClickListener(this);
        playBtn4ali.setOnClickListener(this);
        shareBtn4ali.setOnClickListener(this);
        saveBtn4ali.setOnClickListener(this);
    }

    protected void showSaveView4ali() {
        // Removing all children first keeps only one panel attached and lets a panel that was
        // shown before be added again, since adding a view that still has a parent throws.
        this.removeAllViews();
        this.addView(saveView4ali, params);
        // Resets to the placeholder so the previous video's thumbnail does not stay on screen.
        videothumb4ali.setImageResource(KaKaR.drawable.kaka_ali_translucent);
        // A thumbnail file at the path given by FileHelper.getThumbFilePath is preferred.
        // Otherwise one is extracted from the video, and ThumbnailUtils returns null when it
        // cannot, which leaves the image empty.
        if (new File(FileHelper.getThumbFilePath(filePath)).exists()) {
            videothumb4ali.setImageURI(Utils.getInstance().getImageContentUri(mActivity, FileHelper.getThumbFilePath
                    (filePath)));
        } else {
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            videothumb4ali.setImageBitmap(bm);
        }
    }

    private void initShareView4ali() {
        shareView4ali = inflate(mActivity, KaKaR.layout.kaka_ali_share, null);
        closeBtnShareView4ali = (ImageButton) shareView4ali.findViewById(KaKaR.id.kaka_ali_btn_close_share);
        editText4ali = (EditText) shareView4ali.findViewById(KaKaR.id.kaka_ali_edit);
        weixinBtn4ali = (ImageButton) shareView4ali.findViewById(KaKaR.id.kaka_ali_btn_weixin);
        pengyouquanBtn4ali = (ImageButton) shareView4ali.findViewById(KaKaR.id.kaka_ali_btn_pengyouquan);
        weiboBtn4ali = (ImageButton) shareView4ali.findViewById(KaKaR.id.kaka_ali_btn_weibo);
        closeBtnShareView4ali.setOnTouchListener(this);
        weixinBtn4ali.setOnTouchListener(this);
        pengyouquanBtn4ali.setOnTouchListener(this);
        weiboBtn4ali.setOnTouchListener(this);
        closeBtnShareView4ali.setOnClickListener(this);
        weixinBtn4ali.setOnClickListener(this);
        pengyouquanBtn4ali.setOnClickListener(this);
        weiboBtn4ali.setOnClickListener(this);
        // Moves the cursor to the end of any text the layout supplies; the watcher is attached
        // only afterwards, so this does not trigger it.
        editText4ali.setSelection(editText4ali.length());
        editText4ali.addTextChangedListener(this);
        editText4ali.setOnEditorActionListener(this);
    }

    protected void showShareView4ali() {
        this.removeAllViews();
        // Clears the title each time the share panel opens. The watcher fires but finds nothing to
        // trim.
        editText4ali.setText("");
        this.addView(shareView4ali, params);
    }

    protected String getEditText() {
        // Trimmed, so a title made only of spaces becomes an empty string.
        return editText4ali.getEditableText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Dispatch by id: close and play go to KaKaActivity statics, close_share stays in this
        // view by switching back to the save panel, and the rest need a listener and are skipped
        // when none is set.
        if (v.getId() == KaKaR.id.kaka_ali_btn_close_save) {
            KaKaActivity.dismissDialog();
        } else if (v.getId() == KaKaR.id.kaka_ali_btn_play) {
            KaKaActivity.showVideoPlayer(filePath);
        } else if (v.getId() == KaKaR.id.kaka_ali_btn_share) {
            LOG.d(TAG, "onClick share");
            if (mOnShareViewBtnListener != null) {
                LOG.d(TAG, "null != mOnShareBtnListener");
                mOnShareViewBtnListener.onShareBtnClick();
            } else {
                LOG.d(TAG, "null == mOnShareBtnListener");
            }
        } else if (v.getId() == KaKaR.id.kaka_ali_btn_save) {
            if (mOnShareViewBtnListener != null) {
                mOnShareViewBtnListener.onSaveBtnClick();
            }
        } else if (v.getId() == KaKaR.id.kaka_ali_btn_close_share) {
            showSaveView4ali();
        } else if (v.getId() == KaKaR.id.kaka_ali_btn_weixin) {
            if (mOnShareViewBtnListener != null) {
                mOnShareViewBtnListener.onWXClick();
            }
        } else if (v.getId() == KaKaR.id.kaka_ali_btn_pengyouquan) {
            if (mOnShareViewBtnListener != null) {
                mOnShareViewBtnListener.onPYQClick();
            }
        } else if (v.getId() == KaKaR.id.kaka_ali_btn_weibo) {
            if (mOnShareViewBtnListener != null) {
                mOnShareViewBtnListener.onWBClick();
            }
        }
    }

    protected String getFilePath() {
        return filePath;
    }

    protected void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    protected void setOnBtnClickLintener(OnShareViewBtnListener onShareViewBtnListener) {
        LOG.d(TAG, "setOnShareBtnClickLintener");
        mOnShareViewBtnListener = onShareViewBtnListener;
    }

    protected interface OnShareViewBtnListener {
        public void onPYQClick();

        public void onWXClick();

        public void onWBClick();

        public void onSaveBtnClick();

        public void onShareBtnClick();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utils.getInstance().onTouch(v, event);
        // The event goes to Utils.onTouch for the pressed view, while the return value comes from
        // this layout's own onTouchEvent.
        return super.onTouchEvent(event);
    }

    protected void reset() {
        // Only the path is cleared; the title text is cleared when showShareView4ali next runs.
        filePath = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The cursor is captured before editing because each deletion below shifts it.
        editStart = editText4ali.getSelectionStart();
        editEnd = editText4ali.getSelectionEnd();
        // The watcher is detached while s and the field are changed, so those edits do not call
        // afterTextChanged again.
        editText4ali.removeTextChangedListener(this);
        // Each pass removes the character just before the cursor and shows a toast. Example: with
        // 20 characters and the cursor at the end, typing one more gives length 21 with start and
        // end at 21, so delete(20, 21) removes it and the loop stops at 20.
        while (calculateLength(s.toString()) > MAX_COUNT) {
            s.delete(editStart - 1, editEnd);
            editStart--;
            editEnd--;
            Toast.makeText(KaKaActivity.getAppActivity(), "最多输入" + MAX_COUNT + "个字", Toast.LENGTH_SHORT).show();
        }
        // Writes the trimmed text back and puts the cursor where the deletions left it, then
        // reattaches the watcher.
        editText4ali.setText(s);
        editText4ali.setSelection(editStart);
        editText4ali.addTextChangedListener(this);
    }

    /**
     * 计算分享内容的长度，每个字符计为一个字。
     *
     * @param c 分享的文本内容
     * @return 内容的长度
     */
    private long calculateLength(CharSequence c) {
        // Adds one per char, so the result equals c.length(): "abc" gives 3 and an empty string
        // gives 0.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            len++;
        }
        return Math.round(len);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes the send action so the keyboard's send key does nothing further. Other actions
        // return false and get the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            return true;
        }
        return false;
    }

}
