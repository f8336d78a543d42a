package app.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.galdetia.doraemon.MainActivity;
import config.AppConfig;
import java.util.ArrayList;
import java.util.List;
import app.util.AppLog;
import app.util.ResourceUtils;
import app.util.PrefsUtil;
import beacon.ScanResult;
import beacon.PendingScan;
import base.BaseFragment;
import push.FcmTokenManager;
import booking.CourseBookingManager;

public class HomeFragment extends BaseFragment {
    private ImageView avatarImage;
    private LinearLayout bottomBarSingle;
    private LinearLayout bottomBarFull;
    private ImageView imgNews;
    private ImageView entryInfoImage;
    private ImageView absenceNoticeImage;
    private ViewGroup bookingContainer;
    private TextView memberCode;
    private TextView entryNumText;
    private TextView lastLoginTime;
    private TextView absenceNoticeTitle;
    private ImageView imgCover;
    private ImageView messageCenterImage;
    private TextView blankDate;
    private ImageView badgeImage;

    /**
     * 180000 ms is 3 minutes.
     */
    private int refreshIntervalMs = 180000;

    private long lastClickTime = 0; // 記錄最後一次點擊的時間

    public static Handler messageHandler;

    private List<ScanResult> beaconList = new ArrayList<>();
    private List<PendingScan> beaconDataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FcmTokenManager.getInstance().start();
        CourseBookingManager.getInstance().load();

        // The handler is static and is replaced on every onCreate. Messages sent through it reach
        // the newest instance, on the main thread.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        fetchGiftPopup();
                        break;
                    case 200:
                        ResourceUtils.putValue(getContext(),"new_Message","false","boolean");
                        // The badge changes only in display modes 1 to 3. The message center icon
                        // is null-checked before it is touched.
                        if (AppConfig.displayMode == 1||AppConfig.displayMode == 2||AppConfig.displayMode == 3) {
                            badgeImage.setVisibility(View.GONE);
                        }
                        if (messageCenterImage != null) {
                            messageCenterImage.setActivated(false);
                        }
                        break;
                    case 201:
                        ResourceUtils.putValue(getContext(),"new_Message","true","boolean");
                        if (AppConfig.displayMode == 1||AppConfig.displayMode == 2||AppConfig.displayMode == 3) {
                            badgeImage.setVisibility(View.VISIBLE);
                        }
                        if (messageCenterImage != null) {
                            messageCenterImage.setActivated(true);
                        }
                        break;
                    case 202:
                        if (messageCenterImage != null) {
                            messageCenterImage.performClick();
                        }
                        break;
                    case 301:
                        fetchCoverRemind();
                        break;
                    case 1001:
                        setCardBackground();
                        break;
                    case -1:
                        loadBaseSetting();
                        PrefsUtil.clear(getContext(),"THEME_DATA");
                        // This Handler binds to the current thread's looper, which is the main
                        // looper inside handleMessage, so the reload calls run on the UI thread
                        // 500 ms after loadBaseSetting is called and the theme data is cleared.
                        new Handler().postDelayed(() -> {
                            // Account status needs both an access token and a stored account. User
                            // info, pass card and member info need a user token.
                            if ((!TextUtils.isEmpty(AppConfig.accessToken))) {
                                String account = ResourceUtils.getValue(getContext(), "member_account", "string");
                                if (!TextUtils.isEmpty(account)) {
                                    loadAccountStatus(AppConfig.storeCode, account);
                                }
                            }
                            loadHomeAfterLogin();
                            loadBanner();
                            fetchPromoteInfo();
                            updatePnId();
                            if (!TextUtils.isEmpty(AppConfig.userToken)) {
                                fetchUserInfo();
                                fetchPasscardUsing();
                                loadMemberInfo();
                            }
                        }, 500); // ⏱ 延遲 0.5 秒
                        break;
                }
            }
        };

    }

    public void clearBeaconData() {
        if (beaconList.size()>0) {
            // removeAll on the list itself empties it. The size check skips the call when the list
            // is already empty.
            beaconList.removeAll(beaconList);
        }
        if (beaconDataList.size()>0) {
            beaconDataList.removeAll(beaconDataList);
        }
        AppLog.debug("FragmentHome","[iBC] clear Beacon Data");
    }

    public void onHomeClick() {
        // 記錄當前點擊的時間
        long currentTime = System.currentTimeMillis();

        // 設定按鈕禁用時間
        if (currentTime - lastClickTime > 1000) {
            // Taps within 1000 ms of the last accepted tap are ignored.
            lastClickTime = currentTime;

            // Boolean.valueOf returns false for a missing or non-"true" value, so the notice check
            // is skipped then.
            if(Boolean.valueOf(ResourceUtils.getValue(getContext(), "storeNotice_isAdmissionNoticeEnabled", "boolean"))) { //檢查是否開放要顯示入場訊息
                boolean isSameTime = isSameTimeKey(ResourceUtils.getValue(getContext(), "EntryNoticeConfirmDate", "string"));
                // The course list loads only after the entry notice is confirmed for the current
                // time key. This assumes the host is MainActivity.
                if (!isSameTime) {
                    // 尚未確認 → 顯示入場訊息
                    ((MainActivity) getActivity()).showEntryNotice();
                    return;
                }
            }
            loadCourseAccessList();
        }
    }
}
