/*
 * Decides whether CheckoutService can be started by checking, in order, the FOREGROUND_SERVICE
 * permission and the service's manifest entry, and returns an error for the first check that
 * fails. When both are absent the result is code 0, because the permission check returns first.
 */
package com.solvivo.paymentlinks.support

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.solvivo.paymentlinks.CheckoutService

internal sealed interface ServiceStartStatus

/**
 * errorCode 0: FOREGROUND_SERVICE is not granted; 1: CheckoutService is not in the manifest.
 */
internal data class ForegroundServiceError(val errorCode: Int) : ServiceStartStatus

internal object ForegroundServiceReady : ServiceStartStatus

internal object ServiceStartResolver {
    fun resolve(context: Context): ServiceStartStatus {
        if (context.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
            return ForegroundServiceError(0)
        }
        return try {
            // The returned service info is discarded; only whether NameNotFoundException is thrown
            // matters.
            context.packageManager.getServiceInfo(ComponentName(context, CheckoutService::class.java), 0)
            ForegroundServiceReady
        } catch (e: PackageManager.NameNotFoundException) {
            ForegroundServiceError(1)
        }
    }
}
