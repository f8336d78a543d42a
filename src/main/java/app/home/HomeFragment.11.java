package app.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiClient;
import app.banner.BannerItem;
import app.base.BaseFragment;
import app.config.AppConfig;
import app.entry.EntryResponse;
import app.member.UserInfoResponse;
import app.util.AppLog;
import app.util.ErrorDialog2;
import app.util.PrefsUtil;
import app.util.ResourceUtils;
import app.util.ViewStyler;

public class HomeFragment extends BaseFragment {

	/**
	 * These flags are static, so every instance of this fragment and any other class reading them
	 * share one value.
	 */
	public static boolean isPolling;
	public static ArrayList<BannerItem> bannerList3;
	public static boolean isServiceBound = false;
	public static boolean beaconTriggered = false;
	public static boolean isScanRunning = false;

	private ImageView imgIntroTeacher1;
	private ImageView imgIntroBrand;
	private ImageView entryInfoImage;
	private ImageView imgIntroTeacher2;
	private ImageView avatarImage;
	private ImageView imgSearch;
	private ImageView imgNews;
	private TextView entryText;
	private TextView badgeText1;
	private TextView badgeText2;
	private TextView badgeText3;
	private TextView arrearsText;
	private TextView badgeText5;
	private TextView entryNumText;
	private ImageView activeDaysIcon;
	private ImageView avatarImage2;

	private Context  context;

	private TextView altCountNowText;
	private TextView memberText2;
	private TextView altCountTotalText;
	private TextView titleText2;
	private TextView counterText;
	private TextView memberText6;
	private ImageView checkAllImage;

	private int memberLevel;

	// ✅ 秒 → 毫秒 180000
	private int refreshIntervalMs = 3 * 60 * 1000;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private BeaconServiceConnection beaconConnection = new BeaconServiceConnection();

	/**
	 * Each tap tints the tapped view with a faded color and restores it 150 ms later. Ids not
	 * listed here do nothing, and so does item_entry_num when memberLevel is not 1, 2 or 3.
	 */
	public void onViewClick(View v) {
		// 統一處理「點一下 → 淡化顯示 → 自動還原」的邏輯
		Handler uiHandler = new Handler();
		final int delay = 150; // 顯示暫時狀態 150ms 後恢復

		// Declared outside the switch so each item_entry_num branch can assign it once and still
		// use it inside its Runnable.
		final int countNowColor;
		switch (v.getId()) {
			case R.id.item_intro_teacher1: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				// Every case derives its faded color with this same call and 76, so a change to
				// the fade has to be repeated in all cases.
				final int temp = w.a_2.e(original, 76);

				ViewStyler.tintImage(imgIntroTeacher1, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(imgIntroTeacher1, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_intro_teacher1: {
				// Level 2 uses the theme color and every other level uses the secondary color. The
				// restore below differs for level 2.
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = w.a_2.e(matchColor, 76);

				ViewStyler.tintText(entryText, tempColor);
				entryText.setTextColor(tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintText(entryText, matchColor);
						// For level 2 the text color returns to color_textView_content, not
						// matchColor, while the tint goes back to matchColor.
						entryText.setTextColor((memberLevel == 2)?q().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
			case R.id.item_intro_teacher2: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = w.a_2.e(original, 76);

				ViewStyler.tintImage(imgIntroTeacher2, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(imgIntroTeacher2, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_intro_teacher2: {
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = w.a_2.e(matchColor, 76);

				ViewStyler.tintText(arrearsText, tempColor);
				arrearsText.setTextColor(tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintText(arrearsText, matchColor);
						arrearsText.setTextColor((memberLevel == 2)?q().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
			case R.id.item_intro_brand: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = w.a_2.e(original, 76);

				ViewStyler.tintImage(imgIntroBrand, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(imgIntroBrand, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_intro_brand: {
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = w.a_2.e(matchColor, 76);

				ViewStyler.tintText(badgeText1, tempColor);
				badgeText1.setTextColor(tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintText(badgeText1, matchColor);
						badgeText1.setTextColor((memberLevel == 2)?q().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
			case R.id.item_entry_info: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = w.a_2.e(original, 76);

				ViewStyler.tintImage(entryInfoImage, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(entryInfoImage, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_entry_info: {
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = w.a_2.e(matchColor, 76);

				ViewStyler.tintText(badgeText3, tempColor);
				badgeText3.setTextColor(tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintText(badgeText3, matchColor);
						badgeText3.setTextColor((memberLevel == 2)?q().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
			case R.id.item_entry: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = w.a_2.e(original, 76);

				ViewStyler.tintImage(avatarImage, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(avatarImage, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_entry: {
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = w.a_2.e(matchColor, 76);

				ViewStyler.tintText(badgeText5, tempColor);
				badgeText5.setTextColor(tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintText(badgeText5, matchColor);
						badgeText5.setTextColor((memberLevel == 2)?q().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
            // Level 1 also fades counterText and memberText6. Levels 2 and 3 fade entryNumText
            // instead, and level 3 works from the secondary color.
            case R.id.item_entry_num: {
				if (memberLevel == 1) {
					final int tempColor = w.a_2.e(Color.parseColor(AppConfig.themeColor), 76);
					// The current color is read before fading, so altCountNowText gets back the
					// exact color it had. The other views are reset to fixed theme colors.
					countNowColor = altCountNowText.getCurrentTextColor();

					altCountNowText.setTextColor(tempColor);
					counterText.setTextColor(tempColor);
					memberText2.setTextColor(tempColor);

					altCountTotalText.setTextColor(tempColor);
					memberText6.setTextColor(tempColor);
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							altCountNowText.setTextColor(countNowColor);
							counterText.setTextColor(Color.parseColor(AppConfig.themeColor));
							memberText2.setTextColor(Color.parseColor(AppConfig.themeColor));
							altCountTotalText.setTextColor(Color.parseColor(AppConfig.themeColor));
							memberText6.setTextColor(Color.parseColor(AppConfig.themeColor));
						}
					}, delay);
				} else if (memberLevel == 2) {
					final int tempColor = w.a_2.e(Color.parseColor(AppConfig.themeColor), 76);
					countNowColor = altCountNowText.getCurrentTextColor();

					altCountNowText.setTextColor(tempColor);
					memberText2.setTextColor(tempColor);
					altCountTotalText.setTextColor(tempColor);
					entryNumText.setTextColor(tempColor);
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							altCountNowText.setTextColor(countNowColor);
							memberText2.setTextColor(Color.parseColor(AppConfig.themeColor));
							altCountTotalText.setTextColor(Color.parseColor(AppConfig.themeColor));
							entryNumText.setTextColor(q().getResources().getColor(R.color.color_textView_content));
						}
					}, delay);
				} else if (memberLevel == 3){
					final int tempColor = w.a_2.e(Color.parseColor(AppConfig.secondaryColor), 76);
					countNowColor = altCountNowText.getCurrentTextColor();

					altCountNowText.setTextColor(tempColor);
					memberText2.setTextColor(tempColor);
					altCountTotalText.setTextColor(tempColor);
					entryNumText.setTextColor(tempColor);

					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							altCountNowText.setTextColor(countNowColor);
							memberText2.setTextColor(Color.parseColor(AppConfig.secondaryColor));
							altCountTotalText.setTextColor(Color.parseColor(AppConfig.secondaryColor));
							entryNumText.setTextColor(Color.parseColor(AppConfig.secondaryColor));
						}
					}, delay);
				}
				break;
			}
			case R.id.item_check_all: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = w.a_2.e(original, 76);

				ViewStyler.tintImage(checkAllImage, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(checkAllImage, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_check_all: {
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = w.a_2.e(matchColor, 76);

				badgeText2.setTextColor(tempColor);
				ViewStyler.tintText(badgeText2, tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintText(badgeText2, matchColor);
						badgeText2.setTextColor((memberLevel == 2)?q().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
			case R.id.img_news: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = w.a_2.e(original, 76);

				ViewStyler.tintImage(imgNews, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(imgNews, original);
					}
				}, delay);
				break;
			}
			case R.id.img_search: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = w.a_2.e(original, 76);

				ViewStyler.tintImage(imgSearch, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(imgSearch, original);
					}
				}, delay);
				break;
			}
		}
	}

	public void fetchPasscardUsing() {
		// Without an access token no request is sent, so recNoCardExist and the entry state keep
		// their previous values.
		if (TextUtils.isEmpty(AppConfig.accessToken)) {
			return;
		}

		ApiClient.init();
		// 建立 Retrofit API 实例
		API_command apiCommand = ApiClient.retrofit.create(API_command.class);

		String APINAME = "API_getPasscardUsing";

		ApiClient.logRequest("FragmentHome", APINAME);

		apiCommand.getPasscardUsing(AppConfig.brandId, AppConfig.accessToken)
				.enqueue(new Callback<EntryResponse>()
				{

					@Override
					public void onResponse(Call<EntryResponse> call, Response<EntryResponse> response)
					{
						String json = "";  //log用
						if (response.isSuccessful()) {

							// 错误
							if (response.errorBody() != null) {
								try {
									json = response.errorBody().string();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ApiClient.logResponse("FragmentHome", "Response", APINAME,
										response.raw().request().url().toString(), String.valueOf(response.code()), json);
								AppLog.error("FragmentHome", json);
							}
							// 成功
							else if (response.body() != null) {
								try {
									json = new Gson().toJson(response.body());
								} catch (Exception e) {
									e.printStackTrace();
								}
								ApiClient.logResponse("FragmentHome", "Response", APINAME, response.raw().request().url().toString(), String.valueOf(response.code()), json);

								// 沒有任何卡片時記為 "true"
								if (response.body().getItems().size() == 0)
									ResourceUtils.saveString(q(), "recNoCardExist", "true", "string");
								else
									ResourceUtils.saveString(q(), "recNoCardExist", "false", "string");

								// Runs after the flag is saved, so anything reading recNoCardExist
								// during the update sees the new value.
								updateEntryState(response.body());
							}
						}
						else {
							if ( response.errorBody() != null)
							{
								try
								{
									json = response.errorBody().string();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}

							ApiClient.logResponse("FragmentHome", "Response", APINAME, response.raw().request().url().toString(), String.valueOf(response.code()), json);
						}
					}

					@Override
					public void onFailure(Call<EntryResponse> call, Throwable t) {

						ApiClient.logResponse("FragmentHome", "Response", APINAME, "", "", t.getMessage());
					}
				});
	}

    public void fetchUserInfo() {

		ApiClient.init();
		// 建立 Retrofit API 实例
		API_command apiCommand = ApiClient.retrofit.create(API_command.class);

		String APINAME = "GetUserInfoAPI";

		ApiClient.logRequest("FragmentHome", APINAME);

		// 发起 API 请求
		apiCommand.getUserInfo(AppConfig.brandId, AppConfig.accessToken)
				.enqueue(new Callback<UserInfoResponse>()
				{

					@Override
					public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response)
					{
						if (response.isSuccessful()) {
							String json = "";  //log用
							String errorBody = "";  //log用

							// 错误
							if (response.errorBody() != null) {
								try {
									errorBody = response.errorBody().string();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ApiClient.logResponse("FragmentHome", "Response", APINAME,
										response.raw().request().url().toString(), String.valueOf(response.code()), errorBody);
								AppLog.error("FragmentHome", errorBody);
							}
							// 成功
							else if (response.errorBody() == null) {
								if (response.body() != null) {
									try {
										json = new Gson().toJson(response.body());

										String mobileCarrier = response.body().getCarrier();
										// When carriers are disabled, an empty string is written,
										// so a carrier saved earlier does not remain.
										if(AppConfig.carrierEnabled)
											ResourceUtils.saveString(q(), "userinfo_mobileCarrier", mobileCarrier, "string");
										else
											ResourceUtils.saveString(q(), "userinfo_mobileCarrier", "", "string");

										String name = response.body().getName();
										ResourceUtils.saveString(q(), "member_name", name, "string");

										// A missing photo is stored as an empty string rather than
										// leaving the old URL.
										if(response.body().getPhoto() != null) {
											String url = response.body().getPhoto().getUrl();
											ResourceUtils.saveString(q(), "userinfo_photo", url, "string");
										}
										else{
											ResourceUtils.saveString(q(), "userinfo_photo", "", "string");
										}

										String birthday = response.body().getBirthday();
										ResourceUtils.saveString(q(), "member_birthday", birthday, "string");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								ApiClient.logResponse("FragmentHome", "Response", APINAME, response.raw().request().url().toString(), String.valueOf(response.code()), json);
								// Runs even when the body is null. In that case Gson writes the
								// text "null".
								PrefsUtil.save(context, "infoMember", new Gson().toJson(response.body()));
							}
						}
						else if(!response.isSuccessful()){
							String errorBody = "";  //錯誤訊息
							if ( response.errorBody() != null)
							{
								try
								{
									errorBody = response.errorBody().string();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}

							ApiClient.logResponse("FragmentHome", "Response",APINAME, response.raw().request().url().toString(), String.valueOf(response.code()), errorBody);

							// For 400, 401 and 403 the server's error body goes into the dialog.
							// Any other code gets the generic dialog. isSuccessful() is always
							// false at this point.
							if(response.code() == 400 || response.code() == 401 || response.code() == 403) {
								new ErrorDialog2(context, itemClickListener, true, response.isSuccessful(), errorBody, 0);
							}
							else {
								new ErrorDialog2(context, itemClickListener, false, false, null, 0);
							}
						}
					}

					@Override
					public void onFailure(Call<UserInfoResponse> call, Throwable t) {

						ApiClient.logResponse("FragmentHome", "Response",APINAME, "", "", t.getMessage());

						AppLog.error("FragmentHome", "onFailure "+t.getMessage());

						// Network failures and exceptions thrown while the request runs show the
						// generic dialog.
						new ErrorDialog2(context, itemClickListener, false, false, null, 0);
					}
				});
	}

    /**
     * 启动取容留资讯
     */
    public void startInfoPolling() {
        // The flag is set before the first fetch so the scheduled Runnable sees it. Setting it to
        // false stops the loop at the next tick even if a run is already queued.
        isPolling = true;

        AppLog.info("FragmentHome", "-> 取容留資訊");
        // The first fetch runs immediately. Later ones follow every refreshIntervalMs, 180000 ms,
        // so calls happen at 0, 3 and 6 minutes and so on.
        checkCurrentPopulation();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPolling) return;

                // ✅ 取容留资讯
                AppLog.info("FragmentHome", "-> 取容留資訊");
                checkCurrentPopulation();

                // The Runnable reschedules itself, so each start adds one chain. A second start
                // without a stop runs two chains.
                mainHandler.postDelayed(this, refreshIntervalMs);
            }
        }, refreshIntervalMs);
    }

    /**
     * 停止取容留资讯轮询
     */
    public void stopInfoPolling() {
        isPolling = false;
        // Clears every pending callback on mainHandler, not only the polling Runnable.
        mainHandler.removeCallbacksAndMessages(null);
        AppLog.info("FragmentHome", "-> 停止 取容留資訊");
    }

    /**
     * 停止 BLE 扫描并解除ScannerService连结
     */
    public void stopBeaconScan() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so it
        // is only called while the flag says bound. All scan flags are reset together.
        if (isServiceBound) {
            j().unbindService(beaconConnection);
            isServiceBound = false;
            beaconTriggered = false;
            isScanRunning = false;
            clearBeaconData();

            AppLog.info("FragmentHome", "[iBC] 停 止 掃 描 Beacon");
        }
    }

    public void startBeaconScan() {
		fetchGiftPopup();
    }

	@Override
	public void f0(Context context)
	{
		super.f0(context);
		this.context = context;

		// Only a MainActivity gets the no-network click handler. Any other context is just logged.
		if (context != null && context instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) context;

			// 设置点击监听器
			mainActivity.noNetworkCancelIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exceptions from reloadNetwork are caught so a failed reload does not crash
					// the click.
					try {
						mainActivity.reloadNetwork();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		else
		{
			if (context != null) {
				AppLog.warn("FragmentHome", "context not MainActivity");
			} else {
				AppLog.warn("FragmentHome", "context null");
			}
		}
	}
}
