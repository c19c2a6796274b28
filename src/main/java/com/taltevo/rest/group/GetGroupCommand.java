/*
 * Command body for fetching one group; Gson omits a null groupId.
 */
package com.taltevo.rest.group;

public class GetGroupCommand {
    private Long groupId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
