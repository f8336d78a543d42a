/*
 * Declares the studio server's REST calls as a Retrofit interface. ApiClient.retrofit creates the
 * implementation, and each method returns an unstarted Call for the caller to enqueue or execute.
 * Answers are converted into the listed model types, while calls returning JsonObject or JsonArray
 * leave parsing to the caller, and calls returning Object carry no typed fields. Authentication
 * differs by call: some send an Authorization header, some an apiKey or appKey query parameter,
 * and many company, store and brand lookups send neither.
 */
package com.galdetia.doraemon.command;

import com.galdetia.doraemon.data.response.BannerPictureResponse;
import com.galdetia.doraemon.data.response.about.InfoStoreResponse;
import com.galdetia.doraemon.data.response.course.BookingOrderInfoResponse;
import com.galdetia.doraemon.data.response.gift.GiftPopupResponse;

import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
import model.UsageRecordResponse;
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
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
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

    /**
     * Uses the query name appKey, as getAccountStatus does. The verify-code calls below use
     * apiKey, so the two names must not be swapped.
     */
    @POST("api/member/email/verify")
    Call<Object> sendEmailToVerify(@Query("appKey") String appKey, @Body VerifyEmailRequest request);

    /**
     * new and verify post the same request type and differ only in path.
     */
    @POST("api/verify-code/new")
    Call<Object> sendVerifyCode_new(@Query("apiKey") String apiKey, @Body SendVerifyCodeRequest request);

    @POST("api/verify-code/verify")
    Call<Object> sendVerifyCode_verify(@Query("apiKey") String apiKey, @Body SendVerifyCodeRequest request);

    /**
     * The ForMember variants post their own request types under the api/member paths.
     */
    @POST("api/member/verify-code")
    Call<Object> sendVerifyCodeForMember(@Query("apiKey") String apiKey, @Body SendVerifyCodeForMemberRequest request);

    @POST("api/verify-code/confirm")
    Call<Object> confirmCode(@Query("apiKey") String apiKey, @Body ConfirmCodeRequest request);

    @POST("api/member/verify-code/confirm")
    Call<Object> confirmCodeForMember(@Query("apiKey") String apiKey, @Body ConfirmCodeForMemberRequest request);

    /** The password goes as its MD5 hex; the answer holds the session: token, memberId, userId, customerId, memberNo, name. */
    @FormUrlEncoded
    @POST("api/login")
    Call<JsonObject> login(@Field("account") String account, @Field("password") String passwordHash);

    /** Sets the password and profile of the account whose code was confirmed: a new member, or one being verified. */
    @FormUrlEncoded
    @POST("api/member/register")
    Call<JsonObject> register(@Query("apiKey") String apiKey, @Field("account") String account, @Field("code") String code,
            @Field("password") String password, @Field("name") String name, @Field("email") String email,
            @Field("birthday") String birthday);

    /**
     * Form fields need the FormUrlEncoded marker; apiKey still travels as a query parameter
     * alongside the form body.
     */
    @FormUrlEncoded
    @POST("api/member/password")
    Call<JsonObject> resetPassword(@Query("apiKey") String apiKey, @Field("account") String account, @Field("code") String code,
            @Field("password") String password);

    @GET("api/member/{memberId}")
    Call<MemberInfoResponse> getMemberInfo(@Path("memberId") String memberId, @Header("Authorization") String token);

    /**
     * The member is named only by the token header; the path holds no id.
     */
    @PUT("api/member")
    Call<Object> setMemberInfo(@Header("Authorization") String token, @Body MemberInfoRequest request);

    @GET("api/v3/setting")
    Call<BaseSettingResponse2> getBaseSettingV3(@Header("Authorization") String token);

    @GET("api/brand/{brandId}/user")
    Call<UserInfoResponse> getUserInfo(@Path("brandId") String brandId, @Header("Authorization") String accessToken);

    /**
     * Sends no Authorization header, unlike getCourseAccessList on the same memberId path.
     */
    @GET("api/member/{memberId}/home")
    Call<SessionStore> HomeAfterLogin(@Path("memberId") String memberId);

    @GET("api/member/{memberId}/course-access")
    Call<ArrayList<CourseAccessItem>> getCourseAccessList(@Path("memberId") String memberId, @Header("Authorization") String token);

    /**
     * The token comes before userId here, the reverse of most calls. Retrofit matches by
     * annotation, but callers must pass arguments in the declared order.
     */
    @GET("api/user/{userId}/partners")
    Call<ArrayList<Partner>> getUserPartnerList(@Header("Authorization") String accessToken, @Path("userId") String userId);

    /** The member's pass cards, points and subscriptions, as the account page's rows (TicketInfoAdapter.TicketInfo). */
    @GET("api/account/tickets")
    Call<JsonArray> getMemberTickets(@Header("Authorization") String token);

    /** All the member's bookings, latest course first. */
    @GET("api/account/bookings")
    Call<ArrayList<SessionStore.Record>> getMemberBookings(@Header("Authorization") String token);

    /** A subscription's rows (ProgramDetailAdapter.ProgramItem): a pending payment first (status 1), then its details and actions. */
    @GET("api/account/subscription/{ticketId}")
    Call<JsonArray> getSubscription(@Header("Authorization") String token, @Path("ticketId") String ticketId);

    /**
     * Same path as getSubscription; DELETE cancels the subscription instead of reading it.
     */
    @DELETE("api/account/subscription/{ticketId}")
    Call<Object> cancelSubscription(@Header("Authorization") String token, @Path("ticketId") String ticketId);

    @GET("api/account/gifts")
    Call<GiftPopupResponse> getMemberGifts(@Header("Authorization") String token);

    /**
     * Only the token is sent; there is no body.
     */
    @POST("api/logout")
    Call<Object> logout(@Header("Authorization") String token);

    // Pass cards and wallet
    @GET("api/v3/member/{memberId}/passcards")
    Call<CardResponse> PassCardInfo_v3(@Path("memberId") String memberId, @Header("Authorization") String token);

    /**
     * Routed by brand, while PassCardInfo_v3 is routed by member.
     */
    @GET("api/brand/{brandId}/passcard/using")
    Call<EntryResponse> getPasscardUsing(@Path("brandId") String brandId, @Header("Authorization") String accessToken);

    /** A new token for the passive entry QR of the chosen card, answered as {"token": ...}. */
    @POST("api/member/{memberId}/passive-qr")
    Call<JsonObject> getPassiveQrToken(@Path("memberId") String memberId, @Header("Authorization") String token,
            @Query("passcardId") String passcardId, @Query("passType") String passType);

    /**
     * page and size are ints, so they are always sent, whereas a String query passed as null is
     * left out of the URL.
     */
    @GET("api/brand/{brandId}/passcard/{passcardId}/records")
    Call<PurchaseRecordResponse> getPasscardPurchaseRecord(@Header("Authorization") String authToken, @Path("brandId") String brandId,
            @Path("passcardId") String passcardId, @Query("type") String recordType, @Query("page") int page, @Query("size") int size);

    @GET("api/brand/{brandId}/wallet/history")
    Call<WalletHistoryResponse> MyWalletHistory(@Path("brandId") String brandId, @Header("Authorization") String userToken);

    /**
     * Same shape and argument order as getPasscardPurchaseRecord, under usage instead of records.
     */
    @GET("api/brand/{brandId}/passcard/{passcardId}/usage")
    Call<UsageRecordResponse> getPasscardUsageRecord(@Header("Authorization") String authToken, @Path("brandId") String brandId,
            @Path("passcardId") String passcardId, @Query("type") String recordType, @Query("page") int page, @Query("size") int size);

    @GET("api/brand/{brandId}/tickets/invalid")
    Call<JsonArray> getInvalidTickets(@Path("brandId") String brandId, @Header("Authorization") String token);

    // Home tab
    @GET("api/company/{companyId}/setting")
    Call<BaseSettingResponse> BaseSettingImmediate(@Path("companyId") String companyId);

    /** The brand's theme: a ThemeInfoResponse plus the plain theme settings (themeId, colours). */
    @GET("api/company/{companyId}/theme")
    Call<JsonObject> getThemeInfo(@Path("companyId") String companyId);

    /**
     * These company-scoped lookups send neither a token nor a key.
     */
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

    /**
     * Looks up an order by apiKey and order id without a token, unlike the booking calls further
     * down.
     */
    @GET("api/booking-order")
    Call<BookingOrderInfoResponse> BookingOrderInfo(@Query("apiKey") String apiKey, @Query("bookingOrderId") String bookingOrderId);

    @GET("api/store/{storeId}/promote")
    Call<ArrayList<PromoteInfo>> getPromoteInfo(@Path("storeId") String storeId);

    /**
     * The elements are untyped, so callers get whatever generic JSON values the converter builds.
     */
    @GET("api/store/{storeId}/ranger-tokens")
    Call<ArrayList> getRangerToken(@Path("storeId") String storeId);

    @GET("api/store/{storeId}/notice")
    Call<StoreNoticeResponse> CheckStoreNotice(@Path("storeId") String storeId);

    @GET("api/store/{storeId}/gift")
    Call<GiftPopupResponse> GiftPopup(@Path("storeId") String storeId);

    /**
     * A POST with no body; only the path names the store.
     */
    @POST("api/store/{storeId}/gift/read")
    Call<Object> GiftPopupRead(@Path("storeId") String storeId);

    /** Sent through FcmApiClient, the push relay. */
    @POST("api/push")
    Call<Object> sendTokenToFCM(@Body FcmTokenRequest request);

    // Courses
    @GET("api/search-filter")
    Call<SearchFilterResponse> getSearchFilter(@Query("brandId") String brandId);

    /**
     * The six filter queries are Strings, and any passed as null is left out. For example, setting
     * only from, to and storeId gives ?from=…&to=…&storeId=….
     */
    @GET("api/course/schedule")
    Call<ArrayList<CourseBookingList>> getCourseScheduleByDate(@Header("Authorization") String accessToken, @Query("from") String from,
            @Query("to") String to, @Query("storeId") String storeId, @Query("staffId") String staffId,
            @Query("groupId") String groupId, @Query("courseId") String courseId, @Query("categoryId") String categoryId);

    /**
     * userId goes in the path here, while getCourseDetailInfo sends it as a query parameter.
     */
    @GET("api/user/{userId}/schedule")
    Call<CourseSchedule> getCourseScheduleByDate_userInfo(@Header("Authorization") String accessToken, @Path("userId") String userId,
            @Query("from") String from, @Query("to") String to);

    @GET("api/schedule/{scheduleId}")
    Call<CourseDetail> getCourseDetailInfo(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId,
            @Query("userId") String userId);

    /**
     * The arguments are userId then scheduleId, the reverse of their order in the path.
     */
    @GET("api/schedule/{scheduleId}/user/{userId}/appointments")
    Call<ArrayList<Appointment>> getCourseDetailInfo_userInfo(@Header("Authorization") String accessToken, @Path("userId") String userId,
            @Path("scheduleId") String scheduleId);

    /**
     * GET, POST and DELETE on this path read, set and cancel the free-seat notification; only the
     * GET names the user.
     */
    @GET("api/schedule/{scheduleId}/free-seat-notification")
    Call<FreeSeatStatusResponse> getFreeSeatStatus(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId,
            @Query("userId") String userId);

    @POST("api/schedule/{scheduleId}/free-seat-notification")
    Call<SetNotificationResponse> SetFreeSeatNotification(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId);

    @DELETE("api/schedule/{scheduleId}/free-seat-notification")
    Call<CancelNotificationResponse> cancelFreeSeatNotification(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId);

    @GET("api/schedule/{scheduleId}/pay-ways")
    Call<CoursePayWayResponse> getCourseAvailablePayWay(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId);

    /**
     * count is an int query, so it is always sent.
     */
    @GET("api/schedule/{scheduleId}/user/{userId}/payments")
    Call<UserPayments> getUserAvailablePayments(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId,
            @Path("userId") String userId, @Query("count") int count);

    /** Books count seats, paid with the pay way or point card payWayId ("online" leaves it unpaid). */
    @POST("api/booking")
    Call<BookingOrderInfoResponse> addBooking(@Header("Authorization") String accessToken, @Query("scheduleId") String scheduleId,
            @Query("count") int count, @Query("payWayId") String payWayId);

    /** Changes the headcount of the member's booking of a schedule; 0 cancels it. */
    @PUT("api/schedule/{scheduleId}/appointment")
    Call<BookingOrderInfoResponse> changeBooking(@Header("Authorization") String accessToken, @Path("scheduleId") String scheduleId,
            @Query("count") int count);

    /** Cancels a booking order, or takes leave from a term course's lesson. */
    @DELETE("api/booking-order/{bookingOrderId}")
    Call<BookingOrderInfoResponse> cancelBookingOrder(@Header("Authorization") String accessToken, @Path("bookingOrderId") String bookingOrderId);

    // Stores and brand messages
    @GET("api/company/{companyId}/stores")
    Call<ArrayList<InfoStoreResponse>> StoreListInformation(@Path("companyId") String companyId);

    /**
     * StoreInformation takes no store id and StoreInformations adds one; the two names differ by
     * one letter.
     */
    @GET("api/company/{companyId}/store")
    Call<InfoStoreResponse> StoreInformation(@Path("companyId") String companyId);

    @GET("api/company/{companyId}/stores/{storeId}")
    Call<InfoStoreResponse> StoreInformations(@Path("companyId") String companyId, @Path("storeId") String storeId);

    /**
     * PullToRefreshBrand and LoadMoreBrand hit the same path; LoadMoreBrand adds lastId to
     * continue from a known message.
     */
    @GET("api/brand/{brandId}/messages")
    Call<ArrayList<BrandItem>> PullToRefreshBrand(@Path("brandId") String brandId);

    @GET("api/brand/{brandId}/messages")
    Call<ArrayList<BrandItem>> LoadMoreBrand(@Path("brandId") String brandId, @Query("lastId") int lastId);

    /**
     * Only the personal messages send the token; the brand and system message calls send none.
     */
    @GET("api/member/{memberId}/messages")
    Call<ArrayList<BrandItem>> getPersonalMessages(@Path("memberId") String memberId, @Header("Authorization") String token);

    @GET("api/brand/{brandId}/messages/system")
    Call<ArrayList<BrandItem>> getSystemMessages(@Path("brandId") String brandId);

    // Introduction tab: instructors and courses
    @GET("api/brand/{brandId}/teachers")
    Call<ArrayList<instructor.Instructor>> getInstructors(@Path("brandId") String brandId);

    /**
     * The teacher and course lookups send no token or key.
     */
    @GET("api/teachers/{teacherId}")
    Call<instructor.Instructor> getInstructor(@Path("teacherId") String teacherId);

    @GET("api/brand/{brandId}/courses")
    Call<ArrayList<course.CourseItem>> getCourseInfoList(@Path("brandId") String brandId);

    /** A course with its schedules of the coming week. */
    @GET("api/courses/{courseId}")
    Call<course.CourseItem> getCourseInfo(@Path("courseId") String courseId);
}
