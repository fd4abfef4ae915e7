/*
 * Feeds banner pages to an auto-scrolling pager. It reports 1000 rounds of the banner list and
 * folds each position back onto the list by remainder, so the pages repeat in order. Each page is
 * one image view showing a banner image. Tapping a page opens the banner's link in a web view
 * screen when the banner has a link.
 */
package com.zensalor.lianzhengdai.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.entity.HomeEntity;
import com.zensalor.lianzhengdai.ui.activity.BannerWebViewActivity;
import com.zensalor.lianzhengdai.view.autoScrollViewPager.RecyclingPagerAdapter;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AutoScrollPagerAdapter extends RecyclingPagerAdapter {
    private Context mContext;
    private List<HomeEntity.DataBean.BannersBean> bannersBeanList;
    /**
     * The banner count is taken once in the constructor, so later changes to the list's length do
     * not change getCount.
     */
    private int size;

    public AutoScrollPagerAdapter(Context context, List<HomeEntity.DataBean.BannersBean> datas) {
        this.mContext = context;
        this.bannersBeanList = datas;
        this.size = datas.size();
    }

    @Override
    public int getCount() {
        // Many rounds of the banners, folded back by getPosition, so the pager can cycle.
        return size * 1000;
    }

    /**
     * Example with 3 banners: pages 0 to 2999 exist, and page 301 gives 301 % 3 = 1, the second
     * banner.
     */
    private int getPosition(int position) {
        return position % size;  // 求余数 来 循环滚动
    }


    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        // A fresh page is a bare image view that is itself the page. It is also held in a holder
        // set as its tag, so a recycled page needs no lookup.
        if (view == null) {
            holder = new ViewHolder();
            view = holder.simpleDraweeView = new SimpleDraweeView(mContext);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HomeEntity.DataBean.BannersBean bannersBean = bannersBeanList.get(getPosition(position));
        holder.simpleDraweeView.setImageURI(bannersBean.getImgUrl());
        GenericDraweeHierarchy hierarchy = holder.simpleDraweeView.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.banner_placeholder);
        hierarchy.setFailureImage(R.drawable.banner_placeholder);
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        final String url = bannersBean.getUrl();
        holder.simpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = BannerWebViewActivity.newIntent(mContext, url);
                mContext.startActivity(intent);
            }
        });
        // Setting a click listener makes a view clickable, so this check must come after it. An
        // empty or null link turns clicking back off, and the tap never opens the web screen.
        if (!TextUtils.isEmpty(url)){
            holder.simpleDraweeView.setClickable(true);
        }else {
            holder.simpleDraweeView.setClickable(false);
        }
        return view;
    }

    private class ViewHolder {
        SimpleDraweeView simpleDraweeView;
    }
}
