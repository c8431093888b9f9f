/*
 * Shows an announcement dialog with a title, text, an optional Glide-loaded image, a close icon, a
 * confirm button and a "show only once" checkbox. The layout and view ids are looked up by name at
 * runtime through getIdentifier, so they must exist under these names in the app package. After
 * construction, callers set content, visibility and click listeners, and read the checkbox with
 * checkShowAgain.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class AnnouncementDialog extends Dialog {

    private TextView text;
    private TextView tvTitle;
    private ImageView ivAnnounceImg;
    private ImageView ivClose;
    private CheckBox mCheckBox;//只显示一次checkbox
    private Button btnConfirm;
    public AnnouncementDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context){
        // getIdentifier returns 0 when no resource has this name.
        int resId = context.getResources().getIdentifier("dialog_announcement", "layout", context.getPackageName());
        setContentView(resId);
        // Back and outside taps cannot dismiss the dialog, so only the listeners a caller attaches
        // can close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        text = (TextView) findViewById(getContext().getResources().getIdentifier("iv_text_view", "id", getContext().getPackageName()));
        tvTitle = (TextView) findViewById(getContext().getResources().getIdentifier("dialog_title", "id", getContext().getPackageName()));
        ivAnnounceImg = (ImageView) findViewById(getContext().getResources().getIdentifier("iv_announcement_img", "id", getContext().getPackageName()));
        ivClose = (ImageView) findViewById(getContext().getResources().getIdentifier("iv_close_dialog", "id", getContext().getPackageName()));
        mCheckBox = (CheckBox) findViewById(getContext().getResources().getIdentifier("checkBox_dialog", "id", getContext().getPackageName()));
        btnConfirm = (Button) findViewById(getContext().getResources().getIdentifier("btn_announcement_confirm", "id", getContext().getPackageName()));
    }

    public void setTitle(String title){
        tvTitle.setText(title);
    }

    public void setTextStr(String message){
        text.setText(message);
    }

    /**
     * Glide loads the URL asynchronously into the image view, bound to the lifecycle of the given
     * context.
     */
    public void setAnnounceImage(Context context,String url){
        Glide.with(context)
                .load(url)
                .into(ivAnnounceImg);
    }
    /**
     * Returns true when the checkbox is ticked, meaning the user asked not to see the announcement
     * again.
     */
    public boolean checkShowAgain(){//true：再不显示
        return mCheckBox.isChecked();
    }
    /**
     * Sets the image to VISIBLE; the Btn, Close and Check methods of the same form below likewise
     * set VISIBLE, each paired with its Gone counterpart.
     */
    public void setImgInvisible(){
        ivAnnounceImg.setVisibility(View.VISIBLE);
    }
    public void setImgGone(){
        ivAnnounceImg.setVisibility(View.GONE);
    }
    public void setBtnInvisible(){
        btnConfirm.setVisibility(View.VISIBLE);
    }
    public void setBtnGone(){
        btnConfirm.setVisibility(View.GONE);
    }
    public void setCloseInvisible(){
        ivClose.setVisibility(View.VISIBLE);
    }
    public void setCloseGone(){
        ivClose.setVisibility(View.GONE);
    }
    public void setCheckInvisible(){
        mCheckBox.setVisibility(View.VISIBLE);
    }
    public void setCheckGone(){
        mCheckBox.setVisibility(View.GONE);
    }
    /**
     * The dialog does not dismiss itself on clicks; the supplied listener must call dismiss if the
     * dialog should close.
     */
    public void setCloseClickListener(View.OnClickListener listener){
        ivClose.setOnClickListener(listener);
    }
    public void setBtnConfirmClickListener(View.OnClickListener listener){
        btnConfirm.setOnClickListener(listener);
    }

    public void setImgClickListener(View.OnClickListener listener) {
        ivAnnounceImg.setOnClickListener(listener);
    }
}
