package com.bradazo.remotedesktop.configs

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The message is the enum name split at capitals, e.g. InvalidCredentials becomes "Invalid
 * credentials".
 */
fun errorMessage(type: ErrorCodeType?, i: Int) = when (type) {
    null -> "Null error!"
    ErrorCodeType.Sio -> SioErrorCode.getError(i).toString()
    ErrorCodeType.ClientDisconnectReason -> ClientDisconnectReasonCode.getError(i).toString()
    ErrorCodeType.Connection -> ConnectionErrorCode.getError(i).toString()
    ErrorCodeType.Error -> ErrorCode.getError(i).toString()
    ErrorCodeType.KeyError -> KeyErrorCode.getError(i).toString()
    ErrorCodeType.LoginError -> LoginErrorCode.getError(i).toString()
}.sliceCamelCase()

/**
 * Non-letters pass through, so Login2FaFailed becomes "Login2 fa failed"; empty input gives an
 * empty result.
 */
private fun String.sliceCamelCase(): String{
    val sb = StringBuilder()
    forEach {
        if (sb.isEmpty()) sb.append(it.uppercaseChar())
        else if (it.isUpperCase()) sb.append(" ").append(it.lowercaseChar())
        else sb.append(it)
    }
    return sb.toString()
}

fun getErrorCodeType(i : Int): ErrorCodeType {
    // Code 0 is the no-error value of every table, so it is answered first.
    if (i == 0)
        return ErrorCodeType.Error
    // The first match wins if code ranges ever overlap. The tables are searched without getError,
    // so only a code that none of them holds is reported below.
    if (SioErrorCode.values().any { it.code == i })
        return ErrorCodeType.Sio
    if (ErrorCode.values().any { it.code == i })
        return ErrorCodeType.Error
    if (ConnectionErrorCode.values().any { it.code == i })
        return ErrorCodeType.Connection
    if (KeyErrorCode.values().any { it.code == i })
        return ErrorCodeType.KeyError
    if (LoginErrorCode.values().any { it.code == i })
        return ErrorCodeType.LoginError
    if (ClientDisconnectReasonCode.values().any { it.code == i })
        return ErrorCodeType.ClientDisconnectReason

    FirebaseCrashlytics.getInstance().recordException(Exception("Unexpected ErrorCode: $i"))
    return ErrorCodeType.Error
}
