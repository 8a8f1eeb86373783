/*
 * A popup list of the saved accounts shown below an anchor view, with a delete button in each row.
 * The adapter reads the accounts field on every call, so updateAdapter swaps in a new list and
 * refreshes the rows. A row tap goes to the item listener with its position. A delete tap goes to
 * the click listener with the button, whose tag holds the row position as an Integer. Phone
 * accounts (type 2) show their number with the middle masked.
 */
package com.evvenia.gup.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.utils.PhoneAccountUtils;
import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.List;

/**
 * The saved accounts under the account row: tap one to choose it, its delete button (tagged with
 * the row's position) to remove it.
 */
public class PopwinSwitchAccount extends PopupWindow {
    private final Context context;
    private final ListView listView;
    private List<AccountBean> accounts;
    private OnPopClickListener onPopClickListener;

    public PopwinSwitchAccount(Context context, List<AccountBean> accounts, int width, int height) {
        super(context);
        this.context = context;
        this.accounts = accounts;
        listView = new ListView(context);
        // The adapter field initialiser runs right after super(context), before this body, so
        // adapter is already set here.
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(width);
        // Three times the given height, so three rows of that height fit before the list scrolls.
        setHeight(height * 3);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnPopItemClickListener(final OnPopItemClickListener listener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    public void setOnPopClickListener(OnPopClickListener listener) {
        this.onPopClickListener = listener;
    }

    public void updateAdapter(List<AccountBean> accounts) {
        this.accounts = accounts;
        adapter.notifyDataSetChanged();
    }

    public void showPop(View anchor, int x, int y) {
        showAsDropDown(anchor, x, y);
    }

    public void destroy() {
        dismiss();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list shows an empty popup instead of failing.
            return accounts == null ? 0 : accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; its text, tag and listener are all set again below,
            // so nothing from another account stays on it.
            View row = convertView != null ? convertView : LayoutInflater.from(context)
                    .inflate(ResourceUtil.getLayoutId(context, "evvenia_gup_layout_pop_account_item"), parent, false);
            // Example: a type 2 account with view name 13812345678 is shown as 138****5678; other
            // types show the name as is.
            AccountBean bean = accounts.get(position);
            ((TextView) row.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_pop_account_tv"))).setText(
                    bean.getType() == 2 ? PhoneAccountUtils.getFormatPhoneNum(bean.getView_name()) : bean.getView_name());
            View delete = row.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_pop_account_delete"));
            // The tag is set on every bind because a recycled row may have shown another position;
            // a listener reads it back with (Integer) v.getTag().
            delete.setTag(position);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPopClickListener != null) {
                        onPopClickListener.onClick(v);
                    }
                }
            });
            return row;
        }
    };

    public interface OnPopItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnPopClickListener {
        void onClick(View v);
    }
}
