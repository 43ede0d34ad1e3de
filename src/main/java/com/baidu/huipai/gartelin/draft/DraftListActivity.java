/*
 * Shows saved video drafts in a vertical list and opens the video editor for the draft that is
 * tapped. On create it sets the layout and attaches the adapter. It then loads all drafts from the
 * database in one direct call and hands them to the adapter. A tap builds a JSON string naming the
 * draft and its source tab, which openVideoEditor parses back into a PreviewEditorData before
 * starting the editor through the SDK.
 */
package com.baidu.huipai.gartelin.draft;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.huipai.MainApplication;
import com.baidu.huipai.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftListActivity extends FragmentActivity {

    private DraftAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_list);

        initViews();
    }

    private void initViews() {
        setupRecyclerView();

        loadDrafts();
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.rv_draft_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DraftAdapter(this);
        recyclerView.setAdapter(adapter);

        // The listener looks up the draft by the position the row was bound with.
        adapter.setOnItemClickListener(new DraftAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // For draft ID 42 this gives
                // {"from":"draft","jsonParam":{"dataid":"42","pretab":"works_vlog_drafts"}}.
                String param = "{\"from\":\"draft\",\"jsonParam\":{\"dataid\":\"" +
                        adapter.getDraft(position).getID() + "\",\"pretab\":\"works_vlog_drafts\"}}";
                openVideoEditor(param);
            }
        });
    }

    private void loadDrafts() {
        // Rows appear in the order the database manager returns them.
        List<VLogDraftBean> drafts = VLogSQLiteDataManager.getInstance().queryAllOrederByTime();

        adapter.setDrafts(drafts);
    }

    /**
     * optString turns missing keys into empty strings. A string that fails to parse is printed,
     * and no editor opens.
     */
    private void openVideoEditor(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String from = jsonObject.optString("from");
            JSONObject jsonParamObject = jsonObject.optJSONObject("jsonParam");

            PreviewEditorData data = new PreviewEditorData();
            if (jsonParamObject != null) {
                data.dataid = jsonParamObject.optString("dataid");
                data.preTab = jsonParamObject.optString("pretab");
            }
            data.fromWhere = from;
            // The editor type is derived from the source value, which is draft for every call made
            // from this list.
            data.type = PreviewEditorData.getFromToType(from);
            UgcSdk.getInstance().startVideoEditActivity(this, "", data);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds its own copy of the drafts. The activity fills it with setDrafts and receives row taps
     * through OnItemClickListener.
     */
    static class DraftAdapter extends RecyclerView.Adapter {
        private List<VLogDraftBean> drafts;
        private Context context;

        private OnItemClickListener listener;

        public DraftAdapter(Context context) {
            this.context = context;
            this.drafts = new ArrayList<>();
        }

        /**
         * Copies the given items into the adapter's own list, so later changes to the caller's
         * list do not show. A null argument throws from addAll. Every row is then rebound.
         */
        public void setDrafts(List<VLogDraftBean> drafts) {
            this.drafts.clear();
            this.drafts.addAll(drafts);

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return drafts.size();
        }

        @NonNull
        @Override
        public DraftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        @NonNull
        public DraftViewHolder inflateItemView(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_draft_view, null);

            return new DraftViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((DraftViewHolder) holder, position);
        }

        /**
         * The click handler captures the position at bind time. setDrafts rebinds all rows through
         * notifyDataSetChanged, which keeps the captured position current.
         */
        public void bindViewHolder(@NonNull DraftViewHolder holder, final int position) {
            holder.bind(getDraft(position));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * A position past the end gives null instead of throwing, while a negative position still
         * throws from get.
         */
        public VLogDraftBean getDraft(int position) {
            if (drafts != null && drafts.size() > position) {
                return drafts.get(position);
            }
            return null;
        }

        class DraftViewHolder extends RecyclerView.ViewHolder {
            private ImageView coverView;
            private TextView titleView;

            public DraftViewHolder(View itemView) {
                super(itemView);

                coverView = itemView.findViewById(R.id.iv_cover);
                titleView = itemView.findViewById(R.id.tv_title);
            }

            /**
             * A null draft leaves a recycled row showing its previous cover and title.
             */
            public void bind(VLogDraftBean draftBean) {
                if (draftBean == null) return;

                // Glide is bound to the application rather than the activity, so image loads do
                // not follow this activity's lifecycle.
                Glide.with(MainApplication.getInstance())
                        .load(draftBean.getDefaultCoverPath())
                        .into(coverView);
                // The title shows a fixed label followed by the draft's ID.
                titleView.setText("草稿ID：" + draftBean.getID());
            }
        }

        public static interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }
}
