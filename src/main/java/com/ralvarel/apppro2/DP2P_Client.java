/*
 * Runs a peer-to-peer audio and video client session through DP2PContext calls and publishes the
 * results in static fields. start opens streaming and launches video, audio and event reader
 * threads that poll the context. Once the video and audio threads end, it records the final status
 * and tears the session down. Video frames go to videoFrameBuffer, audio frames to a bounded
 * audioFrameBuffer, and events update volume and temperature. All threads share the static context
 * and the volatile stop flag, and sendCGICommand works only after the video thread has marked the
 * session connected.
 */
package com.ralvarel.apppro2;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DP2P_Client {
	/**
	 * Set by stop() and cleared by start(); each reader loop checks it once per iteration, so a
	 * thread exits only after its current receive call returns.
	 */
	private static volatile Boolean bShouldStop = false;
	/**
	 * Becomes CONNECTING in start and CONNECTED on the first good video frame, then DISCONNECTED
	 * or STOPPING when start finishes.
	 */
	public static int currentStatus = DP2P_Client.P2PStatus.STATUS_UNKNOWN;
	public static int lastError = 0;
	public static int lastCGICommandError = 0;
	public static ArrayList<byte[]> videoFrameBuffer = new ArrayList<byte[]>();
	public static ArrayList<byte[]> audioFrameBuffer = new ArrayList<byte[]>();
	/**
	 * Static, so the most recently constructed client replaces it for every instance and for the
	 * static reader threads, which read it directly.
	 */
	private static DP2PContext m_DP2PInstance = null;
	public static double currentVolume = 0;
	public static int currentTemperature = 0;
	/**
	 * Cap on queued audio frames; when a seventh frame arrives, the oldest is dropped.
	 */
	public static final int MAX_AUDIOBUFFER_SIZE = 6;
	
	public class P2PStatus {
		public static final int STATUS_UNKNOWN = 0;
		public static final int STATUS_CONNECTING = 1;
		public static final int STATUS_CONNECTED = 2;
		public static final int STATUS_DISCONNECTED = 3;
		public static final int STATUS_FAIL_TO_CONNECTED = 4;
		public static final int STATUS_STOPPING = 5;
	}
	
	public DP2P_Client(DP2PContext theDP2PInstance){
		m_DP2PInstance = theDP2PInstance;
	}
	
	public void stop(){
		bShouldStop = true;
	}
	
	/**
	 * Blocks the calling thread until the video and audio threads finish; the event thread is
	 * started but not joined.
	 */
	public void start(String uid, String log_name, String password){
		bShouldStop = false;
		
		currentStatus = P2PStatus.STATUS_CONNECTING;
		
		// If streaming fails to start, no threads run and control falls straight through to the
		// status update and teardown.
		if(m_DP2PInstance.startStreaming() == true){
			Thread video = new Thread(new VideoThread(), "Video Thread");
			Thread audio = new Thread(new AudioThread(), "Audio Thread");
			Thread event = new Thread(new EventThread(), "Event Thread");
	
			video.start();
			audio.start();
			event.start();
			
			try {
				video.join();
			} catch (InterruptedException e) {
				System.out.println(e.getMessage());
				// An interrupt here returns at once and skips the status update and teardown
				// below.
				return;
			}
			try {
				audio.join();
			} catch (InterruptedException e) {
				System.out.println(e.getMessage());
				return;
			}
		}
		
		// A stop request reports STOPPING; an end caused by a read error or a remote close reports
		// DISCONNECTED.
		if(bShouldStop != true){
			currentStatus = P2PStatus.STATUS_DISCONNECTED;
		}
		else{
			currentStatus = P2PStatus.STATUS_STOPPING;
		}
		
		// Teardown runs in this order: stop the AV client, close the session, then deinitialize.
		m_DP2PInstance.avClientStop();
		System.out.printf("avClientStop OK\n");
		m_DP2PInstance.Session_Close();
		System.out.printf("IOTC_Session_Close OK\n");
		m_DP2PInstance.DeInitialize();
		System.out.printf("StreamClient exit...\n");
		
	}
	/**
	 * Combines four bytes into an unsigned 32-bit value, with b1 as the most significant byte.
	 * Masking with 0xFF stops negative bytes from sign-extending; for example, 0x00,0x00,0x01,0xFF
	 * gives 511.
	 */
	private static long fourBytesToLong(byte b1, byte b2, byte b3, byte b4){
        int temp0 = b1 & 0xFF; 
        int temp1 = b2 & 0xFF; 
        int temp2 = b3 & 0xFF;
		int temp3 = b4 & 0xFF;

        return ((long)temp0 << 24) + (temp1 << 16) + (temp2 << 8) + temp3;
	}

	/**
	 * Walks packed events, each a 12-byte header followed by payloadSize bytes: byte 0 is the
	 * type, bytes 4 to 7 a little-endian float and bytes 8 to 11 a little-endian payload length.
	 * Only events with no payload are read; type V sets currentVolume and type T sets
	 * currentTemperature, truncated to int. Parsing stops at a header that claims more payload
	 * than remains, and a negative or short count skips the loop.
	 */
	private static void parseEventBuffer(byte[] eventBuffer, int availableBufferSize){
		long payloadSize = 0;
		int eventHeaderLength = 12;
		
		if(availableBufferSize > eventBuffer.length) availableBufferSize = eventBuffer.length;
		
		while(availableBufferSize >= eventHeaderLength){
			char event_typeChar = (char)eventBuffer[0];
			// The bytes are passed from offset 11 down to 8 as high byte first, so the length is
			// read little-endian; bytes 8 to 11 of 0x06,0,0,0 give 6.
			payloadSize = fourBytesToLong(eventBuffer[11], eventBuffer[10], eventBuffer[9], eventBuffer[8]);
			if(payloadSize > availableBufferSize - eventHeaderLength){
				break;
			}
			if(payloadSize == 0){
				byte[] event_valueBytes = new byte[4];
				// Reversing bytes 4 to 7 lets the big-endian ByteBuffer.getFloat read the
				// little-endian float.
				event_valueBytes[0] = eventBuffer[7];
				event_valueBytes[1] = eventBuffer[6];
				event_valueBytes[2] = eventBuffer[5];
				event_valueBytes[3] = eventBuffer[4];
				ByteBuffer event_valueBuffer = ByteBuffer.wrap(event_valueBytes);
				if(event_typeChar == 'V') currentVolume = event_valueBuffer.getFloat();
				else if(event_typeChar == 'T') currentTemperature = (int)(event_valueBuffer.getFloat());
			}
			// For example, 30 available bytes with a 6-byte payload leave 30-12-6 = 12, so the
			// next event is copied from offset 18 to the front of a new array.
			int restBufferLength =(int)(availableBufferSize - eventHeaderLength - payloadSize);
			if(restBufferLength >= eventHeaderLength){
				byte[] newEventBuffer = new byte[restBufferLength];
				System.arraycopy(eventBuffer, (int)(eventHeaderLength + payloadSize), newEventBuffer, 0, restBufferLength);
				eventBuffer = newEventBuffer;
			}
			availableBufferSize = (int)(availableBufferSize - eventHeaderLength - payloadSize);
		}
	}
	
	public static class EventThread implements Runnable{
		
		static final int EVENT_BUF_SIZE     = 1024;
		static final int FRAME_INFO_SIZE    = 16;

		@Override
		public void run() {
			System.out.printf("[%s] Start\n", Thread.currentThread().getName());
		
			byte[] frameInfo = new byte[FRAME_INFO_SIZE];
			byte[] eventBuffer = new byte[EVENT_BUF_SIZE];
			// If avEventStart returns a negative index, the loop is skipped and control goes
			// straight to avEventStop.
			int eventIndex = m_DP2PInstance.avEventStart(15L);
			while (bShouldStop != true && eventIndex >= 0) {
				
				
				int[] frameNumber = new int[1];
				int ret = m_DP2PInstance.avRecvEventData(eventBuffer, EVENT_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, frameNumber);
				
				// A remote close, a remote timeout or an unusable session ends the thread and
				// stores the code in lastError; -20014 retries at once and -20012 retries after
				// 120 ms.
				if(ret == -20015){
					System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
					lastError = ret;
					break;
				}
				else if(ret == -20016) {
					System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
					lastError = ret;
					break;
				}
				else if(ret == -20010) {
					System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
					lastError = ret;
					break;
				}
				else if(ret == -20014) {
					continue;
				}
				else if(ret == -20012) {
					try {
						Thread.sleep(120);
					} catch (InterruptedException e) {
						System.out.println(e.getMessage());
						break;
					}
					continue;
				}
				else{
					// Any other value, including other negative codes, is treated as a byte count;
					// parseEventBuffer does nothing for counts below 12.
					parseEventBuffer(eventBuffer, ret);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
			m_DP2PInstance.avEventStop();
			System.out.printf("[%s] Exit\n", Thread.currentThread().getName());
		}
		
	}
	
	/**
	 * Copies each received audio frame into audioFrameBuffer and keeps at most
	 * MAX_AUDIOBUFFER_SIZE of the newest frames.
	 */
	public static class AudioThread implements Runnable {
		
		static final int AUDIO_BUF_SIZE     = 1024;
		static final int FRAME_INFO_SIZE    = 16;

		@Override
		public void run() {
			System.out.printf("[%s] Start\n", Thread.currentThread().getName());
		
			byte[] frameInfo = new byte[FRAME_INFO_SIZE];
			byte[] audioBuffer = new byte[AUDIO_BUF_SIZE];
			
			while (bShouldStop != true) {
				
				int ret = m_DP2PInstance.avCheckAudioBuf();
				// A negative count from the check ends the thread without setting lastError.
				if(ret < 0) {
					System.out.printf("[%s] avCheckAudioBuf() failed: %d\n", Thread.currentThread().getName(), ret);
					break; // check audio buffer fail
				}

				// wait until at least 3 audio frames are buffered
				if(ret < 3){
					try {
						Thread.sleep(120);
						continue;
					} catch (InterruptedException e) {
						System.out.println(e.getMessage());
						break;
					}
				}
				
				int[] frameNumber = new int[1];
				ret = m_DP2PInstance.avRecvAudioData(audioBuffer, AUDIO_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, frameNumber);
				
				if(ret == -20015){
					System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
					lastError = ret;
					break;
				}
				else if(ret == -20016){
					System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
					lastError = ret;
					break;
				}
				else if(ret == -20010) {
					System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
					lastError = ret;
					break;
				}
				else if(ret == -20014) {
					continue;
				}
				else if(ret < 0) {
					lastError = ret;
					break;
				}
				else {
					// audioBuffer is reused by the next receive, so each frame must be copied into
					// its own exact-size array.
					byte[] frameAudioBuffer = new byte[ret];
					
					System.arraycopy(audioBuffer, 0, frameAudioBuffer, 0, ret);
					
					synchronized (DP2P_Client.audioFrameBuffer) {
						DP2P_Client.audioFrameBuffer.add(frameAudioBuffer);
						// The trim runs under the same lock as the add, so the list never holds
						// more than six frames outside the lock; with six queued, a seventh evicts
						// index 0.
						if (DP2P_Client.audioFrameBuffer.size() > MAX_AUDIOBUFFER_SIZE) {
							DP2P_Client.audioFrameBuffer.remove(0);
						}
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			System.out.printf("[%s] Exit\n", Thread.currentThread().getName());
		}

	}
	
	
	public static class VideoThread implements Runnable {
		
		static final int VIDEO_BUF_SIZE     = 100000;
		static final int FRAME_INFO_SIZE    = 16;

		public static int byteToUnsignedInt(byte b)
		{
			return b & 0xFF;
		}
		
		@Override
		public void run() {
			System.out.printf("[%s] Start\n", Thread.currentThread().getName());
		
			int ret = 0;
			byte[] frameInfo = new byte[FRAME_INFO_SIZE];
			byte[] videoBuffer = new byte[VIDEO_BUF_SIZE];
			Boolean bNeedBypassworkaround = false;
			
			boolean need_wait_for_I_picture = true;
	        int pre_seq_num = 0;
			
			while (bShouldStop != true) {
				int[] frameNumber = new int[1];
				ret = m_DP2PInstance.avRecvFrameData(videoBuffer, VIDEO_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, frameNumber);
				// -20012 waits 30 ms before retrying; -20014 and -20013 log the frame number and
				// retry at once.
				if(ret == -20012) {
					try {
						Thread.sleep(30);
						continue;
					} catch (InterruptedException e) {
						System.out.println(e.getMessage());
						break;
					}
				}
				else if(ret == -20014) {
					System.out.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
					continue;
				}
				else if(ret == -20013){
					System.out.printf("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
					continue;
				}
				else if(ret == -20015){
					System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
					lastError = ret;
					break;
				}
				else if(ret == -20016){
					System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
					lastError = ret;
					break;
				}
				else if(ret == -20010) {
					System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
					lastError = ret;
					break;
				}
				else if(ret < 0) {
					lastError = ret;
					break;
				}
				else{
					if(currentStatus != P2PStatus.STATUS_CONNECTED){
						currentStatus = P2PStatus.STATUS_CONNECTED;
					}
					
				    int frame_type = byteToUnsignedInt(frameInfo[2]);

	                int seq_num = byteToUnsignedInt(frameInfo[5]);

	                if(frame_type == 1) // I_FRAME
	                {
	                    need_wait_for_I_picture = false;
	                    pre_seq_num = seq_num;
	                }

	                if(need_wait_for_I_picture) // drop frames until the next I_FRAME
	                    continue;

	                if(frame_type != 1 && seq_num != (pre_seq_num + 1) % 256) {
	                    // lose one frame, drop this group, wait for next I_FRAME
	                	need_wait_for_I_picture = true;
	                	continue;
	                }

					pre_seq_num = seq_num;
					
					if(bNeedBypassworkaround != true){
						// videoBuffer is reused on every receive, so each frame is copied into an
						// array of exactly ret bytes before it is queued.
						byte[] frameVideoBuffer = new byte[ret];
						System.arraycopy(videoBuffer, 0, frameVideoBuffer, 0, ret);						
						
						// Unlike the audio list, this list has no size cap applied here.
						synchronized (DP2P_Client.videoFrameBuffer){
							DP2P_Client.videoFrameBuffer.add(frameVideoBuffer);
						}
						bNeedBypassworkaround = false;
					}
					else{
						bNeedBypassworkaround = false;
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
			System.out.printf("[%s] Exit\n", Thread.currentThread().getName());
		}

	}
	
	/**
	 * Sends a command and waits for its reply in three steps: send, wait, then fetch the result
	 * string. Returns null if the session is not CONNECTED, storing -20012. Also returns null if
	 * either step returns nonzero, storing that code in both lastError and lastCGICommandError.
	 */
	public String sendCGICommand(String command){
		String ret = null;
		
		if(currentStatus != P2PStatus.STATUS_CONNECTED){
			ret = null;
			lastError = -20012;
			lastCGICommandError = -20012;
			return ret;
		}
		
		int responseID = m_DP2PInstance.sendCGICommand(command);
		
		if(responseID != 0){
			ret = null;
			lastError = responseID;
			lastCGICommandError = responseID;
			return ret;
		}
		
		responseID = m_DP2PInstance.waitCGICommandResult();
		
		if(responseID != 0){
			ret = null;
			lastError = responseID;
			lastCGICommandError = responseID;
			return ret;
		}
		
		ret = m_DP2PInstance.getLastCGICommandResult();
		
		return ret;
	}
}
