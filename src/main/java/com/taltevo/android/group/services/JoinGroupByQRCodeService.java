/*
 * Joins a group from a scanned QR code and opens its group conversation. startService packs the
 * group id, inviter id and progress flag into an intent. onHandleIntent unpacks them into fields
 * and opens the conversation at once when the cached group shows the user as an active member;
 * otherwise it calls joinPrivateGroupByQRCode. That method sends a join request and waits for the
 * reply; on a 200 reply it opens the conversation, then getGroupInfo fetches the group and writes
 * it to the group cache.
 */
package com.taltevo.android.group.services;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ServiceConnectionManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.rest.group.GetRequest;
import com.taltevo.android.rest.group.RequestToJoinGroupByQRCodeRequest;
import com.taltevo.android.services.IntentServiceBase;
import com.android.volley.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JoinGroupByQRCodeService extends IntentServiceBase {

    public static final String KEY_GROUP_ID = "key_group_id";
    public static final String KEY_INVITER_ID = "key_inviter_id";
    public static final String KEY_SHOW_PROGRESS = "key_show_progress";

    /**
     * Per-intent state, overwritten at the start of each onHandleIntent and read afterwards by the
     * two request methods.
     */
    private GroupDTO mGroup;
    private long mGroupId;
    private long mInviterId;
    private boolean mShowProgress;

    public static void startService(Context context, long groupId, long inviterId) {
        startService(context, groupId, inviterId, false);
    }

    /**
     * A null context is logged and ignored. The intent carries an implicit action and passes
     * through ServiceConnectionManager.createExplicitFromImplicitIntent before the service is
     * started.
     */
    public static void startService(Context context, long groupId, long inviterId, boolean isShowProgress) {
        if (null == context) {
            ELog.e("!!!", "null == context");
            return;
        }

        Intent intent = new Intent("com.taltevo.android.dashahe.localaction.join_group_by_qrcode");
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_INVITER_ID, inviterId);
        intent.putExtra(KEY_SHOW_PROGRESS, isShowProgress);
        context.startService(ServiceConnectionManager.createExplicitFromImplicitIntent(context, intent));
    }

    public JoinGroupByQRCodeService() {
        super(JoinGroupByQRCodeService.class.getName());
    }

    public JoinGroupByQRCodeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Missing extras read as 0 and false, so a group id of 0 means no usable id arrived. It is
        // rejected with a toast before any cache or network work.
        mGroupId = intent.getLongExtra(KEY_GROUP_ID, 0);
        mInviterId = intent.getLongExtra(KEY_INVITER_ID, 0);
        mShowProgress = intent.getBooleanExtra(KEY_SHOW_PROGRESS, false);

        if (0 == mGroupId) {
            ToastManager.showToastShort(getBaseContext(), R.string.toast_invalid_group);
            return;
        }

        /* if I am a member of this group, straightly open it */
        mGroup = GroupCacheSupport.getByGroupId(getBaseContext(), mGroupId);
        // Both null checks guard the comparison: a group that is not cached, or has no member
        // status, falls through to the join request.
        if (null != mGroup
                && null != mGroup.getMemberStatus()
                && mGroup.getMemberStatus() == GroupMemberStatus.ACTIVE.getCode()) {
            // 2: group conversation
            ConversationActivity.actionConversation(getBaseContext(), 2, mGroupId, Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            joinPrivateGroupByQRCode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void joinPrivateGroupByQRCode() {
        RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
        cmd.setGroupId(mGroupId);
        cmd.setInviterId(mInviterId);

        RequestFuture requestFuture = RequestFuture.newFuture();
        RequestToJoinGroupByQRCodeRequest request = new RequestToJoinGroupByQRCodeRequest(this, cmd);
        // The future is both the success and the error listener, so get below either returns the
        // parsed reply or throws ExecutionException for a request error.
        executeRequest(new GsonRequest<>(request, requestFuture, requestFuture));
        try {
            // Blocks the calling thread for up to 30 minutes. A null reply, an error code other
            // than 200, or any of the three exceptions all end at the failure toast.
            StringRestResponse response = (StringRestResponse) requestFuture.get(30, TimeUnit.MINUTES);
            if (null != response && response.getErrorCode() == 200) {
                ConversationActivity.actionConversation(getBaseContext(), 2, mGroupId, Intent.FLAG_ACTIVITY_NEW_TASK);
                // Its outcome is ignored: whether the refresh succeeds or fails, the method
                // returns here without the failure toast.
                getGroupInfo();
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        ToastManager.showToastShort(getBaseContext(), R.string.ng_join_fail);
    }

    /**
     * Refreshes the cached group after a successful join. Only a 200 reply updates
     * GroupCacheSupport; every failure is printed and otherwise dropped.
     */
    private void getGroupInfo() {
        GetGroupCommand cmd = new GetGroupCommand();
        cmd.setGroupId(mGroupId);
        RequestFuture requestFuture = RequestFuture.newFuture();
        GetRequest request = new GetRequest(this, cmd);
        executeRequest(new GsonRequest<>(request, requestFuture, requestFuture));
        try {
            GetRestResponse response = (GetRestResponse) requestFuture.get(30, TimeUnit.MINUTES);
            if (null != response && response.getErrorCode() == 200) {
                GroupDTO groupDTO = response.getResponse();
                GroupCacheSupport.update(getBaseContext(), groupDTO);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }
}
