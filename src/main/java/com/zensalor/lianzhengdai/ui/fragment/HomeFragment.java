/*
 * Shows the home screen: credit totals, a banner carousel with indicator dots, and a borrow button
 * that leads the user to the next required step. Home data is requested through an InteratorIml
 * built with this fragment's handler, on resume and on login events. The reply comes back as
 * message 6 holding JSON. The handler stores the account flags and credit figures in fields,
 * rebuilds the carousel and dots, and fills the credit text. The borrow click later reads those
 * same fields to pick a login screen, a dialog, the contacts screen, a toast or the amount screen.
 */
package com.zensalor.lianzhengdai.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.MyApplication;
import com.zensalor.lianzhengdai.entity.HomeEntity;
import com.zensalor.lianzhengdai.entity.event.LoginStatusChangeEvent;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.ui.activity.AuthActivity;
import com.zensalor.lianzhengdai.ui.activity.ContactsActivity;
import com.zensalor.lianzhengdai.ui.activity.JinErSelectActivity;
import com.zensalor.lianzhengdai.ui.activity.LoginActivity;
import com.zensalor.lianzhengdai.ui.adapter.AutoScrollPagerAdapter;
import com.zensalor.lianzhengdai.utils.DensityUtil;
import com.zensalor.lianzhengdai.utils.NetworkUtil;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.utils.Utils;
import com.zensalor.lianzhengdai.view.HomeUnauthorizedDialog;
import com.zensalor.lianzhengdai.view.JumpDialog;
import com.zensalor.lianzhengdai.view.autoScrollViewPager.AutoScrollViewPager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */

public class HomeFragment extends Fragment {
    @BindView(R.id.credits)
    TextView credits;
    @BindView(R.id.useCredits)
    TextView useCredits;
    @BindView(R.id.surplusCredits)
    TextView surplusCredits;
    @BindView(R.id.autoScrollViewPager)
    AutoScrollViewPager autoScrollViewPager;
    @BindView(R.id.borrow_btn)
    Button borrow_btn;
    @BindView(R.id.notice)
    Button noticeBtn;
    private View containerView;
    Unbinder mUnbinder;

    /**
     * Holds one dot per banner, built by initIndicator and switched by setCurDot. With a single
     * banner its one entry stays null.
     */
    private ImageView[] indicatorViews;
    /**
     * Index of the lit dot, from 0 to the banner count minus one.
     */
    private int currentItem = 0;
    private InteratorIml mInteratorIml;

    /**
     * Flags and figures from the last accepted home reply. All start false or zero, so before any
     * reply the borrow button sends the user to login.
     */
    private boolean hasLogin = false;
    private boolean hasCertify = false;
    private boolean hasContacs = false;

    private boolean hasBlack = false;
    private String blackMessage;
    private String blackUrl;
    private int mCredits;
    private int mSurplusCredits;
    /**
     * Created with no looper argument, so it delivers messages on the thread that builds the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 首页数据返回
                case 6:
                    try {
                        // msg.obj is turned into a string and parsed. Malformed JSON is caught
                        // below and drops the reply, leaving every field as it was.
                        HomeEntity homeEntity = new Gson().fromJson(msg.obj.toString(), HomeEntity.class);
                        // Only a reply with code 200 and a data block counts; any other reply is
                        // ignored.
                        if (homeEntity.getCode() == 200 && homeEntity.getData() != null) {
                            hasBlack = homeEntity.getData().isHasBlack();
                            hasLogin = homeEntity.getData().isHasLogin();
                            hasCertify = homeEntity.getData().isHasCertify();
                            hasContacs = homeEntity.getData().isHasContacs();
                            HomeEntity.DataBean data = homeEntity.getData();
                            if (data != null) {
                                blackMessage = data.getBlackMessage();
                                blackUrl = data.getBlackUrl();
                                final List<HomeEntity.DataBean.BannersBean> dataList = data.getBanners();
                                // The view fields are null once onDestroyView has unbound them. A
                                // reply that lands after the view is gone therefore skips the
                                // carousel and text updates.
                                if (dataList != null && autoScrollViewPager != null) {
                                    initViews(dataList);
                                }
                                // The three credit views are bound and cleared together, so
                                // checking one covers all. The credit figures are stored only when
                                // the view is present.
                                if (useCredits != null) {
                                    mCredits = data.getCredits();
                                    mSurplusCredits = data.getSurplusCredits();
                                    credits.setText(Utils.numFormat(mCredits));
                                    useCredits.setText(Utils.numFormat(data.getUseCredits()));
                                    surplusCredits.setText(Utils.numFormat(mSurplusCredits));
                                }
                            }

                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
            }


        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier creation is detached from its old parent before a new one is
        // inflated in its place.
        if (containerView != null) {
            ViewGroup parent = (ViewGroup) containerView.getParent();
            if (parent != null) {
                parent.removeView(containerView);
            }
        }
        containerView = inflater.inflate(R.layout.fragment_home, container, false);
        mUnbinder = ButterKnife.bind(this, containerView);
        noticeBtn.setVisibility(View.GONE);
        mInteratorIml = new InteratorIml(handler);
        return containerView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent messageEvent) {
        mInteratorIml.get_home();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusChange(LoginStatusChangeEvent messageEvent) {
        mInteratorIml.get_home();
    }

    @Override
    public void onResume() {
        super.onResume();
        // credits is non-null only while the view is bound. Returning to the screen therefore
        // refreshes home data only when there is a view to fill.
        if (credits != null) {
            mInteratorIml.get_home();
        }
    }

    private void initViews(List<HomeEntity.DataBean.BannersBean> listDate) {
        autoScrollViewPager.setAdapter(new AutoScrollPagerAdapter(getActivity(), listDate));
        autoScrollViewPager.setInterval(4000);
        autoScrollViewPager.setCycle(false); //循环
        autoScrollViewPager.setDirection(AutoScrollViewPager.RIGHT); //滚动方向
        autoScrollViewPager.setStopScrollWhenTouch(false); //触碰停止自动轮播
        autoScrollViewPager.setBorderAnimation(false); //弹性动画
        // Starts deep in the page range at a multiple of the banner count. With 3 banners the
        // pager opens on page 300 of 3000, which is banner 0, with 300 pages behind it and 2699
        // ahead.
        autoScrollViewPager.setCurrentItem(listDate.size() * 100);
        autoScrollViewPager.startAutoScroll();
        initIndicator(listDate.size());
        // Each load replaces the listener, as the old one folds by the old banner list.
        autoScrollViewPager.clearOnPageChangeListeners();
        autoScrollViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageSelected(final int position) {
                try {
                    // Maps the page back to a banner index. For example, page 301 with 3 banners
                    // lights dot 1.
                    setCurDot(position % listDate.size(), listDate.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void initIndicator(int size) {
        LinearLayout indicator = containerView.findViewById(R.id.indicator);
        // Dots from an earlier load are removed before the new set is added.
        indicator.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 5 margins are raw pixels, while the width and height go through DensityUtil.dip2px
        // with 14 and 6.
        lp.setMargins(5, 5, 5, 5);
        lp.width = DensityUtil.dip2px(getContext(), 14);
        lp.height = DensityUtil.dip2px(getContext(), 6);

        indicatorViews = new ImageView[size];
        // Dots appear only for two or more banners. The first starts enabled and the rest
        // disabled, matching the first banner of each round.
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.indicator);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (i == 0) {
                    imageView.setEnabled(true);
                } else {
                    imageView.setEnabled(false);
                }
                indicatorViews[i] = imageView;
                indicator.addView(imageView);
            }
        } else {
            // A single banner gets no dots and sets the pager's stoptouch field instead.
            autoScrollViewPager.stoptouch = true;
        }
    }

    @OnClick({R.id.borrow_btn, R.id.notice})
    public void onViewClicked(View view) {
        // The notice case does nothing here; onCreateView hides that button.
        switch (view.getId()) {
            case R.id.notice:
                break;
            case R.id.borrow_btn:
                // The checks run in a fixed order, and the first unmet one wins: login, block
                // status, certification, contacts, then credit. Example: a user who is logged in,
                // not blocked, certified and has contacts, with mCredits 5000 and mSurplusCredits
                // 0, gets the no-credit toast.
                if (!hasLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if (hasBlack) {
                    showBlackDialog();
                } else if (!hasCertify) {
                    showAuthDialog();
                } else if (!hasContacs) {
                    startActivity(new Intent(getActivity(), ContactsActivity.class));
                } else if (mCredits == 0 || mSurplusCredits == 0) {
                    ToastUtils.showToast(getContext(), "暂无可用额度");
                } else {
                    // This is the last gate. With credit available, the amount screen opens only
                    // when NetworkUtil reports a connection; otherwise a network error toast
                    // shows.
                    if (NetworkUtil.isNetworkConnected(MyApplication.getInstance().getApplicationContext())) {
                        startActivity(new Intent(getActivity(), JinErSelectActivity.class));
                    } else {
                        ToastUtils.showToast(getContext(), "网络异常");
                    }
                }
                break;
        }
    }

    private void showBlackDialog() {
        HomeUnauthorizedDialog dialog = new HomeUnauthorizedDialog(getContext(), blackMessage, blackUrl);
        dialog.show();
    }

    private void showAuthDialog() {
        new JumpDialog(getContext()).noTitle().message("请先完善认证信息")
                .SureText("确认")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), AuthActivity.class));
                    }
                })
                .builder().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and the click listeners. The null checks in the handler and
        // in onResume rely on this.
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onCreate, so it stays registered while the view is remade.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置当前指示点
     */
    private void setCurDot(int positon, int size) {
        try {
            // Ignores a repeat of the lit dot and any index outside 0 to size-1. Example: with
            // size 3, currentItem 0 and position 1, dot 0 turns off, dot 1 turns on, and
            // currentItem becomes 1.
            if (currentItem == positon || positon < 0 || positon >= size) {
                return;
            }
            if (currentItem >= 0 && currentItem < size) {
                indicatorViews[currentItem].setEnabled(false);
            }
            currentItem = positon;
            indicatorViews[currentItem].setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
