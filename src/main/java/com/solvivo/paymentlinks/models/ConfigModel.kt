package com.solvivo.paymentlinks.models

/**
 * bootUrl answers the SDK's boot call; engineSdkVersion is the host engine's SDK version.
 */
data class ConfigModel(val bootUrl: String, val engineSdkVersion: String)
