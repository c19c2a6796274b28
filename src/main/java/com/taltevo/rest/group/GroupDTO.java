/*
 * A group as the server and the cache store it; memberStatus is compared with GroupMemberStatus
 * codes.
 */
package com.taltevo.rest.group;

public class GroupDTO {
    private Long id;
    /** A GroupMemberStatus code, or null when the account isn't a member. */
    private Byte memberStatus;

    public Long getId() {
        return id;
    }

    public Byte getMemberStatus() {
        return memberStatus;
    }
}
