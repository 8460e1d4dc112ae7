/*
 * Carries one invitation's type code, ids and sender system info; invitationType is mapped from
 * type once at construction, so later changes to type leave it unchanged.
 */
package com.bradazo.remotedesktop.configs

class InvitationInfo (
    var type: Int,
    var invitationId: String,
    var serverId: String,
    var systemInfo: SystemInfo
)  {
    /// <summary>
    /// Invitation type.
    /// </summary>
    val invitationType: InvitationType = InvitationType.getType(type) ?: InvitationType.Meeting

    override fun toString(): String {
        // Prints the raw type code, not invitationType.
        return "{InvitationInfo : \n"+"type : "+type+";\n"+
                "invitationId : "+invitationId+";\n"+
                "serverId : "+serverId+";\n"+
                "systemInfo : "+systemInfo+";\n"+"}\n"
    }
}
