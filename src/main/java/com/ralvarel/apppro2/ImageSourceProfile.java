/*
 * Int codes for a source profile: -1 for unknown, then MPEG4 and H.264, each in QVGA and VGA.
 */
package com.ralvarel.apppro2;

public class ImageSourceProfile 
{
	public final static int SOURCE_PROFILE_MPEG4_UNKNOWN  	= -1;
	public final static int SOURCE_PROFILE_MPEG4_QVGA		= 0;
	public final static int SOURCE_PROFILE_MPEG4_VGA		= 1;
	public final static int SOURCE_PROFILE_H264_QVGA		= 2;
	public final static int SOURCE_PROFILE_H264_VGA			= 3;	
}
