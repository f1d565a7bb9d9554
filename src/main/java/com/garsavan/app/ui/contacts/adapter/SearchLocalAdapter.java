/*
 * Builds a sectioned search-results list from a view model holding users, groups and phone
 * contacts. Each non-empty section shows a title row, up to three entries, and a "show all" row
 * when it has more than three. getItemCount, getItemViewType and onBindViewHolder each recompute
 * the section sizes the same way, so a change to the sizing rule must be made in all three. The
 * show-more flags are written only by getItemCount and read by getItemViewType. onCreateViewHolder
 * picks a layout per row type, clicks on entries and "show all" rows go to the hosting activity,
 * and an optional footer view takes the last row.
 */
package com.garsavan.app.ui.contacts.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.SearchLocalViewModel;
import com.garsavan.app.ui.contacts.searchlocal.SearchLocalFriendActivity;

import java.util.List;

/**
 * 搜索本地联系人适配器
 */
public class SearchLocalAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    /**
     * Used for inflating layouts and loading images, and passed to the activity's static handlers
     * for phone contacts.
     */
    private Context mContext;
    /**
     * Receives clicks on user and group entries and on their "show all" rows.
     */
    private SearchLocalFriendActivity mActivity;

    /**
     * When true, one extra row follows all sections; set by addFooter and cleared by removeFooter.
     */
    private boolean isHasFooterView = false;
    private View mFooterView;
    /**
     * Optional; only holders created after it is set get the generic click and long-click
     * listeners.
     */
    private OnItemClickListener mOnItemClickedListener;
    private SearchLocalViewModel mSearchLocalViewModel;
    /**
     * Lists taken from the view model; any of them may be null, which is counted like an empty
     * list.
     */
    private List<UserEntity> mUsers;
    private List<GroupEntity> mGroups;
    private List<PhoneContacts> mPhoneContacts;
    /**
     * Written only by getItemCount and read by getItemViewType, so they match the lists only after
     * a count has been taken for the current data.
     */
    private boolean isUserShowMore;//是否显示全部
    private boolean isGroupShowMore;//是否显示全部
    private boolean isPhoneContactsShowMore;//是否显示全部
    /**
     * Number of entries shown per section before the rest collapse behind a "show all" row; a
     * section with more than this many takes mShowMaxNum + 2 rows.
     */
    private int mShowMaxNum = 3;//即每部分显示最多3个

    /**
     * Entry types are 1 to 3; in the two-digit types the tens digit names the section and the
     * units digit is 1 for the title row and 2 for the "show all" row.
     */
    private static final int TYPE_USER = 1;//用户
    private static final int TYPE_GROUP = 2;//群组
    private static final int TYPE_PHONE_CONTACT = 3;//手机联系人
    private static final int FOOTER_VIEW = 4;
    //--------------------------------------------------
    private static final int TYPE_USER_MORE = 12;//用户显示全部
    private static final int TYPE_GROUP_MORE = 22;//群组显示全部
    private static final int TYPE_PHONE_CONTACT_MORE = 32;//联系人显示全部
    //--------------------------------------------------
    private static final int TYPE_USER_HEAD = 11;//用户显示头部
    private static final int TYPE_GROUP_HEAD = 21;//群组显示头部
    private static final int TYPE_PHONE_CONTACT_HEAD = 31;//联系人显示头部


    /**
     * Positions passed here are adapter positions across all sections, so they include title rows
     * and do not index any single list directly.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int paramInt);

        boolean onItemLongClick(View paramView, int paramInt);
    }

    /**
     * With a null view model all three lists stay null, so every section is empty and only the
     * footer, if any, is shown.
     */
    public SearchLocalAdapter(SearchLocalViewModel viewModel, Context context, SearchLocalFriendActivity activity) {
        mSearchLocalViewModel = viewModel;
        if (mSearchLocalViewModel != null) {
            mUsers = mSearchLocalViewModel.getUsers();
            mGroups = mSearchLocalViewModel.getGroups();
            mPhoneContacts = mSearchLocalViewModel.getPhoneContactses();
        }
        mContext = context;
        mActivity = activity;
    }

    /**
     * The layout position is read at click time rather than at creation, so the reported position
     * follows later moves; nothing is attached when no listener has been set yet.
     */
    private void initItemClickListener(final RecyclerView.ViewHolder viewHolder) {
        if (mOnItemClickedListener != null)
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    mOnItemClickedListener.onItemClick(paramAnonymousView, viewHolder.getLayoutPosition());
                }
            });
        if (mOnItemClickedListener != null)
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View paramAnonymousView) {
                    return mOnItemClickedListener.onItemLongClick(paramAnonymousView, viewHolder.getLayoutPosition());
                }
            });
    }

    /**
     * Does not notify the RecyclerView; the footer row appears on the next count. It must be set
     * before a FOOTER_VIEW holder is created, because that holder wraps this view directly.
     */
    public void addFooter(View paramView) {
        mFooterView = paramView;
        isHasFooterView = true;
    }

    /**
     * Each section contributes 0 rows when empty, n + 1 rows for 1 to 3 entries (title plus
     * entries), and 5 rows for more (title, three entries, "show all"); e.g. 5 users, 2 groups, 0
     * contacts and a footer give 5 + 3 + 0 + 1 = 9.
     */
    @Override
    public int getItemCount() {
        int userTemp = 0;

        /**
         * 人为加上一个头部
         */
        int userHead = 0;
        if (mUsers != null) {
            userTemp = mUsers.size();
        }
        if (userTemp > 0 && userTemp <= mShowMaxNum) {  //集合大小大于0 且小于等于最低显示数 大小 +1
            userHead = 1;
        }

        // At this point userHead holds the section's row count for sizes 0 to 3.
        userHead += userTemp;
        /**
         * 人为加上一个尾部
         */
        if (userTemp > mShowMaxNum) {
            // The title row was not added above for this case, so the count is replaced outright
            // by title, mShowMaxNum entries and one "show all" row.
            isUserShowMore = true;
            userHead = mShowMaxNum + 2; //最终显示的大小
        } else {
            isUserShowMore = false;
        }

        int groupTemp = 0;
        int groupHead = 0;
        if (mGroups != null) {
            groupTemp = mGroups.size();
        }
        if (groupTemp > 0 && groupTemp <= mShowMaxNum) {  //集合大小大于0 且小于等于最低显示数 大小 +1
            groupHead = 1;
        }
        groupHead += groupTemp;
        if (groupTemp > mShowMaxNum) {
            isGroupShowMore = true;
            groupHead = mShowMaxNum + 2; //最终显示的大小
        } else {
            isGroupShowMore = false;
        }

        int phoneContactsTemp = 0;
        int phoneContactsHead = 0;
        if (mPhoneContacts != null) {
            phoneContactsTemp = mPhoneContacts.size();
        }
        if (phoneContactsTemp > 0 && phoneContactsTemp <= mShowMaxNum) {  //集合大小大于0 且小于等于最低显示数 大小 +1
            phoneContactsHead = 1;
        }
        phoneContactsHead += phoneContactsTemp;
        if (phoneContactsTemp > mShowMaxNum) {
            isPhoneContactsShowMore = true;
            phoneContactsHead = mShowMaxNum + 2; //最终显示的大小
        } else {
            isPhoneContactsShowMore = false;
        }

        // The footer is counted last, so it sits at position count - 1.
        int foot = isHasFooterView ? 1 : 0;//尾部
        int count = userHead + groupHead + phoneContactsHead + foot;
        return count;
    }

    /**
     * Recomputes each section's row count as getItemCount does, then finds the section whose range
     * holds the position; e.g. with 5 users and 2 groups, positions 0 to 4 are user title, three
     * users and "show all", 5 is the group title, and 6 and 7 are groups.
     */
    @Override
    public int getItemViewType(int position) {
        int userTemp = 0;
        int userHead = 0;
        if (mUsers != null) {
            userTemp = mUsers.size();
        }
        if (userTemp > 0 && userTemp <= mShowMaxNum) {  //集合大小大于0 且小于等于最低显示数 大小 +1
            userHead = 1;
        }
        userHead = userHead + userTemp;
        if (userTemp > mShowMaxNum) {
            userHead = mShowMaxNum + 2; //最终显示的大小
        }

        int groupTemp = 0;
        int groupHead = 0;
        if (mGroups != null) {
            groupTemp = mGroups.size();
        }
        if (groupTemp > 0 && groupTemp <= mShowMaxNum) {  //集合大小大于0 且小于等于最低显示数 大小 +1
            groupHead = 1;
        }
        groupHead = groupHead + groupTemp;
        if (groupTemp > mShowMaxNum) {
            groupHead = mShowMaxNum + 2; //最终显示的大小
        }

        int phoneContactsTemp = 0;
        int phoneContactsHead = 0;
        if (mPhoneContacts != null) {
            phoneContactsTemp = mPhoneContacts.size();
        }
        if (phoneContactsTemp > 0 && phoneContactsTemp <= mShowMaxNum) {  //集合大小大于0 且小于等于最低显示数 大小 +1
            phoneContactsHead = 1;
        }
        phoneContactsHead = phoneContactsHead + phoneContactsTemp;
        if (phoneContactsTemp > mShowMaxNum) {
            phoneContactsHead = mShowMaxNum + 2; //最终显示的大小
        }

        // An empty section has an empty range, so the next section's title starts at the same
        // position.
        if (position < userHead) {
            if (position == 0 && userHead > 0) {
                return TYPE_USER_HEAD;
            }

            //最后一个是显示全部
            if (isUserShowMore && position == userHead - 1) {
                return TYPE_USER_MORE;
            }
            return TYPE_USER;
        } else if (position >= userHead && position < userHead + groupHead) {
            if (position == userHead && groupHead > 0) {
                return TYPE_GROUP_HEAD;
            }
            if (isGroupShowMore && position == userHead + groupHead - 1) {
                return TYPE_GROUP_MORE;
            }
            return TYPE_GROUP;
        } else if (position >= userHead + groupHead && position < userHead + groupHead + phoneContactsHead) {
            if (position == userHead + groupHead && phoneContactsHead > 0) {
                return TYPE_PHONE_CONTACT_HEAD;
            }

            if (isPhoneContactsShowMore && position == userHead + groupHead + phoneContactsHead - 1) {
                return TYPE_PHONE_CONTACT_MORE;
            }
            return TYPE_PHONE_CONTACT;
        } else {
            // Any position past the three sections is treated as the footer.
            return FOOTER_VIEW;
        }
    }

    /**
     * Only the user and group row counts are needed, because each entry index subtracts the rows
     * of the sections before it plus its own title row.
     */
    @Override
    public void onBindViewHolder(CommonViewHolder viewHolder, int position) {
        int userTemp = 0;
        int userHead = 0;
        if (mUsers != null) {
            userTemp = mUsers.size();
        }
        if (userTemp > 0 && userTemp <= mShowMaxNum) {  //集合大小大于0 且小于等于最低显示数 大小 +1
            userHead = 1;
        }
        userHead = userHead + userTemp;
        if (userTemp > mShowMaxNum) {
            userHead = mShowMaxNum + 2; //最终显示的大小
        }

        int groupTemp = 0;
        int groupHead = 0;
        if (mGroups != null) {
            groupTemp = mGroups.size();
        }
        if (groupTemp > 0 && groupTemp <= mShowMaxNum) {  //集合大小大于0 且小于等于最低显示数 大小 +1
            groupHead = 1;
        }
        groupHead = groupHead + groupTemp;
        if (groupTemp > mShowMaxNum) {
            groupHead = mShowMaxNum + 2; //最终显示的大小
        }

        // FOOTER_VIEW has no case, so the footer view is shown exactly as passed to addFooter.
        switch (viewHolder.getItemViewType()) {
            case TYPE_USER_MORE: {
                viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the whole view model so the activity can list every user, not
                        // only the first three.
                        mActivity.seeMoreFriend(mSearchLocalViewModel);
                    }
                });
                break;
            }
            case TYPE_GROUP_MORE: {
                viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.seeMoreGroup(mSearchLocalViewModel);
                    }
                });
                break;
            }
            case TYPE_PHONE_CONTACT_MORE: {
                viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Phone contacts go through a static activity method with the context
                        // instead of through mActivity.
                        SearchLocalFriendActivity.seeMorePhoneContact(mContext, mSearchLocalViewModel);
                    }
                });
                break;
            }
            case TYPE_USER_HEAD: {
                TextView tv = (TextView) viewHolder.findView(R.id.banner_title_tv);
                tv.setText("me友");
                break;
            }
            case TYPE_GROUP_HEAD: {
                TextView tv = (TextView) viewHolder.findView(R.id.banner_title_tv);
                tv.setText("群组");
                break;
            }
            case TYPE_PHONE_CONTACT_HEAD: {
                TextView tv = (TextView) viewHolder.findView(R.id.banner_title_tv);
                tv.setText("手机联系人");
                break;
            }
            case TYPE_USER: {
                // Subtracting 1 skips the title row; only positions 1 to 3 reach here, because the
                // "show all" row has its own type.
                final UserEntity user = mUsers.get(position - 1);
                ImageView head = (ImageView) viewHolder.findView(R.id.item_search_iv);
                TextView name = (TextView) viewHolder.findView(R.id.item_search_tv);
                ImageLoader.load(user.face, mContext, head, R.drawable.default_head);
                name.setText(user.name);
                viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onClickFriend(user);
                    }
                });
                break;
            }
            case TYPE_GROUP: {
                // Skips the whole user section and the group title; e.g. with userHead 5, position
                // 6 gives group index 0.
                final GroupEntity group = mGroups.get(position - userHead - 1);
                ImageView head = (ImageView) viewHolder.findView(R.id.item_search_iv);
                TextView name = (TextView) viewHolder.findView(R.id.item_search_tv);
                ImageLoader.load(group.face, mContext, head, R.drawable.default_head);
                name.setText(group.name);
                viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onClickGroup(group);
                    }
                });
                break;
            }
            case TYPE_PHONE_CONTACT: {
                // Skips both earlier sections and this title; e.g. userHead 5 and groupHead 3 put
                // the contacts title at 8, so position 9 gives index 0.
                final PhoneContacts phoneContact = mPhoneContacts.get(position - userHead - groupHead - 1);
                TextView name = (TextView) viewHolder.findView(R.id.phone_contacts_name_tv);
                TextView phoneNumber = (TextView) viewHolder.findView(R.id.phone_number_tv);
                name.setText(phoneContact.contactsName);
                phoneNumber.setText(phoneContact.getPhoneNum());
                viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchLocalFriendActivity.onClickPhoneContact(mContext, phoneContact);
                    }
                });
                break;
            }
        }
    }

    /**
     * Users and groups share one entry layout while phone contacts use their own; the three title
     * types share a banner layout and the three "show all" types share one footer layout.
     */
    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder = null;

        switch (viewType) {
            case TYPE_USER_HEAD:
            case TYPE_GROUP_HEAD:
            case TYPE_PHONE_CONTACT_HEAD: {
                holder = new CommonViewHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_banner_layout, parent, false));
                break;
            }
            case TYPE_USER_MORE:
            case TYPE_GROUP_MORE:
            case TYPE_PHONE_CONTACT_MORE: {
                holder = new CommonViewHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.footer_search_layout, parent, false));
                break;
            }
            case TYPE_USER:
            case TYPE_GROUP: {
                holder = new CommonViewHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_add_friend_search, parent, false));
                this.initItemClickListener(holder);
                break;
            }
            case TYPE_PHONE_CONTACT: {
                holder = new CommonViewHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_search_phone_contacts, parent, false));
                this.initItemClickListener(holder);
                break;
            }
            case FOOTER_VIEW: {
                // Wraps the single view from addFooter; there is only one footer row.
                holder = new CommonViewHolder(mContext, mFooterView);
                break;
            }
        }
        // Stays null for a type not listed above; getItemViewType returns only listed types.
        return holder;
    }

    /**
     * Takes the lists from the new view model, or clears them for null, then redraws every row;
     * the show-more flags are reset by the count that follows.
     */
    public void refresh(SearchLocalViewModel viewModel) {
        mSearchLocalViewModel = viewModel;

        if (mSearchLocalViewModel != null) {
            mUsers = mSearchLocalViewModel.getUsers();
            mGroups = mSearchLocalViewModel.getGroups();
            mPhoneContacts = mSearchLocalViewModel.getPhoneContactses();
        } else {
            mUsers = null;
            mGroups = null;
            mPhoneContacts = null;
        }
        notifyDataSetChanged();
    }

    public void removeFooter() {
        if (isHasFooterView) {
            isHasFooterView = false;
            // The flag is cleared first so getItemCount returns the count without the footer,
            // which equals the position the footer had; e.g. 9 rows with the footer at 8 give
            // getItemCount() of 8.
            notifyItemRemoved(getItemCount());
        }
    }

    public void setOnItemClickedListener(OnItemClickListener paramOnItemClickedListener) {
        mOnItemClickedListener = paramOnItemClickedListener;
    }
}
