/*
 * Builds the intent that opens a conversation, with its type and id as extras, and starts it with
 * the caller's flags.
 */
package com.taltevo.android.message.conversation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The conversation screen's entry point.
 */
public class ConversationActivity extends Activity {
    public static final String KEY_CONVERSATION_TYPE = "key_conversation_type";
    public static final String KEY_CONVERSATION_ID = "key_conversation_id";

    public static void actionConversation(Context context, int type, long id, int flags) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(KEY_CONVERSATION_TYPE, type);
        intent.putExtra(KEY_CONVERSATION_ID, id);
        // A context that isn't an activity, such as a service, needs FLAG_ACTIVITY_NEW_TASK among
        // these flags for startActivity to succeed.
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
