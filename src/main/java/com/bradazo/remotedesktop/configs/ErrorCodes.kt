package com.bradazo.remotedesktop.configs

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The message is the enum name split at capitals, e.g. InvalidCredentials becomes "Invalid
 * credentials".
 */
fun errorMessage(type: ErrorCodeType?, code: Int) = when (type) {
    null -> "Null error!"
    ErrorCodeType.Sio -> SioErrorCode.getError(code).toString()
    ErrorCodeType.ClientDisconnectReason -> ClientDisconnectReasonCode.getError(code).toString()
    ErrorCodeType.Connection -> ConnectionErrorCode.getError(code).toString()
    ErrorCodeType.Error -> ErrorCode.getError(code).toString()
    ErrorCodeType.KeyError -> KeyErrorCode.getError(code).toString()
    ErrorCodeType.LoginError -> LoginErrorCode.getError(code).toString()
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

fun getErrorCodeType(code : Int): ErrorCodeType {
    // Code 0 is the no-error value of every table, so it is answered first.
    if (code == 0)
        return ErrorCodeType.Error
    // The first match wins if code ranges ever overlap. The tables are searched without getError,
    // so only a code that none of them holds is reported below.
    if (SioErrorCode.values().any { it.code == code })
        return ErrorCodeType.Sio
    if (ErrorCode.values().any { it.code == code })
        return ErrorCodeType.Error
    if (ConnectionErrorCode.values().any { it.code == code })
        return ErrorCodeType.Connection
    if (KeyErrorCode.values().any { it.code == code })
        return ErrorCodeType.KeyError
    if (LoginErrorCode.values().any { it.code == code })
        return ErrorCodeType.LoginError
    if (ClientDisconnectReasonCode.values().any { it.code == code })
        return ErrorCodeType.ClientDisconnectReason

    FirebaseCrashlytics.getInstance().recordException(Exception("Unexpected ErrorCode: $code"))
    return ErrorCodeType.Error
}
