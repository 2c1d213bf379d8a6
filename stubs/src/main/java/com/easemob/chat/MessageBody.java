// Stand-in for the chat SDK's com.easemob.chat.MessageBody (the content of an EMMessage), written
// from the app's calls.
package com.easemob.chat;

public abstract class MessageBody {
}
