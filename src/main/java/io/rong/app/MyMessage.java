/*
 * Holds one string as a Rong message content, registered under the tag app:CtMsg with the counted
 * flag. writeToParcel writes that string and CREATOR reads it back into a new instance.
 */
package io.rong.app;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 应用自己的消息：内容为餐厅列表的json（[{img,title,id}]），在会话中画成餐厅卡片
 */
@MessageTag(value = "app:CtMsg", flag = MessageTag.ISCOUNTED)
public class MyMessage extends MessageContent {

	private String content;

	public MyMessage() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This is the only field written, so createFromParcel must read exactly one string, in the
		// same order.
		dest.writeString(content);
	}

	public static final Parcelable.Creator<MyMessage> CREATOR = new Parcelable.Creator<MyMessage>() {
		@Override
		public MyMessage createFromParcel(Parcel source) {
			MyMessage m = new MyMessage();
			m.setContent(source.readString());
			return m;
		}

		@Override
		public MyMessage[] newArray(int size) {
			return new MyMessage[size];
		}
	};
}
