/*
 * Describes a machine's system for invitations. The byte code becomes a SystemId, with unknown
 * codes giving Unknown, and equality compares all five stored values.
 */
package com.bradazo.remotedesktop.configs

/// The system information to send to server with invitation.
class SystemInfo(systemIdCode: Byte, val systemVersion: String, var computerName: String,val userName: String, val isServerPlatform: Boolean) {
    /// <summary>
    /// System type.
    /// </summary>
    val systemId: SystemId = SystemId.getSystemId(systemIdCode.toInt())?:SystemId.Unknown;



    override fun equals(other: Any?): Boolean {
        if(other !is SystemInfo)
            return false;
        return systemId == other.systemId && systemVersion == other.systemVersion && computerName == other.computerName && userName == other.userName && isServerPlatform== other.isServerPlatform
    }

    /**
     * Hashes the toString text, which omits systemId, so instances that differ only in systemId
     * share a hash, while equal instances still hash alike. Changing computerName changes the
     * hash.
     */
    override fun hashCode(): Int {
        return this.toString().hashCode();
    }

    override fun toString(): String {
        return "{SystemInfo : \n"+
                "systemVersion : "+systemVersion+";\n"+
                "computerName : "+computerName+";\n"+
                "userName : "+userName+";\n"+
                "isServerPlatform : "+isServerPlatform+";\n"+"}\n"
    }
}
