/*
 * Handles Firebase Cloud Messaging callbacks for the app. New tokens are passed to
 * FcmTokenManager. Each incoming message first pings the home screen's handler when it has data,
 * then goes to handleMessage. handleMessage posts a system notification that opens MainActivity.
 * It then reads the data map to update the stored course-card entry time and sends
 * package-restricted broadcasts to HomeFragment's result actions. A data map with gate fields
 * yields an entry or exit result plus a time-card refresh broadcast, and a map with an arrears
 * amount yields an arrears result.
 */
package com.galdetia.doraemon.service.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bookfastpos.rhythmeast.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galdetia.doraemon.MainActivity;

import app.home.HomeFragment;

import config.AppConfig;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import app.util.AppLog;
import app.util.ResourceUtils;
import app.util.TimeUtils;

import push.FcmTokenManager;

public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String TAG = "FCM_FirebaseMessagingService";

        Log.d(TAG, "From: " + message.getFrom());

        if (message.getData().size() > 0) {
            Log.d(TAG, "[@] Message data payload: " + message.getData());

            try {
                // This runs only when the data map is non-empty. Any exception from reaching
                // HomeFragment's static handler is caught and logged, so the notification and
                // broadcasts below still go out.
                HomeFragment.messageHandler.sendEmptyMessage(201);

            } catch (Exception e) {
                Log.e(TAG, "[@] EXCEPTION : " + e.getMessage().toString());
            }
        }

        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }

        Context context = this;

        // handleMessage is reached for every message, including ones that carry only a
        // notification block and an empty data map.
        handleMessage(context, message);
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLog.info("FCM_FirebaseMessagingService", "[NEW][ FCM TOKEN ] : " + token);

        // The token is persisted through the shared FcmTokenManager instance and not registered
        // here.
        FcmTokenManager.getInstance().saveToken(token);
    }



    private void handleMessage(Context context, RemoteMessage remoteMessage) {
        String TAG = "FCM_FirebaseMessagingService";
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


        Intent intent = new Intent(context, MainActivity.class);
        if (remoteMessage.getData().size() > 0) {
            // The whole RemoteMessage, which is Parcelable, goes into the intent under the key
            // "MainActivity", so the opened activity can read the payload. It is attached only
            // when there is data.
            intent.putExtra("MainActivity", remoteMessage);
        }
        PendingIntent pendingIntent = null;
        // From Android S on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // used there and FLAG_ONE_SHOT below S. The request code comes from the current time, cast
        // to int, so each notification gets its own PendingIntent and does not reuse an earlier
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis()
                    , intent, PendingIntent.FLAG_IMMUTABLE);

        } else {
            pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
        }

        String notificationTitle = "";
        // The notification block wins when present. Otherwise title and text come from the data
        // keys "title" and "content", which are null if those keys are absent.
        if (remoteMessage.getNotification() != null) {
            notificationTitle = remoteMessage.getNotification().getTitle();
        } else {
            notificationTitle = remoteMessage.getData().get("title");
        }

        String content = "";
        if (remoteMessage.getNotification() != null) {
            content = remoteMessage.getNotification().getBody();
        } else {
            content = remoteMessage.getData().get("content");
        }


        String CHANNEL_ID = "my_channel_01";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.fitness)
                        .setContentTitle(notificationTitle)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification only shows on an existing channel, so the channel is
        // created before notify. Creating it again on later messages with the same ID does not
        // reset the importance the user has chosen.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Simplified Coding Notification", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("www.simplifiedcoding.net");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }
        // A time-based ID means each message adds a new notification instead of replacing the last
        // one.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());

        for (String key : remoteMessage.getData().keySet()) {
            AppLog.debug("FCM_FirebaseMessagingService", "-> [FCM] " + key + " : " + remoteMessage.getData().get(key).toString());
        }


        // The branch is chosen by searching the map's toString output. The search text ends in
        // "=", so it matches the key accessGateType rendered as key=value, and this branch is
        // tried before the arrears check.
        if (remoteMessage.getData().toString().contains("accessGateType=")) {

            // Course-card state is kept only when AppConfig.courseCardEnabled is set. Entry stores
            // the current date-time string under CourseCard_entryTime, and exit clears it to an
            // empty string.
            if (AppConfig.courseCardEnabled && remoteMessage.getData().get("accessGateType").equals("course")) {
                String accessDirection = remoteMessage.getData().get("accessDirection");
                if (accessDirection.equals("entry")) {
                    ResourceUtils.setValue(getBaseContext(), "CourseCard_entryTime"
                            , TimeUtils.currentDateTimeString(), "string");
                } else if (accessDirection.equals("exit")) {
                    ResourceUtils.setValue(getBaseContext(), "CourseCard_entryTime"
                            , "", "string");
                }

            }

            // An exit of any card type also clears the stored entry time when the saved
            // recNoCardExist value parses as true. Boolean.valueOf accepts only "true", ignoring
            // case.
            if (remoteMessage.getData().get("accessDirection").equals("exit")) {
                String recNoCardExist = ResourceUtils.getValue(getBaseContext(), "recNoCardExist", "string");
                if (!TextUtils.isEmpty(recNoCardExist) && Boolean.valueOf(recNoCardExist)) {
                    ResourceUtils.setValue(getBaseContext(), "CourseCard_entryTime"
                            , "", "string");
                }
            }


            // The message starts as the data "content" value and is rebuilt below only for the
            // card types listed. Any other type broadcasts the original content.
            String message = remoteMessage.getData().get("content");
            String cardType = remoteMessage.getData().get("accessGateType");
            String opMode = remoteMessage.getData().get("accessDirection");

            String curTime = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocalDate currentDate = LocalDate.now();
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd");
                curTime = currentDate.format(formatter);
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                Date date = new Date();
                curTime = simpleDateFormat.format(date);
            }
            Intent intentAction = null;


            if (opMode.equals("entry")) {
                intentAction = new Intent(HomeFragment.ACTION_SHOW_ENTRY_RESULT);
                String title = context.getString(R.string.entry_success);
                if (cardType.equals("unlimited")) {
                    String goodsName  = remoteMessage.getData().get("passcardName");
                    String entryTime = remoteMessage.getData().get("entryTime");
                    entryTime = entryTime.replace("-", "/");
                    // Splitting on ":" drops the seconds. For example, a time part "10:30:15"
                    // becomes arrT ["10","30","15"], and strNew keeps "10:30". The dash-to-slash
                    // swap above only changes the date separators.
                    String [] arrT = entryTime.split(":");
                    String strNew = arrT[0] + ":" + arrT[1];
                    String endTime = remoteMessage.getData().get("endTime");
                    endTime = endTime.replace("-", "/");
                    // The unlimited-pass entry text joins the pass name with its end time on one
                    // line, and the trimmed entry time on the next.
                    message = String.format(context.getString(R.string.response_use2), goodsName, endTime) + "\n";
                    message += String.format(context.getString(R.string.response_entry), strNew);
                } else if (cardType.equals("time")) {
                    String entryTime = remoteMessage.getData().get("entryTime");
                    entryTime = entryTime.replace("-", "/");
                    String usingPoint = remoteMessage.getData().get("countingAmount");
                    message = String.format(context.getString(R.string.response_remain2), usingPoint) + "\n";
                    message += String.format(context.getString(R.string.response_entry), entryTime);
                } else if (cardType.equals("course")) {
                    String usingPoint = remoteMessage.getData().get("courseName");
                    String entryTime = remoteMessage.getData().get("entryTime");
                    entryTime = entryTime.replace("-", "/");
                    message = String.format(context.getString(R.string.response_use), usingPoint) + "\n";
                    message += String.format(context.getString(R.string.response_entry), entryTime);
                }


                // The result intent carries cardType, title and content. setPackage limits
                // delivery to this app's own receivers.
                intentAction.putExtra("cardType", cardType);
                intentAction.putExtra("title", title);
                intentAction.putExtra("content", message);
                intentAction.setPackage(getPackageName());
                getBaseContext().sendBroadcast(intentAction);

            } else if (opMode.equals("exit")) {
                intentAction = new Intent(HomeFragment.ACTION_SHOW_EXIT_RESULT);
                String title = context.getString(R.string.exit_success);
                if (cardType.equals("unlimited")) {
                    String strDuration = remoteMessage.getData().get("duration");
                    message = String.format(context.getString(R.string.response_stay), strDuration);
                } else if (cardType.equals("time")) {
                    String strDuration = remoteMessage.getData().get("duration");
                    String strPoint = remoteMessage.getData().get("countingCurrentUsing");
                    String usingPoint = remoteMessage.getData().get("countingAmount");

                    // Time-card exits report three lines: stay duration, points used on this visit
                    // (countingCurrentUsing) and the remaining amount (countingAmount).
                    message = String.format(context.getString(R.string.response_stay), strDuration) + "\n"
                              + String.format(context.getString(R.string.response_point), strPoint) + "\n"
                              + String.format(context.getString(R.string.response_remain), usingPoint);
                } else if (cardType.equals("course")) {
                    // course exits carry the result in the content only
                    title = "";
                    // For course exits the title is blank, and the exit-success string becomes the
                    // content.
                    message = context.getString(R.string.exit_success);
                }

                intentAction.putExtra("cardType", cardType);
                intentAction.putExtra("title", title);
                intentAction.putExtra("content", message);
                intentAction.setPackage(getPackageName());
                getBaseContext().sendBroadcast(intentAction);
            }

            // The time-card refresh broadcast is sent after every gate message, whatever its
            // direction, and carries no extras.
            Intent intentAction1 = new Intent(HomeFragment.ACTION_SET_TIME_CARD_INFO);
            getBaseContext().sendBroadcast(intentAction1);



        } else if (remoteMessage.getData().toString().contains("arrearsAmount")) {
            // This branch is reached only when the data has no accessGateType key but mentions
            // arrearsAmount somewhere in its text.
            String opMode = remoteMessage.getData().get("accessDirection");
            String arrearsAmount = remoteMessage.getData().get("arrearsAmount");

            String title = "";
            String message = "";

            // Entry and exit each choose their own title and format the arrears amount into their
            // message. Any other direction broadcasts an empty title and content.
            if (opMode.equals("entry")) {
                title = context.getString(R.string.err_title_710018_entry);
                message = String.format(context.getString(R.string.err_msg_710018_entry_for_fcm), arrearsAmount);
            } else if (opMode.equals("exit")) {
                title = context.getString(R.string.err_title_710018_exit);
                message = String.format(context.getString(R.string.err_msg_710018_exit_for_fcm), arrearsAmount);
            }

            Intent intentAction = new Intent(HomeFragment.ACTION_SHOW_ARREARS_RESULT);
            intentAction.putExtra("title", title);
            intentAction.putExtra("content", message);
            intentAction.setPackage(getPackageName());
            getBaseContext().sendBroadcast(intentAction);

        }


    }








}
