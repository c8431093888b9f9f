/*
 * Shows one gift pack's detail in a dialog and lets the user claim it or copy its code. The
 * constructor binds views by resource name and then starts getLibaoDetail, which fetches the pack
 * off the main thread and fills the views in onPostExecute. The reply decides what the action
 * button does. getLibao is wired only when no code is held and packs remain, and after a
 * successful claim it calls getLibaoDetail again so the dialog redraws from fresh data. Both
 * requests read libaoId and the current user's name, and views are only written in onPostExecute,
 * on the main thread.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.game.sdk.TTWAppService;
import com.game.sdk.adapter.LibaoDetailGuideAdapter;
import com.game.sdk.domain.GetLibao;
import com.game.sdk.domain.LibaoDetail;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.NoScrollListView;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pack id passed to the constructor is the only input; every title, count, code and guide line
 * shown comes from the server reply.
 */
public class LibaoDeatilDialog extends Dialog {
    private ImageView ivClose;

    private Context mContext;

    /**
     * Sent under key d in both the detail request and the claim request.
     */
    private String libaoId; //礼包id

    private ImageView ivIcon;

    private TextView tvTitle;

    private TextView tvSequence;

    private Button btnGetLibao;

    private TextView tvResidue;

    private TextView tvTime;

    private TextView tvContent;

    private ProgressBar residueBar;

    private NoScrollListView mGuideList;

    private TextView mTitle;

   /**
    * Views are built and the detail request is started during construction, so a caller only needs
    * to call show().
    */
   public LibaoDeatilDialog(Context context, int theme, String id) {
        super(context, theme);
        mContext = context;
        this.libaoId = id;
        init(context);
    }

    private void init(Context context) {
        // Resources are found by name through getIdentifier rather than generated constants, so
        // each layout, id and drawable name used here must exist in the host package, or the
        // lookup returns 0 and the matching view field ends up null.
        int layout_id = context.getResources().getIdentifier(
                "dialog_libao_detail_layout", "layout",
                context.getPackageName());
        setContentView(layout_id);
        setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes the dialog by default; LibaoFragment
        // later calls setCancelable(true), which enables the back key while outside touches still
        // do nothing.
        setCancelable(false);
        ivClose = (ImageView) findViewById(getContext().getResources().getIdentifier(
                "iv_close_liabo_dialog", "id",
                getContext().getPackageName()));

        ivIcon = (ImageView) findViewById(getContext().getResources().getIdentifier(
                "libao_detail_game_icon", "id",
                getContext().getPackageName()));
        tvTitle = (TextView) findViewById(getContext().getResources().getIdentifier(
                "libao_detail_game_title", "id",
                getContext().getPackageName()));
        tvSequence = (TextView) findViewById(getContext().getResources().getIdentifier(
                "tv_libao_detail_sequence", "id",
                getContext().getPackageName()));
        btnGetLibao = (Button) findViewById(getContext().getResources().getIdentifier(
                "btn_libao_detail_get", "id",
                getContext().getPackageName()));
        tvResidue = (TextView) findViewById(getContext().getResources().getIdentifier(
                "libao_detail_residue", "id",
                getContext().getPackageName()));
        tvTime = (TextView) findViewById(getContext().getResources().getIdentifier(
                "libao_detail_duration", "id",
                getContext().getPackageName()));
        tvContent = (TextView) findViewById(getContext().getResources().getIdentifier(
                "libao_detail_intro", "id",
                getContext().getPackageName()));
       residueBar = (ProgressBar) findViewById(getContext().getResources().getIdentifier(
               "libao_detail_game_progress", "id",
               getContext().getPackageName()));
       mGuideList = (NoScrollListView) findViewById(getContext().getResources().getIdentifier(
               "libao_detail_guide", "id",
               getContext().getPackageName()));
       mTitle = (TextView) findViewById(getContext().getResources().getIdentifier(
               "dialog_title", "id",
               getContext().getPackageName()));
       mGuideList.setFocusable(false);

        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs after every view field is assigned, because the task's onPostExecute writes to
        // those fields.
        getLibaoDetail();
    }

    private void getLibaoDetail() {

        // Each call creates its own cached thread pool, so the reload after a claim does not queue
        // behind any earlier request.
        new AsyncTask<Void, Void, LibaoDetail>() {

            @Override
            protected LibaoDetail doInBackground(Void... params) {
                JSONObject json = new JSONObject();
                UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
                LibaoDetail gameLibaoDetail = null;
                try {
                    // The request is a JSON object holding app id, game id, user name, pack id and
                    // a fixed 1 under keys a to e; getLibao sends the same fields with 2.
                    json.put("a", TTWAppService.appid);
                    json.put("b", TTWAppService.gameid);
                    json.put("c", userInfo.username);
                    json.put("d", libaoId);
                    json.put("e", 1);
                    gameLibaoDetail = GetDataImpl.getInstance(mContext).getGameLibaoDetail(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return gameLibaoDetail;
            }

            @Override
            protected void onPostExecute(final LibaoDetail result) {
                super.onPostExecute(result);
                // Only a non-null reply with code 1 updates the views; any other reply keeps
                // whatever was drawn before.
                if (result != null && result.code == 1) {
                    Glide.with(mContext).load(result.icon).into(ivIcon);
                    mTitle.setText(result.title);
                    tvTitle.setText(result.title);
                    // Two strings decide the button. An empty sequence with residue "0" gives a
                    // grey finished button with no listener. An empty sequence with any other
                    // residue gives a green claim button. A non-empty sequence means the user
                    // already holds a code, so the button copies it.
                    if ("".equals(result.sequence)) {
                        if ("0".equals(result.residue)) {
                            tvSequence.setText("该礼包已被领取完");
                            btnGetLibao.setText("已完");
                            btnGetLibao.setBackgroundColor(Color.parseColor("#CCCCCC"));
                        } else {
                            btnGetLibao.setText("领取");
                            btnGetLibao.setBackgroundResource(mContext.getResources().getIdentifier(
                                    "shape_corner_6_green_sel", "drawable",
                                    mContext.getPackageName()));
                            // A claim goes through getLibao, which reloads this detail when it
                            // succeeds.
                            btnGetLibao.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getLibao();
                                }
                            });
                            tvSequence.setText("暂未领取");
                        }
                    } else {
                        tvSequence.setText(result.sequence);
                        btnGetLibao.setText("复制");
                        btnGetLibao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // result is final so this listener can copy the code from the same
                                // reply that drew the button.
                                Util.CopyToClipboar(mContext, result.sequence);
                                Toast.makeText(mContext, "兑换码复制成功！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // Both counts arrive as strings and are parsed as integers. For example, total
                    // "50" and residue "20" give a bar with max 50 and progress 30, which is the
                    // number already taken, and the label 剩余 (20).
                    if (result.total != null && result.residue != null) {
                        residueBar.setMax(Integer.valueOf(result.total));
                        residueBar.setProgress(Integer.valueOf(result.total) - Integer.valueOf(result.residue));
                        tvResidue.setText("剩余 (" + result.residue + ")");

                    }
                    tvTime.setText(result.duration);
                    tvContent.setText(result.content);

                    // The guide arrives as one bracketed, comma-separated string. "[step one,step
                    // two]" loses its first and last characters to become "step one,step two",
                    // then splits into two adapter rows. A comma inside a step splits that step as
                    // well.
                    String str = result.guide.substring(1, result.guide.length() - 1);
                    String[] arrayStr = str.split(",");
                    mGuideList.setAdapter(new LibaoDetailGuideAdapter(mContext, arrayStr));

                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void getLibao() {

        new AsyncTask<Void, Void, GetLibao>() {

            @Override
            protected GetLibao doInBackground(Void... params) {
                JSONObject json = new JSONObject();
                UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
                GetLibao libao = null;
                try {
                    json.put("a", TTWAppService.appid);
                    json.put("b", TTWAppService.gameid);
                    json.put("c", userInfo.username);
                    json.put("d", libaoId);
                    json.put("e", 2);
                    libao = GetDataImpl.getInstance(mContext).getLibao(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return libao;

            }

            @Override
            protected void onPostExecute(GetLibao result) {
                super.onPostExecute(result);
                if (result != null && result.code == 1) {
                    // The claimed code comes back in ll_value and is handed to Util.CopyToClipboar
                    // before the toast appears.
                    Util.CopyToClipboar(mContext, result.ll_value);
                    Toast.makeText(mContext, "兑换码复制成功！", Toast.LENGTH_SHORT).show();
                    // Reloading the detail redraws the button, the code and the counts from the
                    // state the server reports after the claim.
                    getLibaoDetail();
                } else if (result != null) {
                    Toast.makeText(mContext, result.msg + "", Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
