/*
 * Sends a chat-SDK message on through YodooApi.sendMessage and keeps its msgId. Text messages go
 * out as INDIANA, AFFAIRS or TEXT, with optional affairs JSON. Location messages go out as
 * LOCATION with their coordinates. Any other type is dropped.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;

import org.json.JSONObject;

import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig.MessageType;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager.AffairsType;

public class ChatMessageForwarder {

	public static void forwardChatMessage(Context context, EMMessage message) {
		if (message == null) {
			return;
		}

		// The msgId attribute wins when it is set; otherwise the SDK's own message id is used.
		String msgId = message.getStringAttribute("msgId", message.getMsgId());

		YodooApi api = YodooApi.getInstance(context);

		if (message.getType() == EMMessage.Type.TXT) {
			TextMessageBody body = (TextMessageBody) message.getBody();
			String text = body.getMessage();

			int type = message.getIntAttribute("affairsType", 0);
			boolean isIndiana = message.getBooleanAttribute("indiana", false);
			boolean isAffairs = message.getBooleanAttribute("affairsMessage", false);
			MessageType messageType;
			// The indiana flag takes precedence, so a message with both flags goes out as INDIANA
			// but can still carry the affairs JSON built below.
			if (isIndiana) {
				messageType = MessageType.INDIANA;
			} else if (isAffairs) {
				messageType = MessageType.AFFAIRS;
			} else {
				messageType = MessageType.TEXT;
			}
			JSONObject json = null;
			try {
				AffairsType affairsType = WorkMessageManager.typeFromCode(type);
				// The JSON is built only when affairsMessage is true and the code maps to a known
				// AffairsType; otherwise json stays null. If reading the object attribute throws,
				// the text is still sent with json null.
				if (affairsType != null && isAffairs) {

					JSONObject object = message.getJSONObjectAttribute("object");

					json = new JSONObject();
					json.put("object", object);
					json.put("affairsType", affairsType.getCode());
					json.put("affairsMessage", true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			api.sendMessage(messageType, message.getTo(), text, msgId, json, null);
		} else if (message.getType() == EMMessage.Type.LOCATION) {
			LocationMessageBody body = (LocationMessageBody) message.getBody();
			String adress = body.getAddress();
			double lat = body.getLatitude();
			double lon = body.getLongitude();
			// The address becomes the text and the coordinates go in json as lon and lat; a put
			// failure is only printed.
			JSONObject json = new JSONObject();
			try {
				json.put("lon", lon);
				json.put("lat", lat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			api.sendMessage(MessageType.LOCATION, message.getTo(), adress, msgId, json, null);
		}

	}
}
