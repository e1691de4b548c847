package com.ralvarel.apppro2;

import android.app.Application;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

import java.nio.ByteBuffer;

/**
 * Holds one IOTC session with its AV channel, its event channel and an optional talk channel,
 * keeping the handles between calls.
 */
public class DP2PContext extends Application {

	private String m_lastCGICommandResult = null;

	private St_SInfo m_info = null;
	private IOTCAPIs m_iotc = null;
	private AVAPIs m_av = null;
	private String m_uid = null;
	private String m_username = null;
	private String m_password = null;

	private int m_connection_status = 0;
	private int m_session_status = 0;
	private int m_max_num_allowed = 0;
	private int m_sid = -1;
	private int m_avIndex = -1;
	private int m_eventIndex = -1;
	private String m_device_IP = null;
	private String m_remote_WAN_IP = null;
	private String m_NAT_mode = null;

	private int m_talkChannekID = -1;
	private int m_TalkSessionAVIndex = -1;

	private boolean	talkSessionStopping = false;

	public static final int AUDIO_DATABITS_16 = 1;
	public static final int AUDIO_CHANNEL_STERO = 1;
	public static final int AUDIO_SAMPLE_44K = 7;

	public static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x300;
	public static final int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x350;
	public static final int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x351;
	public static final int IOTYPE_USER_IPCAM_START = 0x1FF;

	public static final byte MEDIA_CODEC_AUDIO_ADPCM = (byte) 0x8B;
	public static final int MAX_SIZE_IOCTRL_BUF = 1024;
	public static final int EVENT_CHANNEL_ID = 20;

	public DP2PContext(){
		m_info = new St_SInfo();
		m_iotc = new IOTCAPIs();
		m_av   = new AVAPIs();
	}

	public DP2PContext(String UID)
	{
		m_uid = UID;
		m_info = new St_SInfo();
		m_iotc = new IOTCAPIs();
		m_av   = new AVAPIs();
	}

/**
 * Description: Initialize the IOTC module on the given UDP port.
 * @param UDPPort:     UDP port passed to IOTC_Initialize2
 * @param P2PHostNamePrimary: not used
 * @param P2PHostNameSecondary: not used
 * @param P2PHostNameThird: not used
 * @param P2PHostNameFourth: not used
 * @return boolean: true if IOTC is initialized or was already initialized
 */
public boolean Initialize(int UDPPort, String P2PHostNamePrimary, String P2PHostNameSecondary,String P2PHostNameThird,String P2PHostNameFourth){
	
		boolean bIOTC_Initialized = false;
	
		m_connection_status = IOTCAPIs.IOTC_Initialize2(UDPPort);
		
		// An IOTC module that is already initialized counts as success, so calling this more than
		// once is allowed.
		if (m_connection_status == IOTCAPIs.IOTC_ER_NoERROR || m_connection_status == IOTCAPIs.IOTC_ER_ALREADY_INITIALIZED){

			bIOTC_Initialized = true;

		} else {

			System.out.printf("Device connect exit...!!\n");
		}
		
		return bIOTC_Initialized;
}

//	check the max channel number of this sdk.try to adjust this value by increase/decrease the value passed to avInitialize().if the return value
//	of avInitialize() is smaller than this value, please change it according to.

public int avInitialize(int nMaxNumAllowed)
{
	m_max_num_allowed = nMaxNumAllowed;
	return AVAPIs.avInitialize(m_max_num_allowed);
}

/**
 * Description: Connect to the device identified by the stored UID
 * @return sid: Session handle and non-negative value when successful, others are error values.
 */
public int Connect(){

	m_sid = IOTCAPIs.IOTC_Connect_ByUID(m_uid);
	return m_sid;

}

/**
 * Description: Connect to the device identified by specified UID
 * @param UID: Unique identification for each iotcp device
 * @return sid: Session handle and non-negative value when successful, others are error values.
 */
public int Connect_ByUID(String UID) {
	
	m_uid = UID;
	m_sid = IOTCAPIs.IOTC_Connect_ByUID(m_uid);
	return m_sid;
	
}

/**
 * Description: check the session infomation and take the remote IP as device IP
 * for connection modes 0 and 2
 * @return the session status returned by IOTC_Session_Check
 */
public int Session_Check(){
	
	m_session_status = IOTCAPIs.IOTC_Session_Check(m_sid, m_info);

	m_remote_WAN_IP = new String(m_info.RemoteIP).trim();
	
	// Only for modes 0 and 2 is the remote IP taken as the device IP; in other modes m_device_IP
	// keeps its previous value.
	if (m_info.Mode == 0)	{
		
		m_device_IP = m_remote_WAN_IP;
		
	} else if (m_info.Mode == 2)	{
		
		m_device_IP = m_remote_WAN_IP;
		
	}

	return m_session_status;

}

/**
 * Description:  Start an AV client on channel 0 of the current session
 * @param viewAcc: Viewing account for AV Client to connect the iotcp device
 * @param viewPwd: Viewing password, for AV Client to connect the iotcp device
 * @param timeout_sec: Timeout for AV Client try to connects to the iotcp device
 * @return AV channel Index, or <0: connect to device failed
 */
public int avClientStart(String viewAcc, String viewPwd, long timeout_sec){

	// The service type returned by the device is received here and not used.
	long[] pSrvType = new long[1];
	int ChID = 0;
	m_username = viewAcc;
	m_password = viewPwd;

	m_avIndex = AVAPIs.avClientStart(m_sid, m_username, m_password, timeout_sec, pSrvType, ChID);

	return m_avIndex;
}

/**
 * Reuses the account and password stored by avClientStart, so that call must come first; the event
 * channel is EVENT_CHANNEL_ID (20).
 */
public int avEventStart(long timeout_sec){
    long[] pSrvType = new long[1];

    m_eventIndex = AVAPIs.avClientStart(m_sid, m_username, m_password, timeout_sec, pSrvType, EVENT_CHANNEL_ID);

    return m_eventIndex;
}

/**
 * Sends four IOCtrls in a fixed order and stops at the first failure; m_session_status keeps the
 * result of the last one sent.
 */
public boolean startStreaming() {

		boolean bResult = false;

		m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, 0xFF, new byte[2], 2);

		if (m_session_status < 0) {

			System.out.printf("start_ipcam_stream failed[%d]\n", m_session_status);

		} else {

			m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, IOTYPE_USER_IPCAM_START, new byte[8], 8);

			if (m_session_status < 0) {

				System.out.printf("start_ipcam_stream failed[%d]\n", m_session_status);

			} else {

				m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, IOTYPE_USER_IPCAM_AUDIOSTART, new byte[8], 8);

				if (m_session_status < 0) {

					System.out.printf("start_ipcam_stream failed[%d]\n", m_session_status);

				} else {
					// ask the device to report events on the event channel (little-endian channel id)
					byte[] byteV = ByteBuffer.allocate(4).putInt(EVENT_CHANNEL_ID).array();
					// ByteBuffer writes the int big-endian, so its bytes are reversed into
					// little-endian order: channel 20 becomes 14 00 00 00 in the first four bytes,
					// and the rest stay zero.
					byte[] paramV = new byte[8];
					paramV[0] = byteV[3];
					paramV[1] = byteV[2];
					paramV[2] = byteV[1];
					paramV[3] = byteV[0];
					m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, AVIOCTRL_MSGTYPE.IOTYPE_USER_IPCAM_EL_EVENT_START, paramV, 8);

					if (m_session_status < 0) {

						System.out.printf("start_ipcam_stream failed[%d]\n", m_session_status);

					} else {
						bResult = true;
					}
				}
			}
		}

		return bResult;
}

/**
 * Description: Stop the AV client
 */
public void avClientStop(){
	
	AVAPIs.avClientStop(m_avIndex);
	System.out.printf("avClientStop OK\n");
	
}

public void avEventStop(){

    AVAPIs.avClientStop(m_eventIndex);
    m_eventIndex = -1;
    System.out.printf("avEventStop OK\n");

}

/**
 * Description: Close the IOTC session
 */
public void Session_Close(){
	
	IOTCAPIs.IOTC_Session_Close(m_sid);
	System.out.printf("IOTC_Session_Close OK\n");
}

/**
 * Description: Stop services for IOTCAPIs
 */
public void DeInitialize() {
	
	IOTCAPIs.IOTC_DeInitialize();
	System.out.printf("StreamClient exit...\n");
	
}

/**
 * Description: Set UID for this application
 * 
 * @param UID: Unique identification for each iotcp device
 */
public void setUID(String UID) {
	
	m_uid = UID;
	
}


/**
 * Description: Get connection mode of specified UID
 * 
 * @return:   0: P2P Mode, others: Non-P2P Mode
 */
public int getConnectionMode() {
	
	return m_info.Mode;
	
}

/**
 * Description: Get IP address of specified UID device
 *  
 * @return: device IP
 */
public String getDeviceIP() {
	
	return m_device_IP;
	
}

/**
 * Description: Get connection status
 *  
 * @return:  getConnectionStatus: < 0, not connected; >= 0, connected
 */
public int getConnectionStatus() {
	
	return m_connection_status;
	
}

/**
 * Description: Get session status
 *  
 * @return: session status
 */
public int getSessionStatus() {
	
	return m_session_status;
	
}

/**
 * Big-endian, unlike the little-endian fields built elsewhere in this class: 54 becomes 00 00 00
 * 36.
 */
public static byte[] intToByteArray(int a) {
	
	byte[] ret = new byte[4];
	
	ret[3] = (byte) (a & 0xFF);
	ret[2] = (byte) ((a >> 8) & 0xFF);   
	ret[1] = (byte) ((a >> 16) & 0xFF);   
	ret[0] = (byte) ((a >> 24) & 0xFF);
	
	return ret;
	
}

/**
 * Description: Get the Device IP on the LAN via P2P channle 
 *  
 * @param: none
 * @return:  target_ip_address
 */
public String getDeviceIP_via_P2P() {
				
	String request_string = "/param.cgi?action=list&group=Interface1.Net.IPAddress";	//getDEV_InterFace1Param
	
	int millis = 2000; 													// receive timeout (ms)
	byte[] IOCtrlBuf = new byte[1024];
	int[] avChannelSelect = new int[1];

	// the request is sent again after a timeout or an unrelated response
	while (true) {

		byte[] byteCGICommandString = null; 								// 用來存儲指令字符串的字节數组
		// The extra byte holds the terminating 0. For this request, 53 characters give a
		// command_size of 54 and a 62-byte buffer: 4 zero bytes, then the size (little-endian, as
		// sendCGICommand writes it), then the text, then 0.
		int command_size = request_string.length() + 1;
		byteCGICommandString = new byte[command_size + 8];
		
		byteCGICommandString[0] = 0;

		byteCGICommandString[1] = 0;

		byteCGICommandString[2] = 0;

		byteCGICommandString[3] = 0;
		
		byte[] byteCommandSize = intToByteArray(command_size);
		
		int write_index = 4;

		for (int i = 0; i < 4; i++, ++write_index) {

			byteCGICommandString[write_index] = byteCommandSize[3 - i];

		}

		byte[] bytePayLoadData = request_string.getBytes();

		for (int i = 0; i < command_size - 1; i++, ++write_index) {

			byteCGICommandString[write_index] = bytePayLoadData[i];

		}
		
		byteCGICommandString[write_index] = 0;
		
		m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, AVIOCTRL_MSGTYPE.IOTYPE_USER_IPCAM_EL_API_REQ, byteCGICommandString, byteCGICommandString.length);

		if (m_session_status < 0) {

			System.out.printf("start_ipcam_stream failed[%d]\n", m_session_status);
			return null;

		}

		//START LISTEN P2P CHANNEL
		m_session_status = AVAPIs.avRecvIOCtrl(m_avIndex, avChannelSelect, IOCtrlBuf, IOCtrlBuf.length, millis);

		if (m_session_status >= 0) {

			// Responses of any other type are dropped and the request is sent again.
			if (avChannelSelect[0] != AVIOCTRL_MSGTYPE.IOTYPE_USER_IPCAM_EL_API_RESP) {

				continue;

			}

			String reportString = new String(IOCtrlBuf, 0, m_session_status).trim();

			if (reportString.startsWith("Interface1.Net.IPAddress=")) {

				// If the reply lacks the expected prefix, m_device_IP keeps its previous value.
				m_device_IP = reportString.replace("Interface1.Net.IPAddress=", "");

			}

			System.out.printf("m_target_ip_address = %s\n", m_device_IP);
			break;

		} else if (m_session_status == AVAPIs.AV_ER_TIMEOUT) {

			// A timeout sends the request again with no retry limit, so this call can block for as
			// long as the device keeps timing out.
			continue;

		} else {

			System.out.printf("avRecvIOCtrl error, code[%d]\n", m_session_status);
			m_device_IP = null;
			break;

		}
	}

	return m_device_IP;
	
}

/*Audio/video frame Data and service*/

/**
 * Description: Receive frame data (A/V) from the AV channel started by avClientStart
 *
 * @param  buf: The retrieved frame data
 * @param  bufMaxSize: Frame max size
 * @param  pFrmInfo: Frame information
 * @param  FrmInfoMaxSize: Frame information max size
 * @param  pFrmNo: Frame no
 * @return outBufSize: size of data
 */
public int avRecvFrameData(byte[] buf, int bufMaxSize, byte[] pFrmInfo, int FrmInfoMaxSize, int[] pFrmNo){
	
	return AVAPIs.avRecvFrameData(m_avIndex, buf, bufMaxSize, pFrmInfo, FrmInfoMaxSize, pFrmNo);
}

/**
 * Description: Receive audio data from the AV channel started by avClientStart
 *
 * @param buf: The retrieved audio data
 * @param bufMaxSize: Audio data max size
 * @param pFrmInfo: Audio information
 * @param FrmInfoMaxSize: Audio information max size
 * @param pFrmNo: Audio frame no
 * @return size of the received audio data, negative on error
 */
public int avRecvAudioData(byte[] buf, int bufMaxSize, byte[] pFrmInfo, int FrmInfoMaxSize, int[] pFrmNo){

	return AVAPIs.avRecvAudioData(m_avIndex, buf, bufMaxSize, pFrmInfo, FrmInfoMaxSize, pFrmNo);
	
}

public int avRecvEventData(byte[] buf, int bufMaxSize, byte[] pFrmInfo, int FrmInfoMaxSize, int[] pFrmNo){

	return AVAPIs.avRecvFrameData(m_eventIndex, buf, bufMaxSize, pFrmInfo, FrmInfoMaxSize, pFrmNo);

}

/**
 * Description: Check the audio buffer of the identified AV channel
 *
 * @return number of audio frames in the buffer
 */
public int avCheckAudioBuf(){

	return AVAPIs.avCheckAudioBuf(m_avIndex);
	
}

public int avCheckEventBuf(){

	return AVAPIs.avCheckAudioBuf(m_eventIndex);

}

public int sendCGICommand(String commandString)
{

    m_lastCGICommandResult = null;

    // Layout: 4 zero bytes, the command length as little-endian bytes 4 to 7, then the command
    // from offset 8; the rest of the 512 bytes stay zero. The command must fit in 504 bytes.
    byte[] ctrlBuf = new byte[512];
    ctrlBuf[0] = 0;

    // The length counts characters, and the copy below uses that count as the number of bytes, so
    // commands need one byte per character.
    int commandStringLength = commandString.length();
    byte[] commandLengthBuffer = ByteBuffer.allocate(4).putInt(commandStringLength).array();

    ctrlBuf[4] = commandLengthBuffer[3];
    ctrlBuf[5] = commandLengthBuffer[2];
    ctrlBuf[6] = commandLengthBuffer[1];
    ctrlBuf[7] = commandLengthBuffer[0];

    byte[] bytesOfCommandString = commandString.getBytes();
    System.arraycopy(bytesOfCommandString, 0, ctrlBuf, 8, commandStringLength);

    int ret = AVAPIs.avSendIOCtrl(m_avIndex, AVIOCTRL_MSGTYPE.IOTYPE_USER_IPCAM_EL_API_REQ, ctrlBuf, ctrlBuf.length);

    if (ret < 0)
    {
        System.out.printf("Send CGI Command failed[%d]\n", ret);
    }

    return ret;
}

/**
 * Returns 0 once the full result is gathered (read it with getLastCGICommandResult), or a negative
 * receive error. Nothing is read when m_session_status is negative on entry.
 */
public int waitCGICommandResult()
{

    int result = 0;

    int[] avChannelSelect = new int[1];
    byte[] IOCtrlBuf = new byte[1024];
    int millis = 30000;

    boolean bShouldFinished = false;
    String resultString = "";

    while(!bShouldFinished && m_session_status >= 0) {

        int ret = AVAPIs.avRecvIOCtrl(m_avIndex, avChannelSelect, IOCtrlBuf, IOCtrlBuf.length, millis);

        // A zero-length response is skipped and waiting goes on.
        if (ret == 0) continue;

        else if (ret > 0) {
                if (avChannelSelect[0] == AVIOCTRL_MSGTYPE.IOTYPE_USER_IPCAM_EL_API_RESP) {
                // <S -> C> CGI COMMAND RESULT

                String reportString = new String(IOCtrlBuf, 0, ret).trim();
                // Each packet is trimmed before being appended, so whitespace at packet edges is
                // lost from the joined result.
                resultString += reportString;

                if (IOCtrlBuf[ret - 1] == '\0') {
                // For CGI return results in multiple packets, the last one will have '\0' character in last position.
                //  We can decide that the last one is reached when we detect '\0' as end of buffer.
                    bShouldFinished = true;

                    m_lastCGICommandResult = resultString;

                    Log.i("DP2PContext","DP2P_Client: sendCGICommand via P2P: Got End 0x00 at " + String.valueOf(ret));
                    Log.i("DP2PContext","DP2P_Client: sendCGICommand via P2P: Result: " + resultString);

                }

            } else {
                Log.i("DP2PContext","DP2P_Client: sendCGICommand via P2P: Got Unknown Respond Type: " + String.valueOf(avChannelSelect[0]));
            }

        } else {
            Log.i("DP2PContext","DP2P_Client: sendCGICommand via P2P: avRecvIOCtrl error, code[" + String.valueOf(ret) + "].");
            result = ret;
            break;
        }

    }

    return result;

}

    public String getLastCGICommandResult() {
        return m_lastCGICommandResult;
    }

    public class FRAMEINFO_t {

        public short	codec_id;

        public byte	flags;

        public byte	cam_index;

        public byte	onlineNum;

        public byte[]	reserve1 = new byte[3];

        public int	reserve2;

        public int timestamp;

    }

    public int avTalkStart(long timeout_sec)
    {
        // A free channel on the session is chosen for audio sent to the device; the device is told
        // this channel before the AV server is started on it.
        int m_ChannToSpeeker = IOTCAPIs.IOTC_Session_Get_Free_Channel(m_sid);
        byte[] byteV = ByteBuffer.allocate(4).putInt(m_ChannToSpeeker).array();

        byte[] paramV8 = new byte[8];
        paramV8[0] = byteV[3];
        paramV8[1] = byteV[2];
        paramV8[2] = byteV[1];
        paramV8[3] = byteV[0];

        m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, IOTYPE_USER_IPCAM_SPEAKERSTART, paramV8, paramV8.length);

        if (m_session_status < 0) {

            Log.e("DP2PContext", "IOTYPE_USER_IPCAM_SPEAKERSTART failed[" + String.valueOf(m_session_status) + "]\n");
            return -1;

        } else {

            // No account or password is passed, and a service type of 0.
            m_TalkSessionAVIndex = AVAPIs.avServStart(m_sid, null, null, timeout_sec, 0L, m_ChannToSpeeker);

            if (m_TalkSessionAVIndex < 0) {

                Log.e("DP2PContext", "avServStart failed[" + String.valueOf(m_TalkSessionAVIndex) + "]\n");
                return -1;

            } else {

                m_talkChannekID = m_ChannToSpeeker;
                return m_talkChannekID;

            }
        }
    }

    public boolean sendAudioToTalkSession(byte[] adpcmData)
    {
        // Audio is refused while a stop is in progress or when no talk server is running.
        if (talkSessionStopping || m_TalkSessionAVIndex == -1) {
            return false;
        }

        FRAMEINFO_t m_frameInfo = new FRAMEINFO_t();

        m_frameInfo.codec_id = MEDIA_CODEC_AUDIO_ADPCM;
        // (7 << 2) | (1 << 1) | 1 = 31.
        m_frameInfo.flags = (AUDIO_SAMPLE_44K << 2) | (AUDIO_DATABITS_16 << 1) | AUDIO_CHANNEL_STERO;
        m_frameInfo.timestamp = (int)System.nanoTime();
        m_frameInfo.reserve2 = 0x40;

        // Bytes 0 to 1 hold the codec id, byte 2 the flags, bytes 8 to 11 the data length
        // (little-endian) and bytes 12 to 15 the timestamp (little-endian); the remaining bytes
        // are zero.
        byte[] frameInfoBuffer = new byte[16];
        // The codec constant widens to a negative short, so only its low byte, 0x8B, is stored.
        frameInfoBuffer[0] = (byte)(m_frameInfo.codec_id & 0xFF);
        frameInfoBuffer[2] = m_frameInfo.flags;

        byte[] byteV = ByteBuffer.allocate(4).putInt(adpcmData.length).array();

        frameInfoBuffer[8] = byteV[3];
        frameInfoBuffer[9] = byteV[2];
        frameInfoBuffer[10] = byteV[1];
        frameInfoBuffer[11] = byteV[0];

        byteV = ByteBuffer.allocate(4).putInt((int) System.nanoTime()).array();
        frameInfoBuffer[12] = byteV[3];
        frameInfoBuffer[13] = byteV[2];
        frameInfoBuffer[14] = byteV[1];
        frameInfoBuffer[15] = byteV[0];

        int ret = AVAPIs.avSendAudioData(m_TalkSessionAVIndex, adpcmData, adpcmData.length, frameInfoBuffer, frameInfoBuffer.length);
        if (ret < 0) {

            Log.e("DP2PClientContext", "avSendAudioData fail,error code:[" + String.valueOf(ret) + "]");
            return false;

        } else {

            return true;

        }
    }

    public boolean avTalkStop()
    {
        if (talkSessionStopping)
        {
            return false;
        }
        // The flag blocks sending and repeated stops. It is cleared only when SPEAKERSTOP
        // succeeds, so after a failed stop, sends and further stops return false.
        talkSessionStopping = true;
        AVAPIs.avServStop(m_TalkSessionAVIndex);
        m_TalkSessionAVIndex = -1;

        byte[] byteV = ByteBuffer.allocate(4).putInt(m_talkChannekID).array();
        byte[] paramV8 = new byte[8];
        paramV8[0] = byteV[3];
        paramV8[1] = byteV[2];
        paramV8[2] = byteV[1];
        paramV8[3] = byteV[0];

        m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, IOTYPE_USER_IPCAM_SPEAKERSTOP, paramV8, paramV8.length);

        if (m_session_status < 0) {

            System.out.printf("IOTYPE_USER_IPCAM_SPEAKERSTOP failed[%d]\n", m_session_status);
            return false;

        } else {

            m_talkChannekID = -1;
            talkSessionStopping = false;
            return true;

        }
    }
}
