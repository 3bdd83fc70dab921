/*
 * Declares native G.726 audio decode and encode routines that fill dst from src.
 */
package com.torvebex.diankan.util;

public class G726DecodeJni {

	public native void g726_Decode(byte[] src, byte[] dst);
	
	public native void g726_Encode(byte[] src, byte[] dst);

}
