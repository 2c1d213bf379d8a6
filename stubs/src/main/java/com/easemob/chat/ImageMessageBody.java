// Stand-in for the chat SDK's com.easemob.chat.ImageMessageBody (a picture), written from the app's
// calls.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {

	private boolean sendOriginalImage;

	public ImageMessageBody(File imageFile) {
		super(imageFile);
	}

	public void setSendOriginalImage(boolean sendOriginalImage) {
		// Only stored and never read here, whereas the SDK sends the picture uncompressed when
		// this is set.
		this.sendOriginalImage = sendOriginalImage;
	}
}
