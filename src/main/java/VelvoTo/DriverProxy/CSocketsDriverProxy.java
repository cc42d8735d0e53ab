/*
 * Serializes driver requests from any caller thread onto one background dispatcher thread that
 * talks to the driver over a TCP socket. Callers pass requests to request(), which appends them to
 * a synchronized blocking FIFO queue. The dispatcher takes them one at a time and runs the
 * matching socket, parameter, driver, mode or listener operation. It then calls the request's own
 * listener and every attached status listener. The socket, streams, demo flag, message counter and
 * listener list are used only from the dispatcher's run chain, while the queue is shared with
 * callers. Closed sockets, demo mode and I/O errors set a status on the request and discard all
 * queued requests; timeouts count as errors only after the retries.
 */
package VelvoTo.DriverProxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CSocketsDriverProxy implements IDriverProxy
{
	/**
	 * The logger is static, so all instances share it; the constructor switches it off, so its
	 * info and severe messages produce no output unless its level is raised again.
	 */
	private static Logger m_oLogger = Logger.getLogger( "VelvoTo.DriverProxy.CSocketsDriverProxy.CSocketsDispatcher" );

	private static CSocketsDriverProxy s_oSocketsProtocolDriverProxy = null;
	/**
	 * Returns one lazily created proxy; the constructor is public as well, and each construction
	 * creates its own queue and starts its own dispatcher thread.
	 */
	public static CSocketsDriverProxy getInstance()
	{
		if( s_oSocketsProtocolDriverProxy == null )
		{
			s_oSocketsProtocolDriverProxy = new CSocketsDriverProxy();
		}
		return s_oSocketsProtocolDriverProxy;
	}

	/**
	 * Shared between callers of request() and the dispatcher, which receives this same object, so
	 * emptyRequestQueue affects what the dispatcher takes next.
	 */
	private CRequestQueue m_oRequestQueue = null;

	public CSocketsDriverProxy()
	{
m_oLogger.setLevel( Level.OFF );

		// The queue must exist before the dispatcher is built, because the dispatcher keeps the
		// reference it is given.
		createRequestQueue();
		createSocketsDispatcherThread();
	}

	@Override
	public void request( CDriverProxyRequest oRequest_p )
	{
		// Returns at once; the reply arrives later through the request's listener, called on the
		// dispatcher thread.
		m_oRequestQueue.add( oRequest_p );
	}

	@Override
	public void emptyRequestQueue()
	{
		// Drops only requests the dispatcher has not yet taken; a request being handled still
		// completes and reports, while dropped ones never reach their listeners.
		m_oRequestQueue.removeAllElements();
	}

	private void createRequestQueue()
	{
		m_oRequestQueue = new VelvoTo.DriverProxy.CSocketsDriverProxy.CRequestQueue();
	}

	private void createSocketsDispatcherThread()
	{
		CSocketsDispatcher oSocketsDispatcher = new CSocketsDispatcher( m_oRequestQueue );
		Thread thread = new Thread( oSocketsDispatcher );
		thread.setPriority( Thread.MAX_PRIORITY );
		thread.start();
	}

	// -----------------------------------------------------------------------------------------------------------------
	// CSocketsDispatcher
	// -----------------------------------------------------------------------------------------------------------------

	private class CSocketsDispatcher implements Runnable
	{
		private String m_strHost = "localhost";		// host and port for socket connection
		private int    m_iPort = 12001;
		private CRequestQueue m_oRequestQueue = null;
		private Socket m_oSocket = null;
		private DataOutputStream m_oDataOutputStream = null;
		private DataInputStream m_oDataInputStream = null;
		/**
		 * Kept in attach order; attaching the same listener twice makes it notified twice, since
		 * Vector keeps duplicates.
		 */
		private Vector<IDriverProxyStatusListener> m_oVectorStatusListeners = new Vector<IDriverProxyStatusListener>();
		private boolean m_bDemoMode = false;
		private int m_iTimeoutRetries = 0;                     // consecutive socket timeouts for the current request
		/**
		 * Sent with every outgoing message and incremented only after a successful flush, so ids
		 * rise by one per transmission across all request types; a request retried after a timeout
		 * goes out with a new id.
		 */
		private int m_iMessageId = 1;
		/**
		 * True while executeSetStreamingMode loops; cleared by a request-reply mode request
		 * handled inside that loop.
		 */
		private boolean m_bStreamingMode = false;

		public CSocketsDispatcher( CRequestQueue oRequestQueue_p )
		{
			m_oRequestQueue = oRequestQueue_p;
		}

		// dispatch
		@Override
		public void run()
		{
			CDriverProxyRequest oRequest_p = null;
			while( true )
			{
				// any unhandled exception is logged and the dispatcher keeps running
				try
				{
					// Blocks while the queue is empty, so requests are handled one at a time in
					// arrival order, apart from those handled inside the streaming loop.
					oRequest_p = m_oRequestQueue.remove();
					m_oLogger.info( "queue size = " + m_oRequestQueue.size() );
					request( oRequest_p );
				}
				catch( Throwable t )
				{
					// For example, a ClassCastException from a listener of the wrong type or an
					// exception thrown by a listener ends up here; the rest of that request's
					// notifications are skipped and the next request is taken.
					System.out.println( "CSocketsDispatcher::run() - UnHandledException" );
					m_oLogger.log( Level.SEVERE, "********************* UnHandledException exception *************************", t );
				}
			}
		}

		// on a socket timeout the socket is reopened and the request retried, up to 3 timeouts in a row.
		// the listener and the status listeners are notified once the request has been handled.
		private void request( CDriverProxyRequest oRequest_p )
		{
			try
			{
				switch( oRequest_p.getRequestType() )
				{
					case CDriverProxyRequest.RT_READ_PARAM:
						m_oLogger.info( "RT_READ_PARAM" );
						executeReadParam( oRequest_p );
						break;

					case CDriverProxyRequest.RT_WRITE_PARAM:
						m_oLogger.info( "RT_WRITE_PARAM" );
						executeWriteParam( oRequest_p );
						break;

					case CDriverProxyRequest.RT_CONFIGURE_DRIVER:
						m_oLogger.info( "RT_CONFIGURE_DRIVER" );
						executeConfigureDriver( oRequest_p );
						break;

					case CDriverProxyRequest.RT_SHUTDOWN_DRIVER:
						m_oLogger.info( "RT_SHUTDOWN_DRIVER" );
						executeShutdownDriver( oRequest_p );
						break;

					case CDriverProxyRequest.RT_SOCKET_OPEN:
						m_oLogger.info( "RT_SOCKET_OPEN" );
						executeSocketOpen( oRequest_p );
						break;

					case CDriverProxyRequest.RT_SOCKET_CLOSE:
						m_oLogger.info( "RT_SOCKET_CLOSE" );
						executeSocketClose();
						break;

					case CDriverProxyRequest.RT_SOCKET_STATUS:
						m_oLogger.info( "RT_SOCKET_STATUS" );
						executeSocketStatus( oRequest_p );
						break;

					case CDriverProxyRequest.RT_SET_DEMO_MODE:
						m_oLogger.info( "RT_SET_DEMO_MODE" );
						executeSetDemoMode ( oRequest_p );
						break;

					case CDriverProxyRequest.RT_SET_RUN_MODE:
						m_oLogger.info( "RT_SET_RUN_MODE" );
						executeSetRunMode( oRequest_p );
						break;

					case CDriverProxyRequest.RT_ATTACH_STATUS_LISTENER:
						m_oLogger.info( "RT_ATTACH_STATUS_LISTENER" );
						executeAttachStatusListener( oRequest_p );
						break;

					case CDriverProxyRequest.RT_START_POLLING_STATUS_LISTENERS:
						m_oLogger.info( "RT_START_POLLING_STATUS_LISTENERS" );
						notifyStatusListenersStartPolling();
						break;

					case CDriverProxyRequest.RT_STOP_POLLING_STATUS_LISTENERS:
						m_oLogger.info( "RT_STOP_POLLING_STATUS_LISTENERS" );
						notifyStatusListenersStopPolling();
						break;

					case CDriverProxyRequest.RT_SET_STREAMING_MODE:
						m_oLogger.info( "RT_SET_STREAMING_MODE" );
						// Polling stops before streaming starts; executeSetStreamingMode returns
						// only when streaming ends, so this request's own reply comes only then.
						notifyStatusListenersStopPolling();
						executeSetStreamingMode( oRequest_p );
						break;

					case CDriverProxyRequest.RT_SET_REQUESTREPLY_MODE:
						m_oLogger.info( "RT_SET_REQUESTREPLY_MODE" );
						// Polling restarts first; when this request is handled inside the
						// streaming loop, clearing the flag lets that loop end once the queue is
						// drained.
						notifyStatusListenersStartPolling();
						executeSetRequestReplyMode( oRequest_p );
						break;

					default:
						assert( false );
						break;
				}
			}
			catch( CClientSocketClosedException e )
			{
				System.out.println( "CSocketsDriverProxy::request - ClientSocketClosedException" );
				oRequest_p.setStatus( CDriverProxyRequest.STS_CLIENT_SOCKET_CLOSED );
				// Every queued request is discarded without a reply; requests added afterwards are
				// handled normally.
				m_oRequestQueue.removeAllElements();
			}
			catch( CDemoModeException e )
			{
				oRequest_p.setStatus( CDriverProxyRequest.STS_DEMO_MODE );
				m_oRequestQueue.removeAllElements();
			}
			catch( SocketTimeoutException e )
			{
				// the request could not be completed within the socket timeout (60 seconds)
				m_iTimeoutRetries++;
				System.out.println( "CSocketsDriverProxy::request - SocketTimeoutException" );
				System.out.println( "CSocketsDriverProxy.request - m_iTimeoutRetries = " + m_iTimeoutRetries );
				// With a limit of 3, the request is tried at most three times: the first try plus
				// two retries. On the third timeout it gets status STS_SOCKET_TIMEOUT.
				if( m_iTimeoutRetries < 3 )
				{
					try
					{
						// The socket is reopened to the last host and port and the same request
						// runs again in a nested call, which notifies the listeners itself, so the
						// return skips the notification here; the counter is not reset first, so
						// nested timeouts keep counting.
						socketClose();
						socketOpen();
						request( oRequest_p );
						return;
					}
					catch( UnknownHostException e1 )
					{
						// If reopening fails, no status is set here; the request falls through to
						// the reset and notifications below with its current status.
						System.out.println( "CSocketsDriverProxy::request - UnknownHostException" );
					}
					catch( IOException e1 )
					{
						System.out.println( "CSocketsDriverProxy::request (SocketTimeoutException) - IOException" );
					}
				}
				else
				{
					oRequest_p.setStatus( CDriverProxyRequest.STS_SOCKET_TIMEOUT );
					m_oRequestQueue.removeAllElements();
				}
			}
			catch( UnknownHostException e )
			{
				System.out.println( "CSocketsDriverProxy::request - UnknownHostException" );
				oRequest_p.setStatus( CDriverProxyRequest.STS_UNKNOWN_HOST );
				m_oRequestQueue.removeAllElements();
			}
			catch( IOException e )
			{
				System.out.println( "CSocketsDriverProxy::request - IOException" );
				oRequest_p.setStatus( CDriverProxyRequest.STS_IO_EXCEPTION );
				m_oRequestQueue.removeAllElements();
			}

			// Reached once per handled request, including the outermost call after the third
			// timeout, so the next request starts with a zero retry count.
			m_iTimeoutRetries = 0;
			// Runs on the dispatcher thread, so a slow listener delays every later request; a null
			// listener throws here and run logs it.
			oRequest_p.getListener().onProxyReply( oRequest_p );
			notifyStatusListeners( oRequest_p );
		}

		private void executeSocketOpen( CDriverProxyRequest oRequest_p ) throws UnknownHostException, IOException
		{
			// Kept so a timeout retry reconnects to the same endpoint.
			m_strHost = oRequest_p.getHost();
			m_iPort = oRequest_p.getPort();
			socketOpen();
		}

		private void socketOpen() throws UnknownHostException, IOException
		{
			// Connects immediately; a failed connection throws UnknownHostException or
			// IOException, which request turns into a status.
			m_oSocket = new Socket( m_strHost, m_iPort );
			// Every blocking read now throws SocketTimeoutException after this long without data,
			// which drives the retry logic in request.
			m_oSocket.setSoTimeout( 60000 );		// 60 seconds
			m_oDataOutputStream = new DataOutputStream( m_oSocket.getOutputStream() );
			m_oDataInputStream  = new DataInputStream( m_oSocket.getInputStream() );
		}

		private void executeSocketClose() throws IOException
		{
			socketClose();
		}

		private void socketClose() throws IOException
		{
			// Does nothing if the socket is not open.
			if( m_oSocket == null )
			{
				return;
			}
			m_oDataOutputStream.close();
			m_oDataInputStream.close();
			m_oSocket.close();
			// A null socket is what testSocketExists and executeSocketStatus treat as closed; if a
			// close above throws, the field keeps its old value.
			m_oSocket = null;
		}

		private void executeSocketStatus( CDriverProxyRequest oRequest_p )
		{
			if( m_oSocket == null )
			{
				oRequest_p.setSocketOpen( false );
			}
			else
			{
				oRequest_p.setSocketOpen( true );
			}
		}

		private void executeSetDemoMode( CDriverProxyRequest oRequest_p )
		{
			// While set, read, write, configure and streaming requests fail with STS_DEMO_MODE
			// before touching the socket; shutdown requests are not checked.
			m_bDemoMode = true;
		}

		private void executeSetRunMode( CDriverProxyRequest oRequest_p )
		{
			System.out.println( "CSocketsDriverProxy.executeSetRunMode - entering" );
			m_bDemoMode = false;
		}

		private void executeReadParam( CDriverProxyRequest oRequest_p ) throws IOException, CClientSocketClosedException, CDemoModeException
		{
			// Order matters: a missing socket is reported before demo mode, and leftover input is
			// discarded before sending so the reply read next belongs to this request.
			testSocketExists();
			testIfDemoMode();
			clearInputStream();
			transmitReadParameterRequest( oRequest_p );
			receiveReadParameterReply( oRequest_p );
		}

		private void executeWriteParam( CDriverProxyRequest oRequest_p ) throws IOException, CClientSocketClosedException, CDemoModeException
		{
			testSocketExists();
			testIfDemoMode();
			clearInputStream();
			transmitWriteParameterRequest( oRequest_p );
			receiveWriteParameterReply( oRequest_p );
		}

		private void executeConfigureDriver( CDriverProxyRequest oRequest_p ) throws IOException, CClientSocketClosedException, CDemoModeException
		{
			testSocketExists();
			testIfDemoMode();
			clearInputStream();
			transmitConfigureDriverRequest( oRequest_p );
			receiveConfigureDriverReply( oRequest_p );
		}

		private void executeShutdownDriver( CDriverProxyRequest oRequest_p ) throws IOException, CClientSocketClosedException
		{
			testSocketExists();
			clearInputStream();
			// No reply is read for a shutdown request, so its status stays as it was.
			transmitCloseDriverRequest( oRequest_p );
		}

		private void executeAttachStatusListener( CDriverProxyRequest oRequest_p )
		{
			// The request's listener must implement IDriverProxyStatusListener, otherwise the cast
			// throws and run logs it; once added, the listener also gets onStatusUpdate for this
			// very request.
			IDriverProxyStatusListener oIDriverProxyStatusListener = (IDriverProxyStatusListener)oRequest_p.getListener();
			m_oVectorStatusListeners.addElement( oIDriverProxyStatusListener );
		}

		private void executeSetStreamingMode( CDriverProxyRequest oRequest_p ) throws IOException, CClientSocketClosedException, CDemoModeException
		{
			testSocketExists();
			testIfDemoMode();
			clearInputStream();

			// stay here and pass each streamed message to the listener until a request-reply mode request is received.
			IDriverProxyStreamingListener oIDriverProxyStreamingListener = (IDriverProxyStreamingListener)oRequest_p.getListener();

			// The request's listener must implement IDriverProxyStreamingListener for the cast
			// above to succeed.
			m_bStreamingMode = true;
			while( m_bStreamingMode )
			{
				// Each streamed message is a four-byte big-endian length followed by that many
				// bytes; if nothing arrives for 60 seconds, readInt throws SocketTimeoutException,
				// and request reopens the socket and enters this loop again.
				int iMessageLength = m_oDataInputStream.readInt();
				byte oDataBuffer[] = oRequest_p.getDataBuffer();			// the same buffer is reused for every message
				// Example: with a 256-byte buffer, lengths 0 to 256 pass, while 300 or -1 throw
				// IOException, which leaves the loop and is reported as STS_IO_EXCEPTION.
				if( iMessageLength < 0 || oDataBuffer == null || iMessageLength > oDataBuffer.length )
				{
					throw new IOException( "streamed message length out of range: " + iMessageLength );
				}
				// Blocks until all iMessageLength bytes have been read.
				m_oDataInputStream.readFully( oDataBuffer, 0, iMessageLength );
				// The listener gets the request's own buffer, which the next message overwrites,
				// so it must copy any bytes it keeps beyond this call.
				oIDriverProxyStreamingListener.onStreamedData( iMessageLength, oDataBuffer );

				// process any requests queued meanwhile
				int queueLength = m_oRequestQueue.size();
				// Queued requests are handled only between streamed messages, each through a
				// nested request call that notifies its own listeners, so a request-reply mode
				// request waits until the next message has arrived.
				while( queueLength > 0 )
				{
					request( m_oRequestQueue.remove() );
					queueLength = m_oRequestQueue.size();
				}
			}
		}

		private void executeSetRequestReplyMode( CDriverProxyRequest oRequest_p )
		{
			// ends the streaming loop in executeSetStreamingMode
			m_bStreamingMode = false;
		}

		private void clearInputStream() throws IOException
		{
			// discards any data left over on the input stream
			int iLength = m_oDataInputStream.available();
			// available() counts only bytes readable without blocking, so this never waits, and
			// bytes arriving later are not discarded.
			for( int i=0; i<iLength; i++ )
			{
				m_oDataInputStream.read();
			}
		}

		private void testSocketExists() throws CClientSocketClosedException
		{
			if( m_oSocket == null )
			{
				throw new CClientSocketClosedException();
			}
		}

		private void testIfDemoMode() throws CDemoModeException
		{
			if( m_bDemoMode )
			{
				throw new CDemoModeException();
			}
		}

		private void transmitReadParameterRequest( CDriverProxyRequest oRequest_p ) throws IOException
		{
			m_oLogger.info( "entering" );

			int iRequestType = oRequest_p.getRequestType();
			int iControllerAddress = oRequest_p.getControllerAddress();
			int iParameterSize = oRequest_p.getParameterSize();
			int iIndex1 = oRequest_p.getIndex1();
			int iIndex2 = oRequest_p.getIndex2();
			int iIndex3 = oRequest_p.getIndex3();

			// Header of seven big-endian ints, 28 bytes: type, message id, controller address,
			// parameter size and the three indices.
			m_oDataOutputStream.writeInt( iRequestType );
			m_oDataOutputStream.writeInt( m_iMessageId );
			m_oDataOutputStream.writeInt( iControllerAddress );
			m_oDataOutputStream.writeInt( iParameterSize );
			m_oDataOutputStream.writeInt( iIndex1 );
			m_oDataOutputStream.writeInt( iIndex2 );
			m_oDataOutputStream.writeInt( iIndex3 );
			m_oDataOutputStream.flush();

			m_iMessageId++;

			m_oLogger.info( "exiting" );
		}

		private void transmitWriteParameterRequest( CDriverProxyRequest oRequest_p ) throws IOException
		{
			m_oLogger.info( "entering" );

			int iRequestType = oRequest_p.getRequestType();
			int iControllerAddress = oRequest_p.getControllerAddress();
			int iParameterSize = oRequest_p.getParameterSize();
			int iIndex1 = oRequest_p.getIndex1();
			int iIndex2 = oRequest_p.getIndex2();
			int iIndex3 = oRequest_p.getIndex3();
			byte[] oDataBuffer = oRequest_p.getDataBuffer();

			m_oDataOutputStream.writeInt( iRequestType );
			m_oDataOutputStream.writeInt( m_iMessageId );
			m_oDataOutputStream.writeInt( iControllerAddress );
			m_oDataOutputStream.writeInt( iParameterSize );
			m_oDataOutputStream.writeInt( iIndex1 );
			m_oDataOutputStream.writeInt( iIndex2 );
			m_oDataOutputStream.writeInt( iIndex3 );

			// The first iParameterSize bytes of the buffer follow the header, so the buffer must
			// hold at least that many; a size of 4 gives a 32-byte message.
			for( int i=0; i<iParameterSize; i++ )
			{
				m_oDataOutputStream.writeByte( oDataBuffer[i] );
			}
			m_oDataOutputStream.flush();

			m_iMessageId++;

			m_oLogger.info( "exiting" );
		}

		private void transmitConfigureDriverRequest( CDriverProxyRequest oRequest_p ) throws IOException
		{
			int iRequestType = oRequest_p.getRequestType();
			int iIndex1 = oRequest_p.getIndex1();
			int iIndex2 = oRequest_p.getIndex2();
			int iIndex3 = oRequest_p.getIndex3();
			// Five ints, 20 bytes: type, message id and the three indices, without controller
			// address or size.
			m_oDataOutputStream.writeInt( iRequestType );
			m_oDataOutputStream.writeInt( m_iMessageId );
			m_oDataOutputStream.writeInt( iIndex1 );
			m_oDataOutputStream.writeInt( iIndex2 );
			m_oDataOutputStream.writeInt( iIndex3 );
			m_oDataOutputStream.flush();
			m_iMessageId++;
		}

		private void transmitCloseDriverRequest( CDriverProxyRequest oRequest_p ) throws IOException
		{
			int iRequestType = oRequest_p.getRequestType();
			// Only type and message id, 8 bytes.
			m_oDataOutputStream.writeInt( iRequestType );
			m_oDataOutputStream.writeInt( m_iMessageId );
			m_oDataOutputStream.flush();
			m_iMessageId++;
		}

		private void receiveReadParameterReply( CDriverProxyRequest oRequest_p ) throws IOException
		{
			m_oLogger.info( "entering" );

			int iParameterSize = oRequest_p.getParameterSize();
			byte oDataBuffer[] = oRequest_p.getDataBuffer();
			// The reply is a status int followed by exactly iParameterSize bytes, 8 bytes in all
			// for a size of 4; the status is stored only after the data is read in full, so a
			// failed read leaves it unchanged.
			int iStatus = m_oDataInputStream.readInt();
			// The status int comes before the parameter bytes; all iParameterSize bytes are read.
			m_oDataInputStream.readFully( oDataBuffer, 0, iParameterSize );
			oRequest_p.setStatus( iStatus );

			m_oLogger.info( "exiting" );
		}

		private void receiveWriteParameterReply( CDriverProxyRequest oRequest_p ) throws IOException
		{
			m_oLogger.info( "entering" );

			// The reply is only a four-byte status.
			int iStatus = m_oDataInputStream.readInt();
			oRequest_p.setStatus( iStatus );

			m_oLogger.info( "iStatus = " + iStatus );

			m_oLogger.info( "exiting" );
		}

		private void receiveConfigureDriverReply( CDriverProxyRequest oRequest_p ) throws IOException
		{
			int iStatus = m_oDataInputStream.readInt();
			oRequest_p.setStatus( iStatus );
		}

		private void notifyStatusListeners( CDriverProxyRequest oRequest_p )
		{
			Object obj = null;
			// Each status listener gets every handled request, failed ones included, in attach
			// order.
			for( Enumeration<?> e = m_oVectorStatusListeners.elements(); e.hasMoreElements(); )
			{
				IDriverProxyStatusListener oIDriverProxyStatusListener = (IDriverProxyStatusListener) e.nextElement();
				oIDriverProxyStatusListener.onStatusUpdate( oRequest_p );
			}
		}

		private void notifyStatusListenersStopPolling()
		{
			Object obj = null;
			for( Enumeration<?> e = m_oVectorStatusListeners.elements(); e.hasMoreElements(); )
			{
				IDriverProxyStatusListener oIDriverProxyStatusListener = (IDriverProxyStatusListener) e.nextElement();
				oIDriverProxyStatusListener.stopPolling();
			}
		}

		private void notifyStatusListenersStartPolling()
		{
			Object obj = null;
			for( Enumeration<?> e = m_oVectorStatusListeners.elements(); e.hasMoreElements(); )
			{
				IDriverProxyStatusListener oIDriverProxyStatusListener = (IDriverProxyStatusListener) e.nextElement();
				oIDriverProxyStatusListener.startPolling();
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------------------
	// CClientSocketClosedException
	// -----------------------------------------------------------------------------------------------------------------

	private class CClientSocketClosedException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public CClientSocketClosedException()
		{
		}
	}

	// -----------------------------------------------------------------------------------------------------------------
	// CDemoModeException
	// -----------------------------------------------------------------------------------------------------------------

	private class CDemoModeException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public CDemoModeException()
		{
		}
	}

	// -----------------------------------------------------------------------------------------------------------------
	// CRequestQueue
	// -----------------------------------------------------------------------------------------------------------------

	private class CRequestQueue
	{
		private static final long serialVersionUID = 1L;
		private Vector<CDriverProxyRequest> m_oVectorQueue = new Vector<CDriverProxyRequest>();

		public synchronized void add( CDriverProxyRequest oRequest )
		{
			m_oVectorQueue.addElement( oRequest );
			// Wakes the dispatcher if it waits in remove; one notify is enough because remove is
			// only called from the dispatcher thread.
			notify(); 
		}

		public synchronized int size()
		{
			return m_oVectorQueue.size();
		}

		// blocks until a request is available
		public synchronized  CDriverProxyRequest remove()
		{
			// The loop re-checks after every wakeup, so a queue emptied meanwhile or a spurious
			// wakeup leads back to waiting; an interrupt is printed and also leads back to
			// waiting.
			while( m_oVectorQueue.size() < 1)
			{
				try
				{
					wait();
				}
				catch( InterruptedException e )
				{
					System.out.println( "InterruptedException in CDriverProxyRequest::remove()" );
				}
			}

			// Oldest request first.
			CDriverProxyRequest oRequest = m_oVectorQueue.firstElement();
			m_oVectorQueue.removeElementAt( 0 );
			return oRequest;
		}

		public synchronized void removeAllElements()
		{
			m_oVectorQueue.removeAllElements();
		}
	}
}
