/*
 * Lists the user's gift packs page by page and lets each row be claimed directly or opened in
 * LibaoDeatilDialog. onCreateView inflates the layout, and initView requests page 1 and installs a
 * scroll listener that requests the next page whenever scrolling stops on the last row. Fetched
 * pages are appended to mLibaoList. LibaoAdapter reads that list for every row, and btnListener
 * updates it after a claim before telling the adapter to rebind. Network calls run in AsyncTask
 * background methods, while all list and view changes happen in onPostExecute on the main thread.
 */
package com.game.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GetLibao;
import com.game.sdk.domain.Libao;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.fragment.BaseFragment;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LibaoFragment extends BaseFragment {
    private ImageView ivClose;

    /**
     * Set to the hosting activity in initView and used for resources, Glide, toasts and the detail
     * dialog.
     */
    private Context mContext;

    private ListView mLibaoListView;

    /**
     * Rows from every loaded page in arrival order. The adapter keeps no copy of its own, so
     * changes here appear once notifyDataSetChanged is called.
     */
    private List<Libao> mLibaoList;

    private LibaoAdapter mLibaoAdapter;

    /**
     * Number of the last page requested, starting at 1. It advances when a page is requested, not
     * when one arrives, so a page that comes back empty is not asked for again.
     */
    private int page;

    public static final LibaoFragment newInstance() {
        LibaoFragment f = new LibaoFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // getLayoutId resolves the layout by name; inflating with a null parent leaves the root
        // view's layout params unset.
        int layout_id = getLayoutId("dialog_libao_layout");
        View libaoView = inflater.inflate(layout_id, null);
        initView(libaoView);
        return libaoView;

    }

    private void initView(View view) {
        // Reset here so a recreated view starts again from page 1 with an empty list.
        page = 1;
        mContext = getActivity();
        mLibaoList = new ArrayList<Libao>();

        ivClose = (ImageView) view.findViewById(getActivity().getResources().getIdentifier(
                "iv_close_liabo_dialog", "id",
                getActivity().getPackageName()));
        mLibaoListView = (ListView) view.findViewById(getActivity().getResources().getIdentifier(
                "libao_listiew", "id",
                getActivity().getPackageName()));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the whole hosting activity, not only this fragment.
                getActivity().finish();
            }
        });
        getLibaoList(page);
        mLibaoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING: //手指飞速滚动
                        break;
                    case SCROLL_STATE_IDLE: //空闲状态
                        // Asks for the next page once scrolling stops with the last row visible.
                        // Nothing blocks repeat requests, so settling at the bottom twice before a
                        // reply asks for two pages; they run one after another, in order.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            page = page + 1;
                            getLibaoList(page);
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL: //手指触摸滚动

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * The parameter shadows the field, so onPostExecute checks the page this task asked for, not
     * whatever value the field has reached by then.
     */
    private void getLibaoList(final int page) {

        new AsyncTask<Void, Void, List<Libao>>() {
            @Override
            protected List<Libao> doInBackground(Void... params) {
                JSONObject json = new JSONObject();
                UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
                List<Libao> gameLibao = null;
                try {
                    json.put("a", TTWAppService.appid);
                    json.put("b", TTWAppService.gameid);
                    json.put("c", userInfo.username);
                    json.put("d", page);
                    // The keys follow the detail dialog's request, except that d carries the page
                    // number and e the string "10".
                    json.put("e", "10");
                    gameLibao = GetDataImpl.getInstance(mContext).getGameLibao(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return gameLibao;
            }

            @Override
            protected void onPostExecute(List<Libao> result) {
                super.onPostExecute(result);
                // A null or empty page leaves both the list and the adapter untouched.
                if (result != null && result.size() != 0) {
                    mLibaoList.addAll(result);
                    // The adapter is created and attached only when page 1 returns rows. Later
                    // pages only notify, and only if that adapter already exists.
                    if (page == 1) {
                        mLibaoAdapter = new LibaoAdapter();
                        mLibaoListView.setAdapter(mLibaoAdapter);
                    } else {
                        if (mLibaoAdapter != null) {
                            mLibaoAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Reads mLibaoList directly, and each row's position also serves as its item id.
     */
    class LibaoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLibaoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLibaoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles row views. A new view is inflated and its children looked up once, and
            // later binds reuse the ViewHolder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier
                        ("libao_list_item", "layout", mContext.getPackageName()), null);
                holder.icon = (ImageView) convertView.findViewById(mContext.getResources().getIdentifier
                        ("iv_libao_icon", "id", mContext.getPackageName()));
                holder.title = (TextView) convertView.findViewById(mContext.getResources().getIdentifier
                        ("tv_libao_title", "id", mContext.getPackageName()));
                holder.residue = (TextView) convertView.findViewById(mContext.getResources().getIdentifier
                        ("tv_libao_residue", "id", mContext.getPackageName()));
                holder.progressBar = (ProgressBar) convertView.findViewById(mContext.getResources().getIdentifier
                        ("libao_progressBar", "id", mContext.getPackageName()));
                holder.btnGet = (Button) convertView.findViewById(mContext.getResources().getIdentifier
                        ("btn_get_libao", "id", mContext.getPackageName()));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Glide.with(mContext).load(mLibaoList.get(position).icon).into(holder.icon);
            holder.title.setText(mLibaoList.get(position).title);
            holder.residue.setText("剩余 (" + mLibaoList.get(position).residue + ")");
            // total and residue are parsed as integers, so total "10" with residue "4" shows 6 of
            // 10 taken.
            holder.progressBar.setMax(Integer.valueOf(mLibaoList.get(position).total));
            holder.progressBar.setProgress(Integer.valueOf(mLibaoList.get(position).total) - Integer.valueOf
                    (mLibaoList.get(position).residue));
            holder.btnGet.setOnClickListener(null);
            // Same state rule as the detail dialog: an empty sequence with residue other than "0"
            // can be claimed, an empty sequence with "0" is finished, and any sequence marks the
            // row as claimed. Only the claimable case sets a listener.
            if ("".equals(mLibaoList.get(position).sequence)) {
                if (!"0".equals(mLibaoList.get(position).residue)) {
                    holder.btnGet.setText("领取");
                    holder.btnGet.setBackgroundResource(mContext.getResources().getIdentifier("shape_corner_6_green_sel", "drawable",
                            mContext.getPackageName()));
                    // A fresh btnListener on each bind ties the click to this row's pack id and
                    // its current button.
                    holder.btnGet.setOnClickListener(new btnListener(holder.btnGet, mLibaoList.get(position).id));
                } else {
                    holder.btnGet.setText("已完");
                    holder.btnGet.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }

            } else {
                // The claim listener is cleared above, so a recycled view keeps none from an
                // earlier row.
                holder.btnGet.setText("已领");
                holder.btnGet.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }

            // The row click opens the detail dialog for a pack id read from mLibaoList at click
            // time, using the position bound here.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int style_id = mContext.getResources().getIdentifier("app_dialog_theme_transparent", "style",
                            mContext.getPackageName());
                    LibaoDeatilDialog libaoDeatilDialog = new LibaoDeatilDialog(mContext, style_id, mLibaoList.get(position).id);
                    // Replaces the dialog's own non-cancelable setting so the back key can close
                    // it.
                    libaoDeatilDialog.setCancelable(true);
                    libaoDeatilDialog.show();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's child views in the row's tag so getView does not repeat the lookups.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView residue;
        ProgressBar progressBar;
        Button btnGet;
    }

    /**
     * Claims one pack straight from the list; on success its button shows it claimed and so does
     * the pack's row data.
     */
    private class btnListener implements View.OnClickListener {

        private Button view;

        private String libaoId;

        public btnListener(Button view, String libao_id) {
            this.view = view;
            this.libaoId = libao_id;
        }

        @Override
        public void onClick(View v) {

                // The result arrives later on the button it captured; the claimed pack is also
                // marked in the list and the rows rebound, so a recycled button shows its own row.
                new AsyncTask<Void, Void, GetLibao>() {

                    @Override
                    protected GetLibao doInBackground(Void... params) {
                        JSONObject json = new JSONObject();
                        UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
                        GetLibao libao = null;
                        try {
                            json.put("a", TTWAppService.appid);
                            json.put("b", TTWAppService.gameid);
                            // Same fields as the detail dialog's claim request, with the pack id
                            // fixed when the row was bound and e set to 2.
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
                        // On success the code goes to Util.CopyToClipboar and into every list
                        // entry with this id, so duplicate entries from overlapping pages all
                        // switch to claimed.
                        if (result != null && result.code == 1) {
                            Util.CopyToClipboar(mContext, result.ll_value);
                            view.setText("已领");
                            view.setBackgroundColor(Color.parseColor("#CCCCCC"));
                            for (Libao libao : mLibaoList) {
                                if (libaoId.equals(libao.id)) {
                                    libao.sequence = result.ll_value;
                                }
                            }
                            // The adapter field is set at this point, because rows, and so this
                            // listener, are only bound after the adapter has been created.
                            mLibaoAdapter.notifyDataSetChanged();
                            Toast.makeText(mContext, "兑换码复制成功！", Toast.LENGTH_SHORT).show();
                        } else if (result != null) {
                            Toast.makeText(mContext, result.msg + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.executeOnExecutor(Executors.newCachedThreadPool());

        }
    }
}
