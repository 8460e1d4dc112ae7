/*
 * Room entity and Parcelable for one remote-connection history row, also converted to and from a
 * JSON format. Constructor columns map to the table through the companion's column-name constants,
 * while separate JSON key constants drive fromJson and toJson. fromJson fills most missing fields
 * with defaults and logs each failure to Crashlytics, but it needs a computer name and one of two
 * id keys. writeToParcel and CREATOR must keep the same field order.
 */
package com.bradazo.remotedesktop.db.remoteZalteZa

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.configs.SystemId
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.Objects

@Entity(tableName = ZalteZaModel.TABLE_NAME)
class ZalteZaModel(
    @PrimaryKey @ColumnInfo(name = CONNECTION_ID) val connectionId: String,
    @ColumnInfo(name = COMPUTER_NAME) var computerName: String,
    @ColumnInfo(name = SYSTEM_ID) var systemId: SystemId,
    @ColumnInfo(name = LAST_CONNECTION_DATE) var lastConnectionDate: Date,
    @ColumnInfo(name = ENCRYPTION_ON) var encryptionOn: Boolean,
    @ColumnInfo(name = ENCRYPTION_KEY) var encryptionKey: String = "",
    @ColumnInfo(name = COMMENT) var comment: String?,
    @ColumnInfo(
        name = IS_COMPUTER_NAME_EDITED,
        defaultValue = "0"
    ) var isComputerNameEdited: Boolean = false,
) : Parcelable {

    /**
     * Only the id, name, system, date and encryption fields are compared, so models that differ
     * just in comment or isComputerNameEdited are equal; hashCode hashes the same six fields.
     */
    override fun equals(other: Any?): Boolean {
        return other is ZalteZaModel
                && other.encryptionOn == encryptionOn
                && other.encryptionKey == encryptionKey
                && other.computerName == computerName
                && other.lastConnectionDate == lastConnectionDate
                && other.systemId == systemId
                && other.connectionId == connectionId
    }

    override fun hashCode(): Int {
        return Objects.hash(encryptionOn, encryptionKey, computerName, lastConnectionDate, systemId, connectionId)
    }

    override fun toString(): String {
        return "{" +
                "connection_id: $connectionId; " +
                "computer_name: $computerName; " +
                "system_id: $systemId; " +
                "last_connection_date: $lastConnectionDate; " +
                "encryption_on: $encryptionOn; " +
                "encryption_key: $encryptionKey; " +
                "comment: $comment" +
                "}"
    }

    /**
     * This write order is the order createFromParcel reads in; Booleans go out as 1 or 0 and
     * comment may be written as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(connectionId)
        parcel.writeString(computerName)
        // SystemId writes itself inline instead of through writeParcelable, so no class name
        // precedes it and SystemId.CREATOR must read it at this same position.
        systemId.writeToParcel(parcel, flags)
        // Date is Serializable, so it goes through Java serialization and comes back with
        // readSerializable and a cast.
        parcel.writeSerializable(lastConnectionDate)
        parcel.writeInt(if (encryptionOn) 1 else 0)
        parcel.writeString(encryptionKey)
        parcel.writeString(comment)
        parcel.writeInt(if (isComputerNameEdited) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val TABLE_NAME = "control_history_model"
        const val CONNECTION_ID = "connection_id"
        const val COMPUTER_NAME = "computer_name"
        const val SYSTEM_ID = "system_id"
        const val LAST_CONNECTION_DATE = "last_connection_date"
        const val ENCRYPTION_ON = "encryption_on"
        const val ENCRYPTION_KEY = "encryption_key"
        const val COMMENT = "comment"
        const val IS_COMPUTER_NAME_EDITED = "is_computer_name_edited"

        private const val JSON_CONNECTION_ID = "id"
        private const val JSON_SERVER_ID = "serverId"
        private const val JSON_COMPUTER_NAME = "computerName"
        private const val JSON_CUSTOM_COMPUTER_NAME = "customComputerName"
        private const val JSON_SYSTEM_ID = "systemVersion"
        private const val JSON_LAST_CONNECTION_DATE = "lastConnect"
        private const val JSON_ENCRYPTION_ON = "isEncryption"
        private const val JSON_ENCRYPTION_KEY = "rsaKey"
        private const val JSON_COMMENT = "note"

        @JvmField
        val CREATOR = object : Parcelable.Creator<ZalteZaModel> {
            override fun createFromParcel(parcel: Parcel): ZalteZaModel {
                // The !! calls throw if a non-null string field was written as null; only comment
                // may be read back as null.
                return ZalteZaModel(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    SystemId.CREATOR.createFromParcel(parcel),
                    parcel.readSerializable() as Date,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ZalteZaModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Prints the stack trace, logs the JSON object without its encryption key to logcat and
         * Crashlytics, and records the exception as non-fatal.
         */
        private fun firebaseLog(jsonObject: JSONObject, exception: Exception) {
            exception.printStackTrace()
            // Copying through toString keeps the caller's object unchanged when the key is
            // removed.
            val logged = JSONObject(jsonObject.toString()).apply { remove(JSON_ENCRYPTION_KEY) }.toString()
            Log.d("AddressBookImport", logged)
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log(
                logged
            )
            crashlytics.recordException(exception)
        }

        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): ZalteZaModel {
            // Falls back to serverId after logging; if neither key is present, the second
            // getString throws JSONException out of fromJson.
            val connectionId = try {
                json.getString(JSON_CONNECTION_ID)
            } catch (exception: Exception) {
                firebaseLog(json, exception)
                json.getString(JSON_SERVER_ID)
            }
            // No fallback here: a missing computerName aborts the import with JSONException.
            val computerName = json.getString(JSON_COMPUTER_NAME)

            val systemId = try {
                // A missing systemVersion key is logged and becomes SystemId.Unknown.
                SystemId.getSystemId(json.getString(JSON_SYSTEM_ID))
            } catch (exception: Exception) {
                firebaseLog(json, exception)
                SystemId.Unknown
            }

            // Only the whole seconds before the dot are kept and the offset added, e.g. "100.813609"
            // gives Date(978296500000); missing or unparsable values become Date(0).
            val lastConnectionDate = try {
                val dateString = json.getString(JSON_LAST_CONNECTION_DATE)
                Date((dateString.split(".")[0].toLong() + 978296400L) * 1000)
            } catch (exception: Exception) {
                firebaseLog(json, exception)
                Date(0)
            }

            val encryptionOn = try {
                // A missing or non-boolean isEncryption value is logged and becomes false.
                json.getBoolean(JSON_ENCRYPTION_ON)
            } catch (exception: Exception) {
                firebaseLog(json, exception)
                false
            }

            // Unlike the other fields, a missing rsaKey or note is not logged; the key becomes
            // empty and the comment null.
            val encryptionKey = try {
                json.getString(JSON_ENCRYPTION_KEY)
            } catch (exception: Exception) {
                ""
            }

            val comment = try {
                json.getString(JSON_COMMENT)
            } catch (exception: Exception) {
                null
            }

            // isComputerNameEdited keeps its false default here and is set only by the
            // customComputerName check below.
            val result = ZalteZaModel(
                connectionId,
                computerName,
                systemId,
                lastConnectionDate,
                encryptionOn,
                encryptionKey,
                comment
            )

            // A differing custom name replaces the imported one and marks it edited: computerName
            // "A" with customComputerName "B" gives computerName "B" and isComputerNameEdited
            // true, while equal names leave it false.
            try {
                val customComputerName = json.getString(JSON_CUSTOM_COMPUTER_NAME)
                if (result.computerName != customComputerName) {
                    result.isComputerNameEdited = true
                    result.computerName = customComputerName
                }
            } catch (exception: Exception) {
                // A missing customComputerName is logged and leaves the imported name unedited.
                firebaseLog(json, exception)
                result.isComputerNameEdited = false
            }
            return result
        }

        /**
         * Both name keys get the same computerName, so fromJson on this output sees equal names
         * and sets isComputerNameEdited to false.
         */
        fun toJson(contact: ZalteZaModel): JSONObject {
            return  JSONObject().apply {
                put(JSON_CONNECTION_ID, contact.connectionId)
                put(JSON_COMPUTER_NAME, contact.computerName)
                put(JSON_CUSTOM_COMPUTER_NAME, contact.computerName)
                put(JSON_SYSTEM_ID, contact.systemId.toString())
                // Inverse of the fromJson offset, in whole seconds: time 978296500000 is written as
                // "100.813609", which reads back to the same value.
                put(
                    JSON_LAST_CONNECTION_DATE,
                    "${contact.lastConnectionDate.time / 1000 - 978296400}.813609"
                )
                put(JSON_ENCRYPTION_ON, contact.encryptionOn)
                put(JSON_ENCRYPTION_KEY, contact.encryptionKey)
                // Android's JSONObject.put removes the key for a null value, so a null comment
                // leaves no note and fromJson reads it back as null.
                put(JSON_COMMENT, contact.comment)
            }
        }
    }
}
