/*
 * Command body for joining a group by QR code; Gson leaves unset ids out of the JSON.
 */
package com.taltevo.rest.group;

public class RequestToJoinGroupCommand {
    private Long groupId;
    private Long inviterId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setInviterId(Long inviterId) {
        this.inviterId = inviterId;
    }
}
