/*
 * Implements the HTTP and HTTPS transport for a SyncML sync session over raw sockets, with all
 * network work done on one worker thread. Callers set up state with xtpTpInit, then post open,
 * send and close requests that the worker's Handler runs in arrival order. Each send writes a
 * hand-built POST plus the queued body, and the worker then immediately reads and parses the
 * response into a receive buffer, which callers collect with xtpTplReceiveData. Results go back to
 * the agent as XDSMsg messages, and they are dropped whenever the agent reports it is stopping or
 * has left sync mode.
 */
package com.fenneren.ds.tp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.adapter.XDSDevInfoAdapter;
import com.fenneren.ds.adapter.XDSPhoneStatus;
import com.fenneren.ds.agent.XDSAgent;
import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.agent.XDSUser;
import com.fenneren.ds.core.XDSByteBuffer;
import com.fenneren.ds.core.XDSMsg;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBNetworkProfileInfo;
import com.fenneren.ds.db.XDBProfileInfo;
import com.fenneren.ds.db.XDSNetworkProfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.SecureRandom;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class XTPAdapter implements Runnable {
	
	/**
	 * Plain TCP socket: the whole connection for plain HTTP, or the link to the proxy that carries
	 * the CONNECT tunnel under sslSocket.
	 */
	private Socket				m_socket;
	private SSLSocket 			sslSocket; 

	/**
	 * Buffered streams for the current connection; every read and write goes through these, and
	 * xtpTpCloseInternal nulls them.
	 */
	private InputStream			input = null;
	private OutputStream		output = null;
	private SSLContext			sslContext;	
	
	/**
	 * Full server URL, used as the request target when the network profile says a proxy is in use.
	 */
	private String 				m_csHttpURL; 
	/**
	 * Path part of the URL, starting with "/", used as the request target when no proxy is in use.
	 */
	private String 				m_csHttpPath;
	private String 				m_csHost;

	private int 				m_nPort;
	/**
	 * Set from the server URL: 1 takes the TLS path in xtpTpConnect and defaults the port to 443,
	 * and 2 defaults it to 80.
	 */
	private int 				m_tpType;
	private String				m_szUserAgent;

	/**
	 * Session cookie shared by all instances; it is captured and sent only while the active
	 * profile index is 0.
	 */
	public static String 		m_szCookie = null;
	/**
	 * Set when the last response carried "Connection: close", so the next send opens a new
	 * connection before writing.
	 */
	private	boolean				m_bConnectionTypeClose;
	/**
	 * Body length parsed from the latest response's Content-Length header; parseHeader resets it
	 * to 0 for each response.
	 */
	private int					m_nRecvBodyLength;
	private String				m_szConnection;
	
	/**
	 * Holds every body sent and received since xtpTpInit; it is written out to a file when the
	 * connection closes.
	 */
	private ByteArrayOutputStream 	m_bufDebug;
	/**
	 * Used in milliseconds as both the connect timeout and the read timeout (90000 ms is 90 s).
	 */
	private final int 	XTP_HTTP_TIMEOUT_MSEC		= 90000;
	/**
	 * Message codes for the worker Handler; they are used only inside this class.
	 */
	private final int   MSG_TP_OPEN       = 1;  
	private final int   MSG_TP_SEND       = 2;  
	private final int   MSG_TP_CLOSE      = 4;    

	private XDSNetworkProfile           m_NetprofileInfo;
	private XDBProfileInfo           	m_profileInfo;
	private	Context						m_context;
	
	private Thread m_thread                = null;
	/**
	 * Created on the worker thread in run; xtpHttpSendMessage waits until that thread has built it.
	 */
	private volatile Handler m_HttpTaskHandler;

	/**
	 * Outgoing body, filled on the caller's thread by xtpTplSendData and read on the worker by
	 * xtpTplSendDataInternal.
	 */
	private XDSByteBuffer m_HttpSendBuf;
	/**
	 * Assembled response body, filled by xtpTplReceiveDataInternal and copied out by
	 * xtpTplReceiveData.
	 */
	private XDSByteBuffer m_HttpRecvBuf;
	/**
	 * Read-ahead buffer for header parsing; readLine refills it from the socket, so it can also
	 * hold the first body bytes.
	 */
	private XDSByteBuffer m_HttpBuf;
	
	private ContentResolver _cResolver;
	private SSLSocketFactory m_socketFactory = null;
	private WifiManager.WifiLock wifiLock 			= null;
	private PowerManager.WakeLock 	wakeLock 		= null;

	/**
	 * Builds the User-Agent from the device maker and model, then starts the worker thread that
	 * runs the Looper.
	 */
	public XTPAdapter(Context context) {
		m_HttpSendBuf = new XDSByteBuffer(5*1024);
		m_HttpRecvBuf = new XDSByteBuffer(5*1024);
		m_HttpBuf 	  = new XDSByteBuffer(5*1024); 
		m_szUserAgent = XDSDevInfoAdapter.xdsDevAdpGetManufacturer() + " " + XDSDevInfoAdapter.xdsDevAdpGetModelName() + " "+ "SyncML_DS Client";
		m_context 	  = context;
		_cResolver    = context.getContentResolver();
		m_thread      = new Thread(this);
		m_thread.start();		
	} 


	/**
	 * Wraps a code and an optional parameter in an XDSMsgItem and queues it on the worker's
	 * Handler; pParam is wrapped only when it is not null.
	 */
	private void xtpHttpSendMessage(int type, Object pParam) {
		XDSMsg.XDSMsgParam param = null;
	
		if(pParam != null) {
			param = new XDSMsg.XDSMsgParam();
			param.param = pParam;
		}
		
		XDSMsg.XDSMsgItem item;
		
		item = new XDSMsg.XDSMsgItem();
		if(item != null) { 
			item.type = type;
			
			item.param = param;

			// Handler messages are handled one at a time, so open, send and close always run in
			// the order they were posted. The worker thread creates the Handler; wait for it.
			synchronized (this) {
				while (m_HttpTaskHandler == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
					}
				}
			}
			Message msg=m_HttpTaskHandler.obtainMessage();
			msg.obj=item;
			m_HttpTaskHandler.sendMessage(msg);	
		} else {
			XDSDebug.XDS_DEBUG("Can't send message");
		}
	}

	/**
	 * Runs on the worker thread. It does the blocking socket work for one request, then reports
	 * the outcome through XDSMsg.
	 */
	private void xtpHttpTaskHandler(Message msg) {
		
		if(msg.obj != null) {
			boolean stopping;
			
			stopping = XDSAgent.xdsGetIsStopping();
			boolean bSync	= XDSAgent.xdsInSyncMode();

			// Requests that arrive while the agent is stopping or out of sync mode are discarded
			// without touching the socket.
			if(stopping || !bSync) {
				XDSDebug.XDS_DEBUG("Stopping...");
			} else {
				XDSMsg.XDSMsgItem item;
				
				item = (XDSMsg.XDSMsgItem)msg.obj;
				
				XDSDebug.XDS_DEBUG("Message Type : " +item.type);
				switch(item.type) {
					
					case MSG_TP_OPEN: {
						
						// Starts as failure, so an exception thrown by the open leaves tp at -2
						// and the failure message is sent.
						int tp = -2;
						
						try {
							tp = xtpTpOpenInternal();

						} catch (Exception e) {
							XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
						}
						
						// The open can block for up to the connect timeout, so the agent state is
						// read again and a stale result is not reported.
						stopping = XDSAgent.xdsGetIsStopping();
						bSync	= XDSAgent.xdsInSyncMode();

						if(!stopping && bSync) {
							XDSDebug.XDS_DEBUG("MSG_TP_OPEN");	
							if(tp == 0) {
								// A return of 0 posts the two success messages; any other value
								// posts the failure message with parameter 1.
								XDSMsg.xdsSendMessage(13, null, null);	
								XDSMsg.xdsSendMessage(5, null, null);
							} else {
								XDSDebug.XDS_DEBUG("connect fail");
								XDSMsg.xdsSendMessage(4, 1, null);
							}
						}
					}
					break;
					case MSG_TP_SEND: {
						// Starts as a send failure, so an exception thrown during the send is
						// reported as a send abort.
						int rt = -3;
						XDSDebug.xdsTimeCheckSetBegin(5);
						
						try {
							rt = xtpTplSendDataInternal();

						} catch (Exception e) {
							XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
						}
						
						stopping = XDSAgent.xdsGetIsStopping();
						bSync	= XDSAgent.xdsInSyncMode();
						
						if(!stopping && bSync) {
							XDSDebug.XDS_DEBUG("MSG_TP_SEND");
							if(rt == 0) {
								// Each successful send is followed at once by reading the response
								// on the same thread; a failed read posts an abort built with code
								// 2.
								rt = xtpTplReceiveDataInternal();

								stopping = XDSAgent.xdsGetIsStopping();
								bSync	= XDSAgent.xdsInSyncMode();
								
								if(!stopping && bSync) {
									if(rt == 0) {
										XDSMsg.xdsSendMessage(15, null, null);						
										XDSMsg.xdsSendMessage(6, null, null);										
									} else {
										XDSDebug.XDS_DEBUG("receive fail");
										XDSMsg.xdsSendMessage(7, XDSMsg.xdsCreateAbortMessage(2, 0), null);
									}
								}	
							}else {
								XDSDebug.XDS_DEBUG("send fail");
								XDSMsg.xdsSendMessage(7, XDSMsg.xdsCreateAbortMessage(3, 0), null);
							}
						}
						XDSDebug.xdsTimeCheckPlusDiff(5);
					}
					break;
					// Closes at once, then posts the close notification only while the session is
					// still active.
					case MSG_TP_CLOSE: { 
						xtpTpCloseInternal();

						stopping = XDSAgent.xdsGetIsStopping();
						bSync	= XDSAgent.xdsInSyncMode();

						if(!stopping && bSync) {
							XDSDebug.XDS_DEBUG("MSG_TP_CLOSE");
							XDSMsg.xdsSendMessage(14, null, null);	
						}
					}
					break;
					default:
					break;
				}
			}
		}
		
	}
	/**
	 * Body of the worker thread: it gives the thread a Looper, creates the Handler bound to it,
	 * and blocks in Looper.loop.
	 */
	public void run() {
		Looper.prepare();  
        
        m_HttpTaskHandler= new Handler() {  
     
            @Override  
            public void handleMessage(Message msg) {  
            	xtpHttpTaskHandler(msg);
            }
        };
        synchronized (this) {
        	notifyAll();
        }
        

		Looper.loop();

	}
	


	/*
	 * This function initializes the SSL context and socket factory
	 */
	private boolean xtpSslInit() {
		// Creates a fresh TLS context; xtpTpCloseInternal nulls the factory, so this runs again
		// before every TLS connect.
		XDSDebug.XDS_DEBUG("xtpSslInit()");
		boolean SslReturn = true;

		try {
			sslContext = SSLContext.getInstance("TLS");
			// Null key and trust managers make the platform defaults apply, so the server chain is
			// checked against the system trust store.
			sslContext.init(null, null, new SecureRandom());
			sslContext.getServerSessionContext().setSessionTimeout(XTP_HTTP_TIMEOUT_MSEC); // max time for ssl session
		
			m_socketFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
			XDSDebug.XDS_DEBUG_EXCEPTION("xtpSslInit" + e.toString());
			SslReturn = false;
		}
		return SslReturn;
	}

	/*
	 * This function initializes getting URL,NetProfile information ,set in XTPAdapter
	 */
	public void xtpTpInit() {
		// Must run before xtpTpOpen: it loads the network and server profiles that xtpTpConnect
		// and the send path read.
		XDSDebug.XDS_DEBUG("");

		if(m_bufDebug == null){
			 m_bufDebug = new ByteArrayOutputStream();
		}
		
		// Clears the debug capture, so the file written on close holds only this session's
		// traffic.
		m_bufDebug.reset();
		
    	// The preferred APN is stored in XDB first, so the xdbGetNetworkProfile call below reads
    	// the values just found.
    	xtpGetNetworkInfo();    //get DsNetProfileInfo from AOSP

		m_bConnectionTypeClose	= false;

		m_profileInfo = XDB.xdbGetCurrentProfileInfo();
		m_NetprofileInfo= XDB.xdbGetNetworkProfile();

		if(m_profileInfo != null) {
			// Splits the server URL into host, port and path; m_profileInfo has to be set first
			// because that method reads its ServerUrl.
			xtpTplSetHttpObj(m_profileInfo.ServerUrl, null, null, 0, false);
			m_tpType = XDSUser.xdsGetProtocolType(m_profileInfo.ServerUrl);
		} else {
			XDSDebug.XDS_DEBUG("m_profileInfo is null");
		}
	}
	/*
	 * This function sends XTP_OPEN Msg to m_HttpTaskHandler
	 */	
	public void xtpTpOpen() {
		XDSDebug.XDS_DEBUG("");
		// Only queues the open; the result comes back later as an XDSMsg message.
		xtpHttpSendMessage(MSG_TP_OPEN , null);
	}
	
	/*
	 * @pData   pointer to data to send
	 * @dataSize data size to send
	 * This function sends MSG_TP_SEND Msg to m_HttpTaskHandler
	 */
	
	public int xtpTplSendData(byte [] pData, int dataSize) {
		int rt = -3;

		// Bodies of 5 bytes or fewer, or a missing worker thread, are rejected with -3 and nothing
		// is queued.
		if(m_thread == null || dataSize <= 5) {
			rt = -3;
		} else {
			// The body is copied here and sent later on the worker, so the caller must wait for
			// the send result before queueing the next one.
			m_HttpSendBuf.clear();
			
			m_HttpSendBuf.add(pData, 0,dataSize);
			
			xtpHttpSendMessage(MSG_TP_SEND , null);		
			
			rt = 0;
		}
		
		return rt;
	}
	
	/*
	 * This funciton gets receive buffer and gets data to pData from m_HttpRecvBuf
	 * @pData pointer to receive buffer  
	 */

	public int xtpTplReceiveData(XDSByteBuffer pData) {
		int rt;

		if(m_thread == null) {
			rt = -3;
		} else {		
			// Returns -4 when no body has been received yet; otherwise it replaces pData's
			// contents with a copy of the last response body.
			if(m_HttpRecvBuf != null && m_HttpRecvBuf.length() > 0) {
				pData.clear();				
				pData.add(m_HttpRecvBuf);
				rt = 0;
			} else {
				rt = -4;
			}
		}
		return rt;
	}
	
	/*
	 * This funciton calls xtpTpCloseInternal
	 */
	public void xtpTpClose() {
		// Runs on the caller's thread, not through the Handler, so it closes at once even while
		// the worker is busy with other requests.
		XDSDebug.XDS_DEBUG("xtpTpClose()");

        XTPConnectTimer.endTimer();   
		
			xtpTpCloseInternal();
			if(m_thread == null) {
			}		
	}
	
	/*
	 * This funciton initializes and tries connecting server
	 */
	private int xtpTpOpenInternal() {
		// The wake lock is taken on every open, and the Wi-Fi lock only when Wi-Fi is connected;
		// xtpTpCloseInternal releases both.
		XDSDebug.XDS_DEBUG("[xtpTpOpenInternal]");

		// Hold a partial wake lock while the connection is in use
		xtpSetWakeLock();

		if(XDSPhoneStatus.xdsIsWiFiConnect(m_context))
			xtpSetWifiLock();

		return xtpTpConnect();
	}
	
	/* This function initializes and tries connecting server
	 * 1. check network type WiFi or Mobile
	 * 2. Make empty sslSocket object
	 * 3. set Tunneling in HTTPS data and connect
	 * 4. connect to ssl socket
	 * 5. Set HTTP data and try connecting
	 */	
	private int xtpTpConnect() {
		// Returns 0 on success and -2 on any failure. Every failure path closes what was opened
		// and ends the connect timer started below.
		XDSDebug.XDS_DEBUG("xtpTpConnect()");

		int  rtn 				= 0;
		String NetProfileProxyPort = null;
		InetSocketAddress tunnelAddr = null;
		String NetProfileProxyAddr = null;
		Proxy conProxy = null;        

        // Every return below is preceded by XTPConnectTimer.endTimer, so it matches this timer.
        new XTPConnectTimer(true);
		try {
			if (this.m_tpType == 1) {
				
				// close a connection that is still open
				if (sslSocket != null && sslSocket.isConnected()) {
					// An earlier connection that is still open is closed first, so its streams and
					// locks are released before the fields are reused.
					XDSDebug.XDS_DEBUG("sslSocket != null && sslSocket.isConnected()");
					xtpTpCloseInternal();
					// The close released the wake and Wi-Fi locks; the new connection takes them again.
					xtpSetWakeLock();
					if(XDSPhoneStatus.xdsIsWiFiConnect(m_context))
						xtpSetWifiLock();
				}

				// set up ssl socket
				if ( !xtpSslInit() )	{
					// The TLS context is made before any socket, because both branches below need
					// m_socketFactory.
					xtpTpCloseInternal();
						XTPConnectTimer.endTimer();							
					return -2;
				}

				// The APN proxy is used only on mobile data with ProxyUse set; on Wi-Fi the server
				// is always reached directly.
				if( !XDSPhoneStatus.xdsIsWiFiConnect(m_context) && m_NetprofileInfo.DsNetProfileInfo[0].ProxyUse) {
					
					m_socket = new Socket();

					int Port;

					NetProfileProxyAddr = m_NetprofileInfo.DsNetProfileInfo[0].ProxyAddress;				
					NetProfileProxyPort = m_NetprofileInfo.DsNetProfileInfo[0].ProxyPort;
					// An empty proxy port becomes 0; xtpGetNetworkInfo normally fills it with "80"
					// when the APN gives none.
					Port = (!TextUtils.isEmpty(NetProfileProxyPort)) ? Integer.valueOf(NetProfileProxyPort):0;								
					tunnelAddr = new InetSocketAddress(NetProfileProxyAddr, Port);
					// connect
					try {
						// check m_socket is available
						if(m_socket == null) {
							XTPConnectTimer.endTimer();							
							return -2;						
						}

						// Only the TCP link to the proxy is opened here; the server is reached
						// through the CONNECT request sent next.
						m_socket.connect(tunnelAddr, XTP_HTTP_TIMEOUT_MSEC);
						
						// The tunnel has to be confirmed before TLS begins, since the TLS
						// handshake must go through the proxy to the real server.
						int tunnel_rt = xtpTpTunnelHandshake(m_socket);
						if(tunnel_rt != 0) {
							xtpTpCloseInternal();
							XTPConnectTimer.endTimer();
							return -2;
						}

						// Connect with the established tunnel
						// All other data transfer are wrapped by SSLSocket
						sslSocket = (SSLSocket)m_socketFactory.createSocket(m_socket, m_csHost, m_nPort, true);
						// Layers TLS over the tunnel socket, with autoClose true so closing
						// sslSocket closes m_socket too; the host and port identify the server for
						// the session.
						sslSocket.setUseClientMode(true);
						
						sslSocket.setSoTimeout(XTP_HTTP_TIMEOUT_MSEC);
						sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {					
							public void handshakeCompleted(HandshakeCompletedEvent event) {
								XDSDebug.XDS_DEBUG(">>>>>>> Handshake finished! <<<<<<<<");					
							}
						});

						sslSocket.startHandshake();
						// A TLS handshake does not check the host name, so the default verifier
						// compares m_csHost with the peer certificate and a mismatch fails the
						// connect.
						if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(m_csHost, sslSocket.getSession())) {
							throw new SSLPeerUnverifiedException("Host name mismatch");
						}
					} 		
					catch (Exception e) {
						XTPConnectTimer.endTimer();				        				
						xtpTpCloseInternal();
						XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
						return -2;							
					} 
				}				
				else {	// wifi network or no proxy
					
					// Direct TLS connection to the parsed host and port, with the same read
					// timeout and host name check as the tunnel path.
					sslSocket = (SSLSocket) m_socketFactory.createSocket(m_csHost, m_nPort);				
					sslSocket.setUseClientMode(true);
					sslSocket.setSoTimeout(XTP_HTTP_TIMEOUT_MSEC);							
					XDSDebug.XDS_DEBUG_PRIVATE("m_csHost : "+m_csHost);			
					XDSDebug.XDS_DEBUG_PRIVATE("m_nPort : "+m_nPort);

					sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
						
						public void handshakeCompleted(HandshakeCompletedEvent event) {
							XDSDebug.XDS_DEBUG("Handshake finished!");										
						}					
					});				
					
					sslSocket.startHandshake();	
					if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(m_csHost, sslSocket.getSession())) {
						throw new SSLPeerUnverifiedException("Host name mismatch");
					}
				}

				//set ssl socket reader and writer
				try {
					// These replace the raw tunnel streams that xtpTpTunnelHandshake stored in
					// input and output, so later traffic is encrypted.
					input = new BufferedInputStream(sslSocket.getInputStream(),8192);
					output = new BufferedOutputStream(sslSocket.getOutputStream(),8192);
				} catch (Exception e) {

			        XTPConnectTimer.endTimer();		
							        
					xtpTpCloseInternal();
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
					return -2;						
				}					

			} else {	// plain http
		
				// check socket is available
				if (m_socket != null && m_socket.isConnected()) {
					// For plain HTTP only m_socket is checked; an open one is closed before a new
					// one is made.
					XDSDebug.XDS_DEBUG("m_socket != null && m_socket.isConnected()");
					xtpTpCloseInternal();
					xtpSetWakeLock();
					if(XDSPhoneStatus.xdsIsWiFiConnect(m_context))
						xtpSetWifiLock();
				} 

				SocketAddress socketAddress;

				// Through a proxy the socket connects to the proxy address; the request line then
				// carries the full URL (see xtpTplSendDataInternal).
				if( !XDSPhoneStatus.xdsIsWiFiConnect(m_context) && m_NetprofileInfo.DsNetProfileInfo[0].ProxyUse) {
					int Port;
					
					NetProfileProxyAddr = m_NetprofileInfo.DsNetProfileInfo[0].ProxyAddress;				
					NetProfileProxyPort = m_NetprofileInfo.DsNetProfileInfo[0].ProxyPort;
							
					Port = (!TextUtils.isEmpty(NetProfileProxyPort)) ? Integer.valueOf(NetProfileProxyPort):0;
							
					conProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(NetProfileProxyAddr, Port));
					
					socketAddress = conProxy.address();
					
					XDSDebug.XDS_DEBUG_PRIVATE("conProxy.address() : "+ conProxy.address());
					
				} else {
					socketAddress = new InetSocketAddress(m_csHost, m_nPort);		
					XDSDebug.XDS_DEBUG_PRIVATE("m_csHost : "+m_csHost);
					XDSDebug.XDS_DEBUG_PRIVATE("m_nPort : "+m_nPort);
				}

				// A new socket every time, so a connection closed earlier is never reused.
				m_socket = new Socket();

				// Throws on timeout or refusal; the outer catch turns that into -2 after closing.
				m_socket.connect(socketAddress, XTP_HTTP_TIMEOUT_MSEC);

				//set  m_socket reader and writer
				input = new BufferedInputStream(m_socket.getInputStream(),8192);
				output = new BufferedOutputStream(m_socket.getOutputStream(),8192);
			}
		} catch (Exception e) {
			XTPConnectTimer.endTimer();				        
			xtpTpCloseInternal();
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
			return -2;	
		}
	    XTPConnectTimer.endTimer();											
		return rtn;
	}
/*     
 * This function sends TunnelingMsg to Host Host Address & Port
 */            

	private int xtpTpTunnelHandshake(Socket tunnel) throws IOException {
		// Returns 0 when the proxy answers with a 200 status, -2 when it refuses or the stream
		// ends, and -1 when no request could be built.
		int rtn = 0;
		String mSendTunnelMsg = null;

		XDSDebug.XDS_DEBUG("[xtpTpTunnelHandshake]");

		// Writes straight to the tunnel socket; xtpTpConnect later replaces this stream with the
		// TLS one.
		output = tunnel.getOutputStream();

		mSendTunnelMsg = xtpTpMakeSSLTunneling();

		if(!TextUtils.isEmpty(mSendTunnelMsg)) {
			
			byte[] b;
											
			
			try {
				// UTF-8 always exists on Java, so the platform-default fallback is only there to
				// satisfy the checked exception.
				b = mSendTunnelMsg.getBytes("UTF-8");
			} catch (UnsupportedEncodingException uee) {
				XDSDebug.XDS_DEBUG_EXCEPTION(uee.toString());
				b = mSendTunnelMsg.getBytes();
					
			}	
			output.write(b);
			output.flush();
					
			// Only the status line is kept, and at most 200 bytes of it; the rest of the proxy
			// reply is read and thrown away.
			byte[] reply = new byte[200];
			int replyLen = 0;
			int newlinesSeen = 0;
			boolean headerDone = false;			
			
			
			// Try reading the server's reply before passing it to Socket javax.net.ssl
			input = tunnel.getInputStream();

			// Stops at the blank line that ends the reply headers: newlinesSeen counts '\n' bytes
			// that follow one another, with '\r' ignored. For "HTTP/1.1 200 OK\r\n\r\n" the count
			// reaches 2 on the second '\n'.
			while (newlinesSeen < 2) {
				int i = input.read();
				if (i < 0) {
					XDSDebug.XDS_DEBUG("Unable to tunnel");
					return -2;
				}
				if (i == '\n') {
					headerDone = true;
					++newlinesSeen;
				} else if (i != '\r') {
					newlinesSeen = 0;
					// headerDone is set by the first '\n', so later header lines are never copied
					// into reply.
					if (!headerDone && replyLen < reply.length) {
						reply[replyLen++] = (byte) i;
					}
				}
			}

			String replyStr = "";
			try {
				replyStr = new String(reply, 0, replyLen, "UTF-8");
			} catch (UnsupportedEncodingException uee2) {
				XDSDebug.XDS_DEBUG_EXCEPTION(uee2.toString());
				replyStr = new String(reply,0,replyLen);
			} catch (Exception f) {
				XDSDebug.XDS_DEBUG_EXCEPTION(f.toString());
			} 
			
			XDSDebug.XDS_DEBUG_PRIVATE("Proxy returns \"" + replyStr + "\"");
			
			// Only a 200 status under HTTP/1.1 or HTTP/1.0 counts as a tunnel; any other status,
			// such as 407, fails the connect.
			if (!replyStr.startsWith("HTTP/1.1 200") && !replyStr.startsWith("HTTP/1.0 200")) {
				XDSDebug.XDS_DEBUG("Unable to tunnel through ");
				return -2;
			}
			
			// Tunnel established
			// All other data transfer are wrapped by SSLSocket
			return rtn;
		} else {
			rtn = -1;
		}
		return rtn;
	}
	
	/*
	 * This function set and return header string for https request tunnelling
	 */
	
	public String xtpTpMakeSSLTunneling(){

		String requestMsgHeader = null;


		XDSDebug.XDS_DEBUG("[xtpTpMakeSSLTunneling]");

		StringBuilder sbuilder = new StringBuilder();

		// The CONNECT target is host:port, for example "CONNECT srv:443 HTTP/1.1", and the Host
		// header repeats it with the port.
		sbuilder.append(String.format("%s %s:%d %s\r\n", "CONNECT", m_csHost, m_nPort, "HTTP/1.1"))
				.append(String.format("%s:%s:%d\r\n", "Host", m_csHost, m_nPort))
				.append(String.format("%s:%s\r\n", "User-Agent", m_szUserAgent))
				.append(String.format("%s:%s\r\n", "Cache-Control", "no-store, private"));

		// Follows the connection mode the server asked for last, with Keep-Alive as the default.
		if(m_bConnectionTypeClose)
			sbuilder.append( String.format("%s:%s\r\n", "Connection", "Close"));
		else
			sbuilder.append( String.format("%s:%s\r\n", "Connection", "Keep-Alive"));

		// Ends with a zero Content-Length and a blank line, so the proxy sees a complete request
		// with no body.
		sbuilder.append(String.format("%s:%s\r\n", "Accept", "application/vnd.syncml+wbxml"))
				.append(String.format("%s:%s\r\n", "Accept-Language", "en"))
				.append(String.format("%s:%s\r\n", "Accept-Charset", "UTF-8"))
				.append(String.format("%s:%s\r\n", "Content-Type", "application/vnd.syncml+wbxml"))
				.append(String.format("%s:%s\r\n", "Content-Length", "0"))
				.append("\r\n");

		requestMsgHeader = sbuilder.toString() ;     

		XDSDebug.XDS_DEBUG_PRIVATE("header message : " +requestMsgHeader);

		return requestMsgHeader;

	}


	/*
	 * This function sets header data to send 
	 */
	private int xtpTplSendDataInternal() {
		// Returns 0 once headers and body are written and flushed; -2 if a connection is missing
		// or cannot be reopened; -3 if there is nothing to send or an IOException occurs.
		int rt = -2;

		XDSDebug.XDS_DEBUG("xtpTplSendDataInternal()");

		// The request line uses m_csHttpURL whenever the profile's ProxyUse flag is set and
		// m_csHttpPath otherwise, without checking whether Wi-Fi is in use.
		StringBuilder sbuilder = new StringBuilder();

		if ( m_HttpSendBuf != null && m_HttpSendBuf.length() >= 5 )	{
			try {
				// The last response asked to close, so a new connection is opened here and the
				// flag is cleared before the request is sent.
				if(m_bConnectionTypeClose) {
					if(xtpTpConnect() != 0) {
						xtpTpCloseInternal();
						return rt;
					}
					m_bConnectionTypeClose = false;
				}

				if(m_tpType == 1) {
					if(sslSocket == null) {
						xtpTpCloseInternal();
						return rt;
					}
					// The read timeout is set again before each request, so a stalled peer fails
					// the exchange after 90 s.
					sslSocket.setSoTimeout(XTP_HTTP_TIMEOUT_MSEC);
				}
				else 
				{
					if(m_socket == null) {
						xtpTpCloseInternal();
						return rt;
					}
					m_socket.setSoTimeout(XTP_HTTP_TIMEOUT_MSEC);
				}

				// set HTTP message header
				if(m_NetprofileInfo.DsNetProfileInfo[0].ProxyUse)
					sbuilder.append(String.format("%s %s %s\r\n", "POST", m_csHttpURL, "HTTP/1.1"));
				else
					sbuilder.append(String.format("%s %s %s\r\n", "POST", m_csHttpPath, "HTTP/1.1"));

				sbuilder.append(String.format("%s:%s\r\n", "Cache-Control", "no-store, private"));

				if(m_bConnectionTypeClose)
					sbuilder.append( String.format("%s:%s\r\n", "Connection", "Close"));
				else
					sbuilder.append( String.format("%s:%s\r\n", "Connection", "Keep-Alive"));

				sbuilder.append(String.format("%s:%s\r\n", "User-Agent", m_szUserAgent));
				sbuilder.append(String.format("%s:%s\r\n", "Accept", "application/vnd.syncml+wbxml"));
				sbuilder.append(String.format("%s:%s\r\n", "Accept-Language", "en"));
				sbuilder.append(String.format("%s:%s\r\n", "Accept-Charset", "UTF-8"));
				sbuilder.append(String.format("%s:%s\r\n", "Host", m_csHost));
				sbuilder.append(String.format("%s:%s\r\n", "Content-Type", "application/vnd.syncml+wbxml"));
				// Content-Length is the byte count of the queued body, which the server needs to
				// find the end of the request.
				sbuilder.append(String.format("%s:%d\r\n", "Content-Length", m_HttpSendBuf.length()));

				// Sends back the session cookie captured by parseHeader, only for profile index 0,
				// matching the rule used when it was captured.
				if(!TextUtils.isEmpty(m_szCookie) && XDB.xdbGetActivedProfileIndex() == 0)
					sbuilder.append(String.format("%s:%s\r\n","Cookie" , m_szCookie));
				sbuilder.append("\r\n");

				XDSDebug.XDS_DEBUG("Send Header:");
				XDSDebug.XDS_DEBUG_PRIVATE(sbuilder.toString());
				
				// The header uses the platform default charset, and the body bytes follow directly
				// after the blank line.
				output.write(sbuilder.toString().getBytes());
				output.write(m_HttpSendBuf.getBuffer(), 0, m_HttpSendBuf.length());

				// Keeps a copy of the sent body for the debug file written in xtpTpCloseInternal.
				m_bufDebug.write(m_HttpSendBuf.getBuffer(), 0, m_HttpSendBuf.length());

				output.flush();
				rt = 0;

			} catch (IOException E) {
				XDSDebug.XDS_DEBUG_EXCEPTION("SEND exception" + E.toString());
				rt = -3;

			}
		} else {
			// nothing to send
			rt = -3;
		}

		return rt;
	}
	
	/*
	 * This function reads one line from the buffered stream, without the line break
	 */
	protected String readLine(InputStream is) throws IOException {
		// Takes bytes from m_HttpBuf first and refills it from is only when it runs dry, so bytes
		// read past the headers stay in m_HttpBuf for the body reader.
		int ch;
		
		StringBuffer lineBuf = new StringBuffer();

		for(;;) {
			// Every byte up to '\n' is kept, which includes a trailing '\r'; that '\r' is removed
			// below.
			while ((ch = m_HttpBuf.read()) != -1) {
				if (ch == '\n') {
					break;
				} else {
					lineBuf.append((char)ch);
				}
			}

			if (ch == '\n') {
				break;
			}

			// buffered data is used up: refill it from the stream
			int	length = 0;
			byte[]	bufBuffer;
			// The refill overwrites the buffer and resets position to 0; the length recorded tells
			// read how many bytes are valid.
			bufBuffer = m_HttpBuf.getBuffer();
			length = is.read(bufBuffer);
			m_HttpBuf.setLength(length);
			m_HttpBuf.setPosition(0);
			
			// The stream ended before a '\n', so the partial line is dropped and null is returned.
			if(length == -1) {
				return null;
			}
		}
		
		// Drops the '\r' of a CRLF ending, so the blank line that ends the headers comes back as
		// "".
		if (lineBuf.charAt(lineBuf.length() - 1) == '\r') {
			lineBuf.setLength(lineBuf.length() - 1);
		}

		return lineBuf.toString();
	}

	/*
	 * This function parses the HTTP response header and returns the status code
	 */
	protected int parseHeader(InputStream is) {

		// Returns the numeric status from the first line, or -1 when that line is empty or does
		// not start with "HTTP". It also fills m_nRecvBodyLength, m_szConnection and m_szCookie.
		int result = -1;
		String szLine;
		String[] strBuffer;				

		try {
			String szLineLower;
			
			szLine = readLine(is);
			// A stream that ends at once gives null, which is handled the same way as an empty
			// status line.
			if(TextUtils.isEmpty(szLine)) {
				XDSDebug.XDS_DEBUG("read data is null");
				result = -1;
			}
			else {
				XDSDebug.XDS_DEBUG_PRIVATE("header : " +szLine);
				// For "HTTP/1.1 200 OK" the parts are "HTTP/1.1", "200" and "OK", so the status
				// read is 200.
				strBuffer = szLine.split(" ");
				m_nRecvBodyLength = 0;
				
				if(strBuffer[0].toUpperCase().startsWith("HTTP")) {
					result = Integer.valueOf(strBuffer[1]);
				} else {
					return -1;
				}
	
				for(;;) {
					szLine = readLine(is);
					if(szLine != null) {
						szLineLower = szLine.toLowerCase();
						XDSDebug.XDS_DEBUG_PRIVATE("header : " +szLine);
						if(szLineLower.startsWith("Content-Length".toLowerCase())) {
							// Cuts the fixed prefix "Content-Length: " (16 characters), so
							// "Content-Length: 1234" gives 1234.
							m_nRecvBodyLength = Integer.parseInt((szLine.substring(16)));
						} else if(szLineLower.startsWith("Connection".toLowerCase())) {
							// Cuts "Connection:" (11 characters), keeping the leading space; the
							// receive code only checks whether the rest contains "close".
							m_szConnection= szLine.substring(11);
							XDSDebug.XDS_DEBUG("Connection = " +m_szConnection);
						} else if(szLineLower.startsWith("set-cookie: jsessionid=".toLowerCase())) {
							// substring(11) cuts "Set-Cookie:" and keeps " JSESSIONID=..." with
							// its attributes; the send side adds it after "Cookie:".
							if(XDB.xdbGetActivedProfileIndex() == 0)
								m_szCookie = szLine.substring(11);
						} else if(szLine.length() == 0) {
							break;
						}				
					}	
					else {
						break;
					}
				}
			}
		} catch(Exception  e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
		return result;
    }

	/*
	 * This function gets receive data
	 */
	private int xtpTplReceiveDataInternal() {    
		// Returns 0 once exactly Content-Length body bytes are in m_HttpRecvBuf; any non-200
		// status, missing length, missing stream, early end or exception returns -4.
		XDSDebug.XDS_DEBUG("\n");
		int result = 0;				
		int nRecvBodyLength = 0;
		
		if (input == null) {
			XDSDebug.XDS_DEBUG("input stream is null !!!");
			return -4;
		} else {
			try {	
				if(m_tpType == 1){
					if(sslSocket == null) {
						xtpTpCloseInternal();
						return -2;
					}
					sslSocket.setSoTimeout(XTP_HTTP_TIMEOUT_MSEC);
				}
				else 
				{
					if(m_socket == null) {
						xtpTpCloseInternal();
						return -2;
					}
					m_socket.setSoTimeout(XTP_HTTP_TIMEOUT_MSEC);
				}	

				// Empties the read-ahead before parsing, so no bytes left over from an earlier
				// response are taken as part of this one.
				m_HttpBuf.clear();
				
				result = parseHeader(input);
				
				if(result != 200) {
					return -4;
				}

				nRecvBodyLength = m_nRecvBodyLength;

				// Only bodies with an explicit Content-Length are read; a 200 without one, as with
				// chunked encoding, is a failure.
				if(nRecvBodyLength <= 0) {
					// Chunked transfer is not supported
					XDSDebug.XDS_DEBUG("Content Length undefined. Try later.");
					return -4;
				}

				// Records the server's connection choice for the next send; any value containing
				// "close" forces a reconnect.
				if(!TextUtils.isEmpty(m_szConnection) && m_szConnection.toLowerCase().contains("close")) {
					m_bConnectionTypeClose = true;
				} else {
					m_bConnectionTypeClose = false;
				}
					
				// read in available remain data		
				int nRead = m_HttpBuf.length() - m_HttpBuf.position();
				// Caps the bytes taken from the read-ahead at the body size. For example, if 300
				// bytes are left after the headers and the body is 1000, 300 are copied here and
				// the loop below reads 700 more.
				if ( nRead > nRecvBodyLength ) {
					nRead = nRecvBodyLength;
				}
	
				// The previous body is dropped only now, after the status and length checks have
				// passed.
				m_HttpRecvBuf.clear();			
	
				if ( nRead > 0 ) {
					m_HttpRecvBuf.add(m_HttpBuf.getBuffer(), m_HttpBuf.position(), nRead);
				}
	
				// RecvBuffer grows as the body data arrives
				byte[] chunk = new byte[8192];
				XDSDebug.XDS_DEBUG("m_recvBodyLength = " +nRecvBodyLength);						
				// Each read asks for no more than the bytes still missing, so the next response's
				// bytes are never consumed.
				while ( nRead < nRecvBodyLength ) {
					// return error if input is null
					if (input == null) {
						XDSDebug.XDS_DEBUG("input stream is null !");
						return -4;
					}
	
					// For a 20000-byte body with nothing buffered, the reads ask for 8192, 8192
					// and then 3616 bytes.
					int nReadCount	= input.read(chunk, 0, Math.min(chunk.length, nRecvBodyLength-nRead));
					
					if (nReadCount == -1) {
						XDSDebug.XDS_DEBUG("unexpected end of stream");
						return -4;
					}				
	
					m_HttpRecvBuf.add(chunk, 0, nReadCount);

					//add read count to total size
					nRead	+= nReadCount;
				}

				// Keeps the received body for the same debug file as the sent bodies.
				m_bufDebug.write(m_HttpRecvBuf.getBuffer(), 0, m_HttpRecvBuf.length());
				
			} 	catch (Exception e)	{
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
				return -4;
			}
	
		} 
		
		return 0;
	}
	/*
	 * This function initializes all objects for socket connection
	 */
	
	private void xtpTpCloseInternal() {
		// Safe to call repeatedly: each resource is released only when present and then nulled,
		// and the locks are released first, even if closing a stream throws.
		XDSDebug.XDS_DEBUG("[xtpTpCloseInternal]");
		xtpSetWifiUnLock();
		xtpSetWakeUnLock();
									
		try {
			if (input !=null) {
				input.close();
				input = null;
			}
			if (output != null) {
				output.close();
				output = null;
			}
					
			if(m_socket != null) {
				m_socket.close();
				m_socket = null;
			}			

			if(sslSocket != null) {
				sslSocket.close();
				sslSocket = null;
			}			

			// Dropping the factory and context makes the next TLS connect call xtpSslInit again.
			if(m_socketFactory != null) {
				m_socketFactory = null;
			}
			
			if(sslContext != null) {
				sslContext = null;
			}
		} catch (Exception e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}	 

		// Resets the close flag, so the next send after this close does not reconnect by itself; a
		// new open is needed first.
		m_bConnectionTypeClose = false;

		try {
			// Writes all traffic collected since xtpTpInit to a file on every close, including
			// closes caused by a failed connect.
			if(m_bufDebug != null) {
				 m_bufDebug.close();
                 XDSDebug.xdsWriteFile(String.format("data/data/com.fenneren.ds/httpdata.wbxml"), m_bufDebug.toByteArray());
                 
			}
		} catch (Exception e) {
			XDSDebug.XDS_DEBUG("Debug close error " + e.toString());
		}
	}
	
	/*
	 * 1.Extract URL path/host/port 
	 * 2.check https URL 
	 * 3.set protocol type secure http or plain http   
	 */
	public int xtpTplSetHttpObj(String csURL, String csUser, String csPassword, int nExpireTime, boolean authType) {

		XDSDebug.XDS_DEBUG_PRIVATE("URL : "+csURL);	
		int Pos = -1;
		
		if (!TextUtils.isEmpty(csURL)) {
			Pos = csURL.indexOf("://");
		}
	
		if (Pos != -1) {
			m_csHttpURL = csURL;
			// The type comes from the current profile's server URL, not from csURL, so
			// m_profileInfo must not be null here.
			m_tpType = XDSUser.xdsGetProtocolType(m_profileInfo.ServerUrl);
	
			// The search starts after "://", so the first '/' after the authority marks the start
			// of the path; with no path, "/" is used.
			int PathPos = csURL.indexOf("/", Pos+3);
			if (PathPos !=-1) {
				m_csHttpPath = csURL.substring(PathPos);
				m_csHost = csURL.substring(Pos+3, PathPos);
			} else {
				m_csHttpPath = "/";
				m_csHost = csURL.substring(Pos+3);
			}
		
			// Without an explicit port, the default is 80 for type 2 and 443 for type 1; other
			// types leave m_nPort unchanged.
			int PortPos = m_csHost.indexOf(':');
		
			if (PortPos == -1) {
				if (m_tpType == 2)
					m_nPort = 80;
				else if (m_tpType == 1)
					m_nPort = 443;
			} else {	
				try {
					// A port that is not a number throws before the host is cut, so m_csHost keeps
					// its ":port" suffix in that case.
					m_nPort = Integer.valueOf(m_csHost.substring(PortPos + 1));
					m_csHost = m_csHost.substring(0, PortPos);
				} catch (Exception e) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
				}
			}
		}else {
			XDSDebug.XDS_DEBUG_PRIVATE("URL fail : "+csURL);
		}
		return 0;
	}

	/*
	 * This function gets Network information by type and content resolver from AOSP
	 */
	private void xtpGetNetworkInfo() {
		// Reads the preferred APN from the platform's telephony provider and stores it as network
		// profile entry 0; the stored profile is replaced only when a row is found.
		XDSNetworkProfile  NetProfile = new XDSNetworkProfile();
		NetProfile.DsNetProfileInfo[0] = new XDBNetworkProfileInfo();

		Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
		Cursor cursor = null;

		try {
			cursor = _cResolver.query(preferApnUri,null, null, null, null);

			// With no preferred APN nothing is stored, so the profile that XDB already holds stays
			// in use.
			if(cursor.getCount() == 0) {
				XDSDebug.XDS_DEBUG_EXCEPTION("No enabled APN. Use default.");
			}else if(cursor.moveToFirst()) {
				int name = cursor.getColumnIndex("name");
				int apn = cursor.getColumnIndex("apn");
				int type = cursor.getColumnIndex("authtype");
				int userName = cursor.getColumnIndex("user");
				int userPw = cursor.getColumnIndex("password"); 
				int proxy = cursor.getColumnIndex("proxy");
				int port = cursor.getColumnIndex("port");
				NetProfile.DsNetProfileInfo[0].NetProfileName = cursor.getString(name);
				NetProfile.DsNetProfileInfo[0].APN = cursor.getString(apn);
				NetProfile.DsNetProfileInfo[0].ApnType = cursor.getInt(type);
				NetProfile.DsNetProfileInfo[0].ApnLoginID = cursor.getString(userName);
				NetProfile.DsNetProfileInfo[0].ApnPassword = cursor.getString(userPw);

				String APNProxyAddress = cursor.getString(proxy);

				// A proxy counts as set only when it is not empty and is not the all-zero
				// placeholder address.
				if( !TextUtils.isEmpty(APNProxyAddress) && !APNProxyAddress.contains("0.0.0.0") ) {
					NetProfile.DsNetProfileInfo[0].ProxyUse = true;
					NetProfile.DsNetProfileInfo[0].ProxyAddress = xtpCheckValidIPAddress(cursor.getString(proxy));
					XDSDebug.XDS_DEBUG_PRIVATE("ProxyAddress is : "+ NetProfile.DsNetProfileInfo[0].ProxyAddress);

					NetProfile.DsNetProfileInfo[0].ProxyPort = cursor.getString(port);
							
					// A proxy with no port falls back to "80".
					if(TextUtils.isEmpty(NetProfile.DsNetProfileInfo[0].ProxyPort)) {
						NetProfile.DsNetProfileInfo[0].ProxyPort = "80";
					}
				} else {
					NetProfile.DsNetProfileInfo[0].ProxyUse = false;
				}

				XDSDebug.XDS_DEBUG_PRIVATE("APN name : "+ cursor.getString(name));

				XDB.xdbSetNetworkProfile(NetProfile);
			}

		}catch (Exception e){
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}finally {
			if(cursor != null) {
				cursor.close();
			}	
		}
	}

	/*
	 * This function gets valid IP address for proxy server
	 */
	public static String xtpCheckValidIPAddress(String IPAddress) {		
		// Returns the address unchanged when its first character is not a digit, or when parsing
		// fails, for example with fewer than four parts.
		String szValidAddress   = IPAddress;
		int[] decPort = null;
	
		String[] strBuffer = IPAddress.split("\\.");
		try {
			if(Character.isDigit(strBuffer[0].toCharArray()[0])) {
				decPort = new int[strBuffer.length];
				for(int i = 0; i < strBuffer.length; i++)
					decPort[i] = Integer.valueOf(strBuffer[i]);

				szValidAddress = String.format("%s.%s.%s.%s", decPort[0], decPort[1], decPort[2], decPort[3]);
				XDSDebug.XDS_DEBUG_PRIVATE("szValidAddress = "+szValidAddress);
			} else {
				szValidAddress = IPAddress;
			}

		
		} catch(Exception e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}

    	return szValidAddress;
	}

	/*
	 * This function set wifi lock using WifiManager
	 */
	public void xtpSetWifiLock() {
		// Creates and acquires the lock only when none is held, so repeated opens keep a single
		// lock.
		if (wifiLock == null) {
			WifiManager wifiManager = (WifiManager)XDSApplication.xdsGetServiceManager(Context.WIFI_SERVICE);

			if (wifiManager == null) {
				XDSDebug.XDS_DEBUG_EXCEPTION("wifiManager is null!!");
			} else {
				wifiLock = wifiManager.createWifiLock("wifilock");
				wifiLock.setReferenceCounted(false); // It is important set to false if you acquire/release multiple times
				wifiLock.acquire();
			}
		}
	}
	/*
	 * This function releases wifi lock
	 */
	public void xtpSetWifiUnLock() {
		// Releasing once undoes any number of acquires, because the lock is not reference-counted.
		if (wifiLock !=null) {
			wifiLock.release();
			wifiLock = null;
		}
	}
	/*
	 * This function sets wake lock
	 */
	public void xtpSetWakeLock() {
		// Partial wake lock: the CPU keeps running for the socket work while the screen may turn
		// off.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager)XDSApplication.xdsGetServiceManager(Context.POWER_SERVICE);
			
			if (pm == null) {
				XDSDebug.XDS_DEBUG_EXCEPTION("PowerManager pm is null!!");
			} else {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DSService");
				wakeLock.setReferenceCounted(false);
				wakeLock.acquire();
			}
		}
	}
	
	/*
	 * This function releases wake lock 
	 */
	public void xtpSetWakeUnLock() {
		 // Called from every close; it does nothing when no lock is held.
		 if (wakeLock != null) {
			 wakeLock.release();
			 wakeLock = null;
		 }
	}
}
