/*
 * Keeps the app in the foreground while the checkout is open in a browser, with a notification on
 * its own channel. CheckoutActivity starts and binds it, and unbinds and stops it when it closes.
 */
package com.solvivo.paymentlinks

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

internal class CheckoutService : Service() {
    companion object {
        const val CHANNEL_ID = "checkout_service"
        const val NOTIFICATION_ID = 1001
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val channel = NotificationChannel(CHANNEL_ID, "Checkout", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle("Checkout in progress")
            .build()
        startForeground(NOTIFICATION_ID, notification)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = Binder()
}
