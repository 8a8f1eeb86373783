/*
 * A popup list of area codes shown below an anchor view. Each row is the bean's name and code
 * joined by a space, built once in the constructor. The popup takes focus and closes on a touch
 * outside it. Taps are forwarded with their position, which equals the index in the list passed
 * in.
 */
package com.evvenia.gup.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvenia.gup.mvpBean.NationCodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of area codes under the phone row.
 */
public class PopwinNationCode extends PopupWindow {
    private final ListView listView;

    public PopwinNationCode(Context context, ArrayList<NationCodeBean> nationCodes, int width, int height) {
        super(context);
        List<String> rows = new ArrayList<>();
        for (NationCodeBean bean : nationCodes) {
            rows.add(bean.getName() + " " + bean.getCode());
        }
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
        setWidth(width);
        // Four times the given height: with 100 px passed in, the list is 400 px tall and scrolls
        // when there are more rows.
        setHeight(height * 4);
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

    public void showPop(View anchor, int x, int y) {
        showAsDropDown(anchor, x, y);
    }

    public void destroy() {
        dismiss();
    }

    public interface OnPopItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
