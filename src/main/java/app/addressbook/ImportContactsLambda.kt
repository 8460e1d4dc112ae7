package app.addressbook

// Passes a non-blank result on, then always asks to close the activity
fun importContactsLambda(callback: suspend (String) -> Unit): suspend (keyCode: String) -> Unit =
    { keyCode ->
        if (keyCode.isNotBlank()) callback(keyCode)
        callback("closeEbanoyeActivity")
    }
