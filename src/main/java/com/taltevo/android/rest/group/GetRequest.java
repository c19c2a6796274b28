/*
 * A request that posts a GetGroupCommand to /group/get and parses the answer as GetRestResponse,
 * which carries the group.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.rest.RestRequestBase;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetRestResponse;

public class GetRequest extends RestRequestBase {
    public static final String API = "/group/get";

    public GetRequest(Context context, GetGroupCommand command) {
        super(context, command, API, GetRestResponse.class);
    }
}
