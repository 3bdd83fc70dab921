// Stand-in for Umeng push's message (no real SDK): the fields the app reads.
package com.umeng.message.entity;

public class UMessage {
	public String custom, title, text, ticker, message_id, display_type;
	public int builder_id;
}
