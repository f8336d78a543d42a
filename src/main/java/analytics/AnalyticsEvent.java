/*
 * Lists the app's analytics events as plain enum constants, grouped by the screen or control named
 * in their prefix, such as TabBar_, CourseRsv_, Login_ or NotificationCenter_. The enum has no
 * fields or methods, so each event is identified only by its constant.
 */
package analytics;

/**
 * The events the app reports through Tracker.
 */
public enum AnalyticsEvent {
    /**
     * The constants are in case-sensitive character order of their names. Inserting one in its
     * sorted place shifts the ordinal of every later constant, which changes anything that depends
     * on ordinal() or on declaration order.
     */
    AccountDetail_Reload, ActivityLog, ActivityLogDecrease, ActivityLogIncrease,
    ActivityLog_Tab_Decrease, ActivityLog_Tab_Decrease_NoC, ActivityLog_Tab_Increase,
    ActivityLog_Tab_Increase_NoC, BookingRecord, BookingRecord_AddToCalendar, BookingRecord_Close,
    Checkout, CourseList_DateSelector, CourseList_Reload, CourseList_Search, CourseList_Today,
    CourseMain_BannerAD, CourseMain_GiftBoxBtn, CourseMain_GiftCard_Close,
    CourseMain_SearchBtnClass, CourseMain_SearchBtnTime, CourseMain_SearchBtnTrainer, CourseReserve,
    CourseRsv_BookBtn, CourseRsv_BookBtn_Login, CourseRsv_CancelNotificationBtn, CourseRsv_Close,
    CourseRsv_NotificationBtn, CourseRsv_Trainer, GiftBox, Login, Login_Close, Login_ForgotPassword,
    Login_RememberMe, Login_StartNow, MessageCenter, MyBooking_Reload,
    NoInternetConnection_ReloadBtn, NotificationCenter_Announcement,
    NotificationCenter_Announcement_NoChange, NotificationCenter_Btn, NotificationCenter_Personal,
    NotificationCenter_Personal_NoChange, NotificationCenter_System,
    NotificationCenter_System_NoChange, Notification_BookingRecord, Notification_CourseRsv,
    Notification_PasscardId, Notification_TicketId, Notification_VoidedTicket, PasscardInfos,
    PasscardUsage_Tab_Prch_History_NoChange, PasscardUsage_Tab_Purchase_History,
    PasscardUsage_Tab_Usage_History, PasscardUsage_Tab_Usage_History_NoChange, QRControl, Settings,
    SingleCourseInfo, SingleInstructor, SingleStoreInfo, SingleStoreInfo_Close, StoreInfo_Reload,
    StoreInfo_StoreInfoCard, TabBar_Course_Reselected, TabBar_Course_Selected,
    TabBar_Home_Reselected, TabBar_Home_Selected, TabBar_Introduction_Reselected,
    TabBar_Introduction_Selected, TabBar_My_Is_Login, TabBar_My_Not_Login, TabBar_My_Reselected,
    TabBar_My_Selected, UserProfile, VideoWeb, VoidedTicket
}
