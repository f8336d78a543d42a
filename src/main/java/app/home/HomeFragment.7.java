package app.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.data.response.theme.ThemeInfoResponse;
import config.AppConfig;
import java.util.ArrayList;
import java.util.List;
import app.util.AppLog;
import app.util.PrefsUtil;
import app.util.ResourceUtils;
import base.BaseFragment;
import indicator.DotIndicatorAdapter;
import buttons.ButtonPageAdapter;
import buttons.CustomButtonGridAdapter;
import buttons.CustomButtonListAdapter;

/**
 * Home screen fragment. It builds the custom-button area from the theme saved in preferences, and
 * it shows or hides bottom-bar views from AppConfig.layoutMode, AppConfig.hasPasscard,
 * AppConfig.hasCourseAccess and cardStyle.
 */
public class HomeFragment extends BaseFragment {

    public static String ACTION_CHECK_IN_BY_NFC = "newpos.starwars.actCheckInByNFC";
    public static String ACTION_CLOSE_NFC = "newpos.starwars.actCloseNFC";

    private LinearLayout bottomBarLeft;
    private LinearLayout barcodeLayout;
    private LinearLayout bottomBarFull;
    private LinearLayout bottomBarSingle;
    /**
     * Holds one GridView per page of at most eight buttons. It is replaced with a new list on
     * every paged load.
     */
    private List<View> gridViews;
    private ImageView imgSearch;
    private int gridColumnCount;
    private ImageView imgNews;
    private TextView entryText;
    private TextView badgeText1;
    private TextView badgeText2;
    private TextView badgeText3;
    private TextView badgeText4;
    private TextView badgeText5;
    private RecyclerView bannerList2;
    private CustomButtonListAdapter customButtonAdapter;
    private Context context;
    private List<ThemeInfoResponse.customBtnBean.btnBean> customButtons;
    private ViewPager bannerPager;
    private LinearLayout activeDaysLayout;
    private ImageView logoImage;
    private LinearLayout bottomBar;
    private RecyclerView courseRecycler;
    private LinearLayout bottomBarCenter;
    private DotIndicatorAdapter courseAdapter2;
    private ImageView badgeImage;
    private LinearLayout bottomBarAlt;
    private int cardStyle;
    private LinearLayout arrearsLayout;
    /**
     * Page count from the last load with ctrlStyle 0. Other paths leave it at its previous value.
     */
    private int pageCount = 0;
    private int layoutIndex = 0;
    /**
     * Copied from the theme on each load. With 0, more than eight buttons are paged; any other
     * value always shows the single list.
     */
    private int ctrlStyle = 0;

    /**
     * Rebuilds the custom buttons from the stored THEME_DATA JSON. It picks a layout manager from
     * the button count and chooses between a ViewPager of eight-button grids and the single
     * RecyclerView list.
     */
    private void loadCustomButtons() {
        final GridView[] msgGv = new GridView[1];
        final RecyclerView.LayoutManager[] mLayoutManager = {null};
        Gson gson = new Gson();
        ThemeInfoResponse themeData = gson.fromJson(PrefsUtil.getString(q(), "THEME_DATA"), new TypeToken<ThemeInfoResponse>() {}.getType());
        // Nothing is changed when parsing yields null: customButtons, ctrlStyle and all views keep
        // their state from the previous call.
        if (themeData == null)
            return;
        int btnStyle = themeData.getData().getCustomBtnStyle();
        ctrlStyle = themeData.getData().getCustomBtnCtrlStyle();
        int shadowStyle = themeData.getData().getCustomBtnShadowStyle();
        // A fresh list is built on every call. Each bean is copied field by field, so the adapters
        // receive new btnBean objects rather than those in the parsed response.
        customButtons = new ArrayList<>();
        for (int i = 0; i < themeData.getData().getcustomBtns().size(); i++) {
            ThemeInfoResponse.customBtnBean.btnBean btnBean = new ThemeInfoResponse.customBtnBean.btnBean();
            btnBean.setBtnId(themeData.getData().getcustomBtns().get(i).getBtnId());
            btnBean.setbBtnColor(themeData.getData().getcustomBtns().get(i).getBtnColor());
            btnBean.setBackgroundColor(themeData.getData().getcustomBtns().get(i).getBackgroundColor());
            btnBean.setBtnFunc(themeData.getData().getcustomBtns().get(i).getBtnFunc());
            btnBean.setBtnName(themeData.getData().getcustomBtns().get(i).getBtnName());
            btnBean.setBtnInfo(themeData.getData().getcustomBtns().get(i).getBtnInfo());
            btnBean.setBtnFrameColor(themeData.getData().getcustomBtns().get(i).getBtnFrameColor());
            customButtons.add(btnBean);
        }

        // The layout depends only on the button count: 7 and 5 use a flexbox, 6 uses three
        // columns, 1–4 use one column per button, 0 uses one column and 8 or more use four
        // columns.
        if (customButtons.size() == 7) {
            mLayoutManager[0] = new FlexboxLayoutManager(this.bannerList2.getContext());
            ((FlexboxLayoutManager)mLayoutManager[0]).Z(0);
            ((FlexboxLayoutManager)mLayoutManager[0]).b0(2);
            ((FlexboxLayoutManager)mLayoutManager[0]).Y(2);
        } else if (customButtons.size() == 6) {
            // Six buttons fill two rows of three.
            mLayoutManager[0] = new GridLayoutManager(this.context, 3);
        } else if (customButtons.size() == 5) {
            ViewGroup.MarginLayoutParams rootLayoutParam;
            // This replaces the list's layout params outright with MATCH_PARENT width. The margins
            // are in pixels. No other branch resets them, so they stay in place if a later load
            // has a different count.
            rootLayoutParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            rootLayoutParam.setMargins(145, 10, 145, 10);
            this.bannerList2.setLayoutParams(rootLayoutParam);
            mLayoutManager[0] = new FlexboxLayoutManager(this.bannerList2.getContext());
            ((FlexboxLayoutManager)mLayoutManager[0]).Z(0);
            ((FlexboxLayoutManager)mLayoutManager[0]).b0(2);
            ((FlexboxLayoutManager)mLayoutManager[0]).Y(2);
        } else {
            if (customButtons.size() > 0 && customButtons.size() <= 4) {
                mLayoutManager[0] = new GridLayoutManager(this.context, customButtons.size());
            } else if (customButtons.size() == 0) {
                // GridLayoutManager rejects a span count below 1, so an empty button list still
                // needs one column.
                mLayoutManager[0] = new GridLayoutManager(this.context, 1);
            } else {
                mLayoutManager[0] = new GridLayoutManager(this.context, 4);
            }
        }

        // The list gets its manager even when the paged view will be shown instead.
        this.bannerList2.setLayoutManager(mLayoutManager[0]);

        // The style is set before the data, so the list renders with the new style.
        customButtonAdapter.setStyle(btnStyle, ctrlStyle, shadowStyle);
        customButtonAdapter.setData(customButtons);

        if (ctrlStyle == 0) {
            // Eight buttons per page
            pageCount = (customButtons.size() - 1) / 8 + 1;
            gridViews = new ArrayList<>();
            // Paging starts at nine buttons. Eight or fewer always use the single list.
            if (pageCount > 1) {
                this.courseRecycler.setVisibility(View.VISIBLE);
                this.bannerPager.setVisibility(View.VISIBLE);
                this.bannerList2.setVisibility(View.GONE);
                for (int i = 0; i < pageCount; i++) {
                    // Each page inflates its own GridView, so pages share no view instances.
                    msgGv[0] = (GridView) View.inflate(j(), R.layout.custom_button_gridview, null);
                    msgGv[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only logs. The position is relative to the page, not to the whole
                            // button list.
                            AppLog.d("FragmentHome", "position : " + position);
                        }
                    });
                    // Page i covers indices i*8 up to, but not including, this end. For 19
                    // buttons: page 0 is 0–7, page 1 is 8–15, page 2 is 16–18.
                    int end = Math.min((i + 1) * 8, customButtons.size());
                    List<ThemeInfoResponse.customBtnBean.btnBean> subList = new ArrayList<>();
                    for (int k = i * 8; k < end; k++) {
                        subList.add(customButtons.get(k));
                    }
                    CustomButtonGridAdapter adapter = new CustomButtonGridAdapter(this.context, p(), subList);
                    msgGv[0].setAdapter(adapter);
                    // The style is set after the adapter is attached.
                    adapter.setStyle(btnStyle, ctrlStyle, shadowStyle);
                    gridViews.add(msgGv[0]);
                }

                this.bannerPager.setAdapter(new ButtonPageAdapter(gridViews));
                // The height is read from the pager's current layout params, so the doubling is
                // relative to whatever height they hold at this call.
                int curHeight = this.bannerPager.getLayoutParams().height;
                // This is always true here, because the paged path needs at least nine buttons.
                if (customButtons.size() > 4)
                    this.bannerPager.getLayoutParams().height = curHeight * 2;
                // One dot per page, styled with the layout mode and gridColumnCount.
                courseAdapter2 = new DotIndicatorAdapter(0);
                this.courseRecycler.setAdapter(courseAdapter2);
                courseAdapter2.setStyle(AppConfig.layoutMode, this.gridColumnCount);
                courseAdapter2.setCount(pageCount);
                // Keeps the selected dot in step with the visible page. This setter replaces any
                // listener set by an earlier load.
                this.bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                     @Override
                     public void onPageScrolled(int i, float v, int i1) {
                     }

                     @Override
                     public void onPageSelected(int i) {
                         courseAdapter2.setSelected(i);
                     }

                     @Override
                     public void onPageScrollStateChanged(int i) {
                     }
                 });
            } else {
                // With a single page, the pager and dots are hidden and the list shows every
                // button.
                this.courseRecycler.setVisibility(View.GONE);
                this.bannerPager.setVisibility(View.GONE);
                this.bannerList2.setVisibility(View.VISIBLE);
                customButtonAdapter.notifyDataSetChanged();
            }
        } else {
            // A non-zero ctrlStyle never pages, whatever the button count.
            this.courseRecycler.setVisibility(View.GONE);
            this.bannerPager.setVisibility(View.GONE);
            this.bannerList2.setVisibility(View.VISIBLE);
            customButtonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the bottom-bar visibility matrix: layoutMode × sessionId lookup × hasPasscard ×
     * hasCourseAccess × cardStyle. Layout mode 1 switches LinearLayout sections; modes 2 and 3
     * switch badge texts.
     */
    private void updateBottomBar() {
        // The branches below only ever set views to VISIBLE, except bottomBar, which may become
        // GONE. Nothing below hides a view shown by an earlier call.
        if (AppConfig.layoutMode == 1) {
            hideAllLayouts();
        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
            hideBadges();
        }

        // This must run before the branches, because the centre-section branches raise the sum to
        // 3.1 afterward in mode 3.
        if (AppConfig.layoutMode == 3) {
            bottomBar.setWeightSum(3f);
        }

        // The result of this lookup picks the icon set for mode 1 and whether activeDaysLayout
        // shows.
        if (ResourceUtils.getResourceId(MainActivity.appContext, "sessionId", "string") != null) {
            activeDaysLayout.setVisibility(View.VISIBLE);
            if (AppConfig.layoutMode == 1) {
                imgSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_search0));
                imgNews.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice0));
                badgeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice1));
            }

            // With a passcard, the branches use bottomBarSingle and badgeText5. Without one, they
            // use bottomBarFull and badgeText4 in the same positions.
            if (AppConfig.hasPasscard) {
                if (cardStyle == 0) {
                    // This is the only place bottomBar is set VISIBLE. All other branches leave it
                    // as it was or set it GONE.
                    if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                            AppConfig.layoutMode == 3)
                        bottomBar.setVisibility(View.VISIBLE);
                    if (AppConfig.layoutMode == 1) {
                        arrearsLayout.setVisibility(View.VISIBLE);
                        bottomBarLeft.setVisibility(View.VISIBLE);
                        bottomBarSingle.setVisibility(View.VISIBLE);
                    } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                        entryText.setVisibility(View.VISIBLE);
                        badgeText1.setVisibility(View.VISIBLE);
                        badgeText5.setVisibility(View.VISIBLE);
                    } else {
                        // For a layoutMode outside 1–3, this return does the same as reaching the
                        // end: nothing is shown. Those modes also get no reset at the top.
                        return;
                    }
                } else if (cardStyle == 1) {
                    if (AppConfig.layoutMode == 1) {
                        bottomBarLeft.setVisibility(View.VISIBLE);
                        barcodeLayout.setVisibility(View.VISIBLE);
                        bottomBarSingle.setVisibility(View.VISIBLE);
                    } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                        badgeText1.setVisibility(View.VISIBLE);
                        badgeText3.setVisibility(View.VISIBLE);
                        badgeText5.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                } else {
                    // With course access, cardStyle 4, 5, 6 and 3/7 have their own layouts. Style
                    // 2 and unknown styles fall to the default arrears layout below.
                    if (AppConfig.hasCourseAccess) {
                        if (cardStyle == 4) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarAlt.setVisibility(View.VISIBLE);
                                barcodeLayout.setVisibility(View.VISIBLE);
                                bottomBarSingle.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                badgeText2.setVisibility(View.VISIBLE);
                                badgeText3.setVisibility(View.VISIBLE);
                                badgeText5.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 5) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarAlt.setVisibility(View.VISIBLE);
                                bottomBarLeft.setVisibility(View.VISIBLE);
                                bottomBarSingle.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                badgeText2.setVisibility(View.VISIBLE);
                                badgeText1.setVisibility(View.VISIBLE);
                                badgeText5.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 6) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                barcodeLayout.setVisibility(View.VISIBLE);
                                bottomBarSingle.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                if (AppConfig.layoutMode == 3)
                                    bottomBar.setWeightSum(3.1f);
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                badgeText3.setVisibility(View.VISIBLE);
                                badgeText5.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 3 || cardStyle == 7) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                bottomBarLeft.setVisibility(View.VISIBLE);
                                bottomBarSingle.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                if (AppConfig.layoutMode == 3)
                                    bottomBar.setWeightSum(3.1f);
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                badgeText1.setVisibility(View.VISIBLE);
                                badgeText5.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else {
                            if (AppConfig.layoutMode == 1) {
                                arrearsLayout.setVisibility(View.VISIBLE);
                                bottomBarLeft.setVisibility(View.VISIBLE);
                                bottomBarSingle.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                entryText.setVisibility(View.VISIBLE);
                                badgeText1.setVisibility(View.VISIBLE);
                                badgeText5.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        }
                    } else if (cardStyle == 2 || cardStyle == 6) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            barcodeLayout.setVisibility(View.VISIBLE);
                            bottomBarSingle.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText3.setVisibility(View.VISIBLE);
                            badgeText5.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else if (cardStyle == 3) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            bottomBarLeft.setVisibility(View.VISIBLE);
                            bottomBarSingle.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText1.setVisibility(View.VISIBLE);
                            badgeText5.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else {
                        if (AppConfig.layoutMode == 1) {
                            arrearsLayout.setVisibility(View.VISIBLE);
                            bottomBarLeft.setVisibility(View.VISIBLE);
                            bottomBarSingle.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            entryText.setVisibility(View.VISIBLE);
                            badgeText1.setVisibility(View.VISIBLE);
                            badgeText5.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    }
                }
            } else {
                // Without a passcard, cardStyle 0 hides the whole bar instead of showing the
                // arrears layout.
                if (cardStyle == 0) {
                    if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                            AppConfig.layoutMode == 3)
                        bottomBar.setVisibility(View.GONE);
                } else if (cardStyle == 1) {
                    if (AppConfig.layoutMode == 1) {
                        bottomBarLeft.setVisibility(View.VISIBLE);
                        barcodeLayout.setVisibility(View.VISIBLE);
                        bottomBarFull.setVisibility(View.VISIBLE);
                    } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                        badgeText1.setVisibility(View.VISIBLE);
                        badgeText3.setVisibility(View.VISIBLE);
                        badgeText4.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                } else {
                    if (AppConfig.hasCourseAccess) {
                        if (cardStyle == 4) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarAlt.setVisibility(View.VISIBLE);
                                barcodeLayout.setVisibility(View.VISIBLE);
                                bottomBarFull.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                badgeText2.setVisibility(View.VISIBLE);
                                badgeText3.setVisibility(View.VISIBLE);
                                badgeText4.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 5) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarAlt.setVisibility(View.VISIBLE);
                                bottomBarLeft.setVisibility(View.VISIBLE);
                                bottomBarFull.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                badgeText2.setVisibility(View.VISIBLE);
                                badgeText1.setVisibility(View.VISIBLE);
                                badgeText4.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 6) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                barcodeLayout.setVisibility(View.VISIBLE);
                                bottomBarFull.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                if (AppConfig.layoutMode == 3)
                                    bottomBar.setWeightSum(3.1f);
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                badgeText3.setVisibility(View.VISIBLE);
                                badgeText4.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 3 || cardStyle == 7) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                bottomBarLeft.setVisibility(View.VISIBLE);
                                bottomBarFull.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                if (AppConfig.layoutMode == 3)
                                    bottomBar.setWeightSum(3.1f);
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                badgeText1.setVisibility(View.VISIBLE);
                                badgeText4.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else {
                            // Without a passcard, unknown styles with course access hide the whole
                            // bar, while the passcard path shows the arrears layout.
                            if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                                    AppConfig.layoutMode == 3)
                                bottomBar.setVisibility(View.GONE);
                        }
                    } else if (cardStyle == 2 || cardStyle == 6) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            barcodeLayout.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText3.setVisibility(View.VISIBLE);
                            badgeText4.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else if (cardStyle == 3) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            bottomBarLeft.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText1.setVisibility(View.VISIBLE);
                            badgeText4.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else {
                        if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                                AppConfig.layoutMode == 3)
                            bottomBar.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // When the lookup finds nothing, activeDaysLayout is hidden and mode 1 gets the
            // alternate icons. The card-style matrix that follows matches the no-passcard branch
            // above line for line, so a change to one needs the same change to the other.
            activeDaysLayout.setVisibility(View.GONE);
            if (AppConfig.layoutMode == 1) {
                imgSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_search1));
                imgNews.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice2));
                badgeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice3));
            }

            if (cardStyle == 0) {
                if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                        AppConfig.layoutMode == 3)
                    bottomBar.setVisibility(View.GONE);
            } else if (cardStyle == 1) {
                if (AppConfig.layoutMode == 1) {
                    bottomBarLeft.setVisibility(View.VISIBLE);
                    barcodeLayout.setVisibility(View.VISIBLE);
                    bottomBarFull.setVisibility(View.VISIBLE);
                } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                    badgeText1.setVisibility(View.VISIBLE);
                    badgeText3.setVisibility(View.VISIBLE);
                    badgeText4.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            } else {
                if (AppConfig.hasCourseAccess) {
                    if (cardStyle == 4) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarAlt.setVisibility(View.VISIBLE);
                            barcodeLayout.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            badgeText2.setVisibility(View.VISIBLE);
                            badgeText3.setVisibility(View.VISIBLE);
                            badgeText4.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else if (cardStyle == 5) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarAlt.setVisibility(View.VISIBLE);
                            bottomBarLeft.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            badgeText2.setVisibility(View.VISIBLE);
                            badgeText1.setVisibility(View.VISIBLE);
                            badgeText4.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else if (cardStyle == 6) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            barcodeLayout.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText3.setVisibility(View.VISIBLE);
                            badgeText4.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else if (cardStyle == 3 || cardStyle == 7) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            bottomBarLeft.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText1.setVisibility(View.VISIBLE);
                            badgeText4.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else {
                        if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                                AppConfig.layoutMode == 3)
                            bottomBar.setVisibility(View.GONE);
                    }
                } else if (cardStyle == 2 || cardStyle == 6) {
                    if (AppConfig.layoutMode == 1) {
                        bottomBarCenter.setVisibility(View.VISIBLE);
                        barcodeLayout.setVisibility(View.VISIBLE);
                        bottomBarFull.setVisibility(View.VISIBLE);
                    } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                        if (AppConfig.layoutMode == 3)
                            bottomBar.setWeightSum(3.1f);
                        bottomBarCenter.setVisibility(View.VISIBLE);
                        badgeText3.setVisibility(View.VISIBLE);
                        badgeText4.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                } else if (cardStyle == 3) {
                    if (AppConfig.layoutMode == 1) {
                        bottomBarCenter.setVisibility(View.VISIBLE);
                        bottomBarLeft.setVisibility(View.VISIBLE);
                        bottomBarFull.setVisibility(View.VISIBLE);
                    } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                        if (AppConfig.layoutMode == 3)
                            bottomBar.setWeightSum(3.1f);
                        bottomBarCenter.setVisibility(View.VISIBLE);
                        badgeText1.setVisibility(View.VISIBLE);
                        badgeText4.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                } else {
                    if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                            AppConfig.layoutMode == 3)
                        bottomBar.setVisibility(View.GONE);
                }
            }
        }
    }
}
