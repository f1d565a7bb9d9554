/*
 * Binds the members of a SelectedMemberModel to checkbox rows and tracks which rows are ticked.
 * Each element picks a view type by its class, user, phone contact or email contact, which decides
 * the image and text shown. Ticked rows live in mSelectedMemberMap, keyed by position. Each row
 * tap toggles the map entry and the checkbox, then calls the click listener and passes the
 * selected-items listener a fresh list of the ticked objects.
 */
package com.garsavan.app.ui.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.garsavan.app.R;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.EmailContacts;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.session.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteMemberAdapter extends RecyclerView.Adapter<DeleteMemberAdapter.MemberViewHolder> {
    private Context context;
    private List<Object> mMemberList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Keys are bind positions and values are the member objects. Because it is a HashMap, the
     * order of values handed to the listener is not tied to row order.
     */
    private Map<Integer, Object> mSelectedMemberMap = new HashMap<>();
    private LayoutInflater mLayoutInflater;

    private static final int ITEM_TYPE_CONTACTS = 0;
    private static final int ITEM_TYPE_PHONE_CONTACTS = 1;
    private static final int ITEM_TYPE_EMAIL_CONTACTS = 2;

    /**
     * deleteSelectedUser is called with the id from AppSettings.getUserInfo() on the model passed
     * in, before the list is read. DeleteMemberActivity passes its own mSelectedMemberModel, so
     * this change is also part of the model it returns.
     */
    public DeleteMemberAdapter(Context context, SelectedMemberModel selectedMemberModel) {
        this.context = context;
        selectedMemberModel.deleteSelectedUser(AppSettings.getUserInfo().id);
        mMemberList = selectedMemberModel.getSelectedMemberList();
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mMemberList.size();
    }

    public void addOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void addOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Elements of any other class get -1. onCreateViewHolder ignores the type and
        // onBindViewHolder's switch has no case for it, so such a row shows the layout without a
        // name or image.
        int viewType = -1;

        Object object = mMemberList.get(position);
        if (object instanceof UserEntity) {
            viewType = ITEM_TYPE_CONTACTS;
        } else if (object instanceof PhoneContacts) {
            viewType = ITEM_TYPE_PHONE_CONTACTS;
        } else if (object instanceof EmailContacts) {
            viewType = ITEM_TYPE_EMAIL_CONTACTS;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(final MemberViewHolder holder, final int pos) {
        final Object object = mMemberList.get(pos);
        // Holders are reused across positions, so the checkbox is reset from the map on every bind
        // rather than kept from the earlier row.
        holder.checkbox.setChecked(mSelectedMemberMap.containsKey(pos));

        switch (holder.getItemViewType()) {
            case ITEM_TYPE_CONTACTS:
                UserEntity contacts = (UserEntity) object;
                ImageLoader.load(contacts.face, context, holder.headIv, R.drawable.default_head);
                holder.nameTv.setText(contacts.name);
                break;
            case ITEM_TYPE_PHONE_CONTACTS:
                PhoneContacts phoneContacts = (PhoneContacts) object;
                ImageLoader.load(R.drawable.ic_phone_contacts_selected, context, holder.headIv, R.drawable.default_head);
                holder.nameTv.setText(phoneContacts.getContactsName());
                break;
            case ITEM_TYPE_EMAIL_CONTACTS:
                EmailContacts emailContacts = (EmailContacts) object;
                ImageLoader.load(R.drawable.ic_add_member_email_pressed, context, holder.headIv, R.drawable.default_head);
                holder.nameTv.setText(emailContacts.email);
                break;
        }

        //注册监听
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkbox.isChecked()) {
                    holder.checkbox.setChecked(false);
                    // Untick path: removing by pos drops the row from the selection.
                    mSelectedMemberMap.remove(pos);
                } else {
                    mSelectedMemberMap.put(pos, object);
                    holder.checkbox.setChecked(true);
                }

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
                if (mOnItemSelectedListener != null) {
                    // A new ArrayList copy is passed, so the receiver's list does not change when
                    // the map changes later.
                    mOnItemSelectedListener.onItemsSelected(new ArrayList<>(mSelectedMemberMap.values()));
                }
            }
        });
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same row layout; only the binding differs.
        return new MemberViewHolder(mLayoutInflater.inflate(R.layout.item_delete_member, parent, false));
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout rootLayout;
        public final CheckBox checkbox;
        public final ImageView headIv;
        public final TextView nameTv;

        public MemberViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            headIv = (ImageView) view.findViewById(R.id.head_iv);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
        }
    }

    /**
     * Within this adapter, only onItemClick is ever called; onItemLongClick has no caller here.
     */
    public interface OnItemClickListener {
        /**
         * recyclerView 点击事件
         *
         * @param view     点击的view
         * @param position 点击item的位置
         */
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public interface OnItemSelectedListener {
        void onItemsSelected(List<Object> selectedMemberList);
    }
}
