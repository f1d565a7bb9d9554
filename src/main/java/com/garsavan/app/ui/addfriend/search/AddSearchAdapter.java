/*
 * Draws the grouped search list, in which entries whose sex field is 3 or 4 become banner rows
 * with fixed titles and all others become user rows with an avatar and a name. getItemViewType
 * picks the type for each position, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder by that type. Taps and long-presses on user rows are forwarded
 * to the registered listener with the row's layout position. The list reference passed in is
 * stored as is, so the activity and this adapter read the same entries.
 */
package com.garsavan.app.ui.addfriend.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.AddSearchViewModel;

import java.util.ArrayList;
import java.util.List;

public class AddSearchAdapter extends RecyclerView.Adapter {
    /**
     * View type codes, which must differ from one another because both the create and bind
     * switches depend on them.
     */
    private final int TYPE_ME_FRIEND_BANNER = 100;
    private final int TYPE_NOT_ME_FRIEND_BANNER = 101;
    private final int TYPE_NORMAL = 10;

    private List<AddSearchViewModel> viewModels;
    private Context context;

    public AddSearchAdapter(List<AddSearchViewModel> viewModels, Context context) {
        this.viewModels = viewModels;
        this.context = context;
    }

    public class UserHolder extends RecyclerView.ViewHolder {
        TextView userNameTv;
        ImageView userHeadIv;

        public UserHolder(View itemView) {
            super(itemView);
            userNameTv = (TextView) itemView.findViewById(R.id.item_search_tv);
            userHeadIv = (ImageView) itemView.findViewById(R.id.item_search_iv);
        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder {
        TextView bannerTv;

        public BannerHolder(View itemView) {
            super(itemView);
            bannerTv = (TextView) itemView.findViewById(R.id.banner_title_tv);
        }
    }

    /**
     * The listener is checked when the holder is created, so a listener set after rows exist
     * leaves those rows without handlers. The position is read at click time with
     * getLayoutPosition, so a recycled holder reports its current row.
     */
    private void initItemClickListener(final RecyclerView.ViewHolder viewHolder) {
        if (mOnItemClickedListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickedListener.onItemClick(v, viewHolder.getLayoutPosition());
                }
            });
        }
        if (mOnItemClickedListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnItemClickedListener.onItemLongClick(v, viewHolder.getLayoutPosition());
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return viewModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Examples: sex 3 maps to 100 (banner "me友"), sex 4 maps to 101 (banner "非me友"), and any
        // other value such as 1 maps to 10 (user row).
        return viewModels.get(position).sex == 3 ? TYPE_ME_FRIEND_BANNER : viewModels.get(position).sex == 4 ? TYPE_NOT_ME_FRIEND_BANNER : TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's type was fixed by getItemViewType when it was created, so each cast below
        // matches the holder class that onCreateViewHolder built.
        switch (holder.getItemViewType()) {
            case TYPE_ME_FRIEND_BANNER:
                BannerHolder bannerHolder1 = (BannerHolder) holder;
                bannerHolder1.bannerTv.setText("me友");
                break;
            case TYPE_NOT_ME_FRIEND_BANNER:
                BannerHolder bannerHolder2 = (BannerHolder) holder;
                bannerHolder2.bannerTv.setText("非me友");
                break;
            case TYPE_NORMAL:
                UserHolder userHolder = (UserHolder) holder;
                AddSearchViewModel viewModel = viewModels.get(position);
                ImageLoader.load(viewModel.face, context, userHolder.userHeadIv, R.drawable.default_head);
                userHolder.userNameTv.setText(viewModel.name);
                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_ME_FRIEND_BANNER:
            case TYPE_NOT_ME_FRIEND_BANNER:
                View bannerView = LayoutInflater.from(context).inflate(R.layout.item_banner_layout, parent, false);
                viewHolder = new BannerHolder(bannerView);
                break;
            case TYPE_NORMAL:
                View view = LayoutInflater.from(context).inflate(R.layout.item_add_friend_search, parent, false);
                viewHolder = new UserHolder(view);
                // Only user rows get click handling, so banner rows never report clicks.
                initItemClickListener(viewHolder);
                break;
            // getItemViewType returns only the three handled types, so the shown code never
            // reaches this fallback.
            default:
                View defaultView = LayoutInflater.from(context).inflate(R.layout.item_add_friend_search, parent, false);
                viewHolder = new UserHolder(defaultView);
                break;
        }
        return viewHolder;
    }

    public void refresh(List<AddSearchViewModel> viewModels) {
        // A null list becomes an empty list so that getItemCount does not fail; otherwise the
        // caller's list is used by reference.
        if (viewModels == null) {
            this.viewModels = new ArrayList<>();
        } else if (viewModels instanceof List) {
            this.viewModels = viewModels;
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickedListener;

    /**
     * Call this before rows are created, because initItemClickListener reads the listener only
     * when a holder is made.
     */
    public void setOnItemClickedListener(OnItemClickListener listener) {
        mOnItemClickedListener = listener;
    }

}
