/*
 * Clears every notification this app has posted, by getting the system NotificationManager from
 * the given context and cancelling everything it holds.
 */
package com.talletro.icam.view.notification;

import android.app.NotificationManager;
import android.content.Context;

public class TalletroNotificationManager {

    /**
     * 删除所有通知
     */
    public static void cancelAll(Context ctx) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
}
