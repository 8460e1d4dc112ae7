/*
 * Carries the settings for one connection to a server id, with defaults for every field but the
 * id, and moves them through Android Parcels. writeToParcel and CREATOR.createFromParcel must
 * handle the eleven fields in the same order, because a Parcel stores values without names.
 */
package com.bradazo.remotedesktop.configs

import android.os.Parcel
import android.os.Parcelable

class ConnectionParameters(
    var serverId : String,
    var password : String = "",
    var invitationId : String = "",
    var exclusive : Boolean = false,
    var unattended : Boolean = true,
    var isPrimary : Boolean = false,
    var encryptionRequired : Boolean = false,
    var onSecureDesktop : Boolean = false,
    var requestControl : Boolean = true,
    var invitationType : InvitationType = InvitationType.Invitation,
    var rsaKey: String = ""
): Parcelable {

    override fun describeContents(): Int  = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.serverId)
        out.writeString(this.password)
        out.writeString(this.invitationId)
        // Booleans go out as 1 or 0, and the reader maps any nonzero int back to true.
        out.writeInt(if (this.exclusive) 1 else 0)
        out.writeInt(if (this.unattended) 1 else 0)
        out.writeInt(if (this.isPrimary) 1 else 0)
        out.writeInt(if (this.encryptionRequired) 1 else 0)
        out.writeInt(if (this.onSecureDesktop) 1 else 0)
        out.writeInt(if (this.requestControl) 1 else 0)
        // The enum travels as its constant name; createFromParcel turns it back with valueOf,
        // which throws if no constant has that name.
        out.writeString(invitationType.name)
        out.writeString(rsaKey)
    }
    companion object CREATOR : Parcelable.Creator<ConnectionParameters> {
        override fun createFromParcel(parcel: Parcel): ConnectionParameters {
            // Arguments follow constructor order, which matches the write order; each !! throws if
            // a string read back is null.
            return ConnectionParameters(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                InvitationType.valueOf(parcel.readString()!!),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ConnectionParameters?> {
            return arrayOfNulls(size)
        }
    }

}
