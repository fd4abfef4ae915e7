/*
 * Shows two order lists in a swipeable pager under a pair of tab buttons, one list per tab. A page
 * swipe and a tab tap both go through setTabColor. It sets the pager position and restyles the
 * tabs so the current one looks focused. The page fragments live under the child fragment manager
 * and are recreated each time the view is built.
 */
package com.zensalor.lianzhengdai.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.ui.adapter.mViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */

public class MiddleFragment extends Fragment {

    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tab_left)
    Button tabLeft;
    @BindView(R.id.tab_right)
    Button tabRight;
    @BindView(R.id.tab)
    RelativeLayout tab;
    private View containerView;
    Unbinder mUnbinder;
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier creation is detached from its old parent before a fresh
        // layout replaces it.
        if (containerView != null) {
            ViewGroup parent = (ViewGroup) containerView.getParent();
            if (parent != null) {
                parent.removeView(containerView);
            }
        }
        containerView = inflater.inflate(R.layout.fragment_order, container, false);
        mUnbinder = ButterKnife.bind(this, containerView);
        initViews();
        return containerView;
    }

    private void initViews() {
        // The two pages differ only by the argument passed to OrderListFragment.newInstance: "1"
        // for the first page and "2" for the second.
        OrderListFragment mFragmentBorrow = OrderListFragment.newInstance("1");//我借的
        OrderListFragment mFragmentPayBack = OrderListFragment.newInstance("2");//我还的
        // A remade view starts the list again, so the pager keeps its two pages.
        mFragmentList.clear();
        mFragmentList.add(mFragmentBorrow);
        mFragmentList.add(mFragmentPayBack);
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new mViewPagerAdapter(getChildFragmentManager(), mFragmentList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                setTabColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setTabColor(int position) {
        // On a tab tap this moves the pager, whose onPageSelected then calls back here with the
        // same position. The second setCurrentItem finds the page already current, so the pair of
        // calls ends there.
        viewPager.setCurrentItem(position);
        // Only positions 0 and 1 restyle the tabs. The focused side gets its focus drawable and
        // main-colour text, and the other side gets white text.
        if (position == 0) {
            tabLeft.setBackgroundResource(R.drawable.leftfocus_button);
            tabRight.setBackgroundResource(R.drawable.rightunfocus_button);
            tabLeft.setTextColor(getResources().getColor(R.color.colorMain));
            tabRight.setTextColor(getResources().getColor(R.color.white_text));
        } else if (position == 1) {
            tabLeft.setBackgroundResource(R.drawable.leftunfocus_button);
            tabRight.setBackgroundResource(R.drawable.rightfocus_button);
            tabLeft.setTextColor(getResources().getColor(R.color.white_text));
            tabRight.setTextColor(getResources().getColor(R.color.colorMain));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @OnClick({R.id.tab_left, R.id.tab_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tab_left:
                setTabColor(0);
                break;
            case R.id.tab_right:
                setTabColor(1);
                break;
        }
    }
}
