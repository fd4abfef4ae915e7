/*
 * Lists date, description and fee entries in a list view, one row per entry. Rows are inflated
 * once and then recycled through a holder kept as the view's tag, whose four text views are bound
 * by annotation. Each row shows the formatted date and the description. It shows the fee in one of
 * two views, picked by the fee's sign.
 */
package com.zensalor.lianzhengdai.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.entity.LatesDetailsEntity;
import com.zensalor.lianzhengdai.ui.activity.LatesActivity;
import com.zensalor.lianzhengdai.utils.DataFormat;

import java.util.ArrayList;
import java.util.List;

public class LatesAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list itself, not a copy, so the row count
     * follows that list.
     */
    List<LatesDetailsEntity.DataBean> mDataList = new ArrayList<>();
    Context context;
    LayoutInflater inflater;

    public LatesAdapter(LatesActivity context, List<LatesDetailsEntity.DataBean> dataList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lates_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LatesDetailsEntity.DataBean data = mDataList.get(position);
        String date = data.getDate();
        String desc = data.getDesc();
        float fee = data.getFee();
        if (date != null) {
            viewHolder.latesTime.setText(DataFormat.dataFormatToStirngData(date));
        }
        if (desc != null) {
            viewHolder.latesDesc.setText(desc);
        }
        // A positive fee goes to the red view; zero or negative goes to the yellow one. The other
        // view is hidden, as a recycled row may have shown it.
        if (fee > 0) {
            viewHolder.latesFeeRed.setVisibility(View.VISIBLE);
            viewHolder.latesFeeYellow.setVisibility(View.GONE);
            // The float prints as Java formats it. For example, 12.5 gives "12.5", and 0 gives
            // "0.0", which goes in the yellow view.
            viewHolder.latesFeeRed.setText(String.valueOf(fee));
        } else {
            viewHolder.latesFeeYellow.setVisibility(View.VISIBLE);
            viewHolder.latesFeeRed.setVisibility(View.GONE);
            viewHolder.latesFeeYellow.setText(String.valueOf(fee));
        }
        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.lates_time)
        TextView latesTime;
        @BindView(R.id.lates_desc)
        TextView latesDesc;
        @BindView(R.id.lates_fee_red)
        TextView latesFeeRed;
        @BindView(R.id.lates_fee_yellow)
        TextView latesFeeYellow;

        /**
         * Binds the four annotated views from the inflated row. This must run before getView
         * touches them.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
