/*
 * Identifies an operating system family by integer id or by name, and can be written to an Android
 * Parcel. Parcelling goes by name: writeToParcel writes the constant's name, and CREATOR reads it
 * back through valueOf, so the ids play no part in it.
 */
package com.bradazo.remotedesktop.configs

import android.os.Parcel
import android.os.Parcelable

enum class SystemId(val id: Int): Parcelable {
    Unknown(0), Windows(1), Unix(2), macOS(3), iOS(4), Linux(5), Android(6);

    override fun toString(): String {
        // Each string equals the constant name, so toString and getSystemId(name) round-trip.
        when(this){
            Windows -> return "Windows";
            Unix -> return "Unix";
            macOS -> return "macOS";
            iOS -> return "iOS";
            Linux -> return "Linux";
            Android -> return "Android";
            Unknown -> return "Unknown";
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        private val map = values().associateBy(SystemId::id)
        fun getSystemId(id: Int) = map[id]
        /**
         * The match is case-sensitive and never returns null: "windows" gives Unknown. The id
         * overload, by contrast, returns null for an unknown id.
         */
        fun getSystemId(name: String): SystemId {
            when (name) {
                "Windows" -> return SystemId.Windows
                "Unix" -> return SystemId.Unix
                "macOS" -> return SystemId.macOS
                "iOS" -> return SystemId.iOS
                "Linux" -> return SystemId.Linux
                "Android" -> return SystemId.Android
                else -> return SystemId.Unknown
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SystemId> = object : Parcelable.Creator<SystemId> {
            // Throws if the string read is null or is not a constant name.
            override fun createFromParcel(parcel: Parcel): SystemId = SystemId.valueOf(parcel.readString()!!)
            override fun newArray(size: Int): Array<SystemId?> =  arrayOfNulls(size)
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }


}
