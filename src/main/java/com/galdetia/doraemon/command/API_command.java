package com.galdetia.doraemon.command;

import com.galdetia.doraemon.data.response.BannerPictureResponse;
import com.galdetia.doraemon.data.response.about.InfoStoreResponse;
import com.galdetia.doraemon.data.response.course.BookingOrderInfoResponse;
import com.galdetia.doraemon.data.response.gift.GiftPopupResponse;

import java.util.ArrayList;

import account.AccountStatusResponse;
import app.common.BaseResponse;
import app.course.CourseAccessItem;
import app.fcm.FcmTokenRequest;
import app.member.UserInfoResponse;
import app.model.StoreNoticeResponse;
import app.request.PnIdRequest;
import app.request.QrCheckInRequest;
import app.request.ScanRequest;
import member.MemberInfoResponse;
import model.Appointment;
import model.BrandItem;
import model.CancelNotificationResponse;
import model.CardResponse;
import model.CheckInResponse;
import model.CourseBookingList;
import model.CourseDetail;
import model.CoursePayWayResponse;
import model.CourseSchedule;
import model.CoverRemindResponse;
import model.EntryResponse;
import model.FreeSeatStatusResponse;
import model.PromoteInfo;
import model.PurchaseRecordResponse;
import model.SearchFilterResponse;
import model.SessionStore;
import model.SetNotificationResponse;
import request.ConfirmCodeForMemberRequest;
import request.ConfirmCodeRequest;
import request.MemberInfoRequest;
import request.SendVerifyCodeForMemberRequest;
import request.SendVerifyCodeRequest;
import request.VerifyEmailRequest;
import setting.BaseSettingResponse;
import setting.BaseSettingResponse2;
import store.BannerItem;
import user.Partner;
import user.UserPayments;
import wallet.WalletHistoryResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The studio server's API, relative to AppConfig.baseUrl. Session tokens go in the Authorization
 * header; the three check-in calls post to the URL they are given.
 */
public interface API_command {

    // Account, verification codes and member
    @GET("api/account/status")
    Call<AccountStatusResponse> getAccountStatus(@Query("appKey") String appKey, @Query("account") String account);

    @POST("api/member/email/verify")
    Call<Object> sendEmailToVerify(@Query("appKey") String appKey, @Body VerifyEmailRequest request);

    @POST("api/verify-code/new")
    Call<Object> sendVerifyCode_new(@Query("apiKey") String apiKey, @Body SendVerifyCodeRequest request);

    @POST("api/verify-code/verify")
    Call<Object> sendVerifyCode_verify(@Query("apiKey") String apiKey, @Body SendVerifyCodeRequest request);

    @POST("api/member/verify-code")
    Call<Object> sendVerifyCodeForMember(@Query("apiKey") String apiKey, @Body SendVerifyCodeForMemberRequest request);

    @POST("api/verify-code/confirm")
    Call<Object> confirmCode(@Query("apiKey") String apiKey, @Body ConfirmCodeRequest request);

    @POST("api/member/verify-code/confirm")
    Call<Object> confirmCodeForMember(@Query("apiKey") String apiKey, @Body ConfirmCodeForMemberRequest request);

    @GET("api/member/{memberId}")
    Call<MemberInfoResponse> getMemberInfo(@Path("memberId") String memberId, @Header("Authorization") String token);

    @PUT("api/member")
    Call<Object> setMemberInfo(@Header("Authorization") String token, @Body MemberInfoRequest request);

    @GET("api/v3/setting")
    Call<BaseSettingResponse2> getBaseSettingV3(@Header("Authorization") String token);

    @GET("api/brand/{brandId}/user")
    Call<UserInfoResponse> getUserInfo(@Path("brandId") String brandId, @Header("Authorization") String accessToken);

    @GET("api/member/{memberId}/home")
    Call<SessionStore> HomeAfterLogin(@Path("memberId") String memberId);

    @GET("api/member/{memberId}/course-access")
    Call<ArrayList<CourseAccessItem>> getCourseAccessList(@Path("memberId") String memberId, @Header("Authorization") String token);

    @GET("api/user/{userId}/partners")
    Call<ArrayList<Partner>> getUserPartnerList(@Header("Authorization") String accessToken, @Path("userId") String userId);

    // Pass cards and wallet
    @GET("api/v3/member/{memberId}/passcards")
    Call<CardResponse> PassCardInfo_v3(@Path("memberId") String memberId, @Header("Authorization") String token);

    @GET("api/brand/{brandId}/passcard/using")
    Call<EntryResponse> getPasscardUsing(@Path("brandId") String brandId, @Header("Authorization") String accessToken);

    @GET("api/brand/{brandId}/passcard/{passcardId}/records")
    Call<PurchaseRecordResponse> getPasscardPurchaseRecord(@Header("Authorization") String authToken, @Path("brandId") String brandId,
            @Path("passcardId") String passcardId, @Query("type") String recordType, @Query("page") int page, @Query("size") int size);

    @GET("api/brand/{brandId}/wallet/history")
    Call<WalletHistoryResponse> MyWalletHistory(@Path("brandId") String brandId, @Header("Authorization") String userToken);

    // Home tab
    @GET("api/company/{companyId}/setting")
    Call<BaseSettingResponse> BaseSettingImmediate(@Path("companyId") String companyId);

    @GET("api/company/{companyId}/population")
    Call<ArrayList<BannerItem>> CheckCurrentPopulation(@Path("companyId") String companyId);

    @GET("api/company/{companyId}/user/{userId}/cover-remind")
    Call<CoverRemindResponse> CheckCoverRemind(@Path("companyId") String companyId, @Path("userId") String userId);

    @POST
    Call<CheckInResponse> QRCodeCheckIn(@Url String url, @Body QrCheckInRequest request);

    @POST
    Call<CheckInResponse> scanQRCodeInNOut(@Url String url, @Body ScanRequest request);

    @POST
    Call<BaseResponse> UserInfoPnId(@Url String url, @Body PnIdRequest request);

    @GET("api/banner")
    Call<BannerPictureResponse> BannerPicture(@Query("apiKey") String apiKey);

    @GET("api/booking-order")
    Call<BookingOrderInfoResponse> BookingOrderInfo(@Query("apiKey") String apiKey, @Query("bookingOrderId") String bookingOrderId);

    @GET("api/store/{storeId}/promote")
    Call<ArrayList<PromoteInfo>> getPromoteInfo(@Path("storeId") String storeId);

    @GET("api/store/{storeId}/ranger-tokens")
    Call<ArrayList> getRangerToken(@Path("storeId") String storeId);

    @GET("api/store/{storeId}/notice")
    Call<StoreNoticeResponse> CheckStoreNotice(@Path("storeId") String storeId);

    @GET("api/store/{storeId}/gift")
    Call<GiftPopupResponse> GiftPopup(@Path("storeId") String storeId);

    @POST("api/store/{storeId}/gift/read")
    Call<Object> GiftPopupRead(@Path("storeId") String storeId);

    /** Sent through FcmApiClient, the push relay. */
    @POST("api/push")
    Call<Object> sendTokenToFCM(@Body FcmTokenRequest request);

    // Courses
    @GET("api/search-filter")
    Call<SearchFilterResponse> getSearchFilter(@Query("brandId") String brandId);

    @GET("api/course/schedule")
    Call<ArrayList<CourseBookingList>> getCourseScheduleByDate(@Header("Authorization") String accessToken, @Query("from") String from,
            @Query("to") String to, @Query("storeId") String storeId, @Query("staffId") String staffId,
            @Query("groupId") String groupId, @Query("courseId") String courseId, @Query("categoryId") String categoryId);

    @GET("api/user/{userId}/schedule")
    Call<CourseSchedule> getCourseScheduleByDate_userInfo(@Header("Authorization") String accessToken, @Path("userId") String userId,
            @Query("from") String from, @Query("to") String to);

    @GET("api/schedule/{scheduleId}")
    Call<CourseDetail> getCourseDetailInfo(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId,
            @Query("userId") String userId);

    @GET("api/schedule/{scheduleId}/user/{userId}/appointments")
    Call<ArrayList<Appointment>> getCourseDetailInfo_userInfo(@Header("Authorization") String accessToken, @Path("userId") String userId,
            @Path("scheduleId") String scheduleId);

    @GET("api/schedule/{scheduleId}/free-seat-notification")
    Call<FreeSeatStatusResponse> getFreeSeatStatus(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId,
            @Query("userId") String userId);

    @POST("api/schedule/{scheduleId}/free-seat-notification")
    Call<SetNotificationResponse> SetFreeSeatNotification(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId);

    @DELETE("api/schedule/{scheduleId}/free-seat-notification")
    Call<CancelNotificationResponse> cancelFreeSeatNotification(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId);

    @GET("api/schedule/{scheduleId}/pay-ways")
    Call<CoursePayWayResponse> getCourseAvailablePayWay(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId);

    @GET("api/schedule/{scheduleId}/user/{userId}/payments")
    Call<UserPayments> getUserAvailablePayments(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId,
            @Path("userId") String userId, @Query("count") int count);

    // Stores and brand messages
    @GET("api/company/{companyId}/stores")
    Call<ArrayList<InfoStoreResponse>> StoreListInformation(@Path("companyId") String companyId);

    @GET("api/company/{companyId}/store")
    Call<InfoStoreResponse> StoreInformation(@Path("companyId") String companyId);

    @GET("api/company/{companyId}/stores/{storeId}")
    Call<InfoStoreResponse> StoreInformations(@Path("companyId") String companyId, @Path("storeId") String storeId);

    @GET("api/brand/{brandId}/messages")
    Call<ArrayList<BrandItem>> PullToRefreshBrand(@Path("brandId") String brandId);

    @GET("api/brand/{brandId}/messages")
    Call<ArrayList<BrandItem>> LoadMoreBrand(@Path("brandId") String brandId, @Query("lastId") int lastId);
}
