/*
 * A request that posts a RequestToJoinGroupCommand to the QR code join path and parses the answer
 * as StringRestResponse, whose errorCode tells success.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.rest.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

public class RequestToJoinGroupByQRCodeRequest extends RestRequestBase {
    public static final String API = "/group/requestToJoinGroupByQRCode";

    public RequestToJoinGroupByQRCodeRequest(Context context, RequestToJoinGroupCommand command) {
        super(context, command, API, StringRestResponse.class);
    }
}
