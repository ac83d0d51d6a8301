/*
 * Adapts a list of VideoInfoModels to full-screen slide pages. Binding clears and sets the
 * thumbnail and rebuilds overlays from the module context's "styles" array, tagging each with the
 * page index and vid. When caching is on, binding also calls PreloadManager so the video starts
 * downloading before it plays. The adapter binds no player; the holder exposes the page view and
 * player container, and each item view carries its holder as a tag for lookup.
 */
package com.ox.player.tiny.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ox.player.cache.PreloadManager;
import com.ox.player.tiny.bean.VideoInfoModel;
import com.ox.player.tiny.util.ModuleUtil;
import com.ox.player.tiny.view.FullBaseView;
import com.ox.player.tiny.view.SlideFullView;
import com.ox.player.tiny.widget.SmartImageView;
import com.ox.sdk.player.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

public class SlideFullAdapter extends RecyclerView.Adapter<SlideFullAdapter.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports 0.
     */
    private List<VideoInfoModel> mVideos;
    private boolean mOpenCache;
    private FullBaseView.Listener mListener;
    private UZModuleContext mContext;

    public SlideFullAdapter(List<VideoInfoModel> videos, boolean openCache) {
        updateAdapter(videos, openCache);
    }

    /**
     * Only the fields change here; the caller must notify the adapter for pages to rebind.
     */
    public void updateAdapter(List<VideoInfoModel> videos, boolean openCache) {
        mVideos = videos;
        mOpenCache = openCache;
    }

    /**
     * A null ctx gives a null styles array, so pages get no overlays.
     */
    public void setStyleListener(FullBaseView.Listener listener, UZModuleContext ctx) {
        mListener = listener;
        mContext = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_slide_page, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoInfoModel item = mVideos.get(position);
        // The stored position lets the owner match a holder to its page index.
        holder.mPosition = position;
        // Clearing first keeps a recycled holder from starting out with the previous item's image.
        holder.mThumb.setImageDrawable(null);
        holder.mThumb.setImageUrl(item.getThumb());
        // Recycled pages would otherwise stack overlays from earlier binds.
        holder.mStyles.removeAllViews();
        // A tap on an overlay at position 3 sends code 10 with "index" 3, the item's "vid" and the
        // overlay's "id".
        ModuleUtil.addOverlays(holder.mStyles, mContext == null ? null : mContext.optJSONArray("styles"), mListener,
                "index", position, "vid", item.getVid());
        if (mOpenCache) {
            // The returned url is discarded; this call only starts the background download.
            PreloadManager.getInstance(holder.itemView.getContext()).getPlayUrl(item.getUrl());
        }
    }

    @Override
    public int getItemCount() {
        return mVideos == null ? 0 : mVideos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public int mPosition;
        public SlideFullView mTikTokView;
        public FrameLayout mPlayerContainer;
        private final SmartImageView mThumb;
        private final FrameLayout mStyles;

        public ViewHolder(View itemView) {
            super(itemView);
            mTikTokView = itemView.findViewById(R.id.tiktok_View);
            mPlayerContainer = itemView.findViewById(R.id.container);
            mThumb = itemView.findViewById(R.id.iv_thumb);
            mStyles = itemView.findViewById(R.id.styles);
            // The tag lets code holding only the item view recover its holder.
            itemView.setTag(this);
        }
    }
}
