/*
 * Hosts one child screen, chosen from its arguments, below a title bar that has a close button.
 * onCreateView builds the bar, and createContentFragment then reads the bundle flags to pick a QR
 * display fragment, a pass-card scan list or a new scanner. showFragment places the chosen child
 * in the frame. The card lists must be set through setCards and setSharedCards before the view is
 * created, because the children receive them at that point.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;

import java.util.ArrayList;

import app.list.CardBannerAdapter.CardItem;
import app.util.ViewStyler;

import config.AppConfig;

import app.course.CourseAccessItem;

public class QrControlFragment extends Fragment {
    private ArrayList<CardItem> cards;
    /**
     * Static, so every instance and getSharedCards see the value from the last setSharedCards call
     * on any instance.
     */
    private static ArrayList<CourseAccessItem> sharedCards;//共用項

    private Boolean homePagePasscard;
    private Boolean isFromHome;
    private TextView titleView;
    private ConstraintLayout titleLayout;
    /**
     * Both are kept across calls and refreshed with the current lists rather than rebuilt.
     */
    private PassCardScanFragment listFragment;
    private QRBitmapFragment qrFragment;

    public static ArrayList<CourseAccessItem> getSharedCards() {
        return sharedCards;
    }


    private Fragment createContentFragment(Bundle bundle) {
        Fragment fragment;
        // getBoolean and getInt return false and 0 for absent keys, so a bundle without DATA_TYPE
        // takes the course check-in branch.
        homePagePasscard = bundle.getBoolean("HOME_PAGE_PASSCARD");
        isFromHome = bundle.getBoolean("IS_FROM_HOME");

        if (bundle.getBoolean("QRControlFragment")) {      //passive QR
            titleView.setText(getString(R.string.fragment_camera_title_passive));
            if (qrFragment == null) {
                qrFragment = new QRBitmapFragment(cards, sharedCards);
            }else{
                qrFragment.setCards(cards, sharedCards);
            }
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.restoreStatusBar(false);
            qrFragment.setPassive(isFromHome);
            fragment = qrFragment;
        } else {
            // 上課: DATA_TYPE 0
            if (bundle.getInt("DATA_TYPE") == 0) {
                titleView.setText(getString(R.string.txt_course_checkin_title));
                titleView.setVisibility(View.VISIBLE);
                titleLayout.setBackgroundColor(getContext().getResources().getColor(R.color.color_layout_background));
            } else {
                titleView.setText("");
                // Screens other than course check-in clear the title text and pin the title bar to
                // the parent's top-left corner with a 25 dp top margin.
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(0, dpToPx(25), 0, 0);  // 设置 top 边距
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                titleLayout.setLayoutParams(layoutParams);
            }

            if (homePagePasscard) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.hideStatusBar();
                if (listFragment == null) {
                    listFragment = new PassCardScanFragment(bundle.getBoolean("DATA_IS_PAST"), cards, sharedCards);
                }else {
                    listFragment.updateCards(cards, sharedCards);
                }
                listFragment.setScanEnabled(isFromHome);
                fragment = listFragment;
            } else {
                // A new scanner is built on every call. Its first argument is true for every
                // DATA_TYPE except 0.
                fragment = new QrScannerFragment(bundle.getInt("DATA_TYPE") != 0, bundle.getBoolean("DATA_IS_PAST"));
            }
        }
        // The same bundle becomes the child's arguments. QRBitmapFragment looks up card-id keys in
        // it during onAttach.
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Scales by display density and truncates the result: 25 dp is 50 px at density 2.0 and 37 px
     * at density 1.5.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }


    private void showFragment(Fragment fragment) {
        // replace removes whatever child is in layout_frame, and commit schedules the change
        // instead of running it at once.
        getChildFragmentManager().beginTransaction().replace( R.id.layout_frame, fragment  ).commit();
    }

    //卡片資訊
    public void setSharedCards(ArrayList<CourseAccessItem> cards) {
        sharedCards = cards;
    }

    //卡片列表
    public void setCards(ArrayList<CardItem> cards) {
        this.cards = cards;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_control, container, false);
        titleLayout = view.findViewById(R.id.titleLayout);
        titleView = view.findViewById(R.id.title);
        //关闭
        ImageView cancelImageView = view.findViewById(R.id.img_cancel);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // Color.parseColor throws IllegalArgumentException if AppConfig.themeColor is not a colour
        // string it accepts.
        ViewStyler.tintImage(cancelImageView, Color.parseColor(AppConfig.themeColor) );

        Bundle bundle = getArguments();
        if (bundle != null) {
            showFragment(createContentFragment(bundle));
        } else {
            // Without arguments there is no child to show, so the close action runs at once and
            // calls onBackPressed.
            cancelImageView.performClick();
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
