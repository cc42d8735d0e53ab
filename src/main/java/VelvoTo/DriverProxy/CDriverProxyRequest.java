/*
 * Models one request to a driver proxy as a reusable, mutable record. A caller picks one of the
 * initialise methods, which stamps a request type code from the RT_ constants along with a
 * listener and usually a request id; the other fields hold the connection target, controller
 * address, parameter size and three indices where that type needs them. A result is recorded later
 * with setStatus. didErrorOccur and getStatusString both read that status, and getStatusString
 * also uses the request type to word a success. The status codes fall into numeric bands that
 * getErrorStatusString turns into text, and each instance carries a 64000-byte buffer handed out
 * by reference through getDataBuffer.
 */
package VelvoTo.DriverProxy;

/**
 * Each initialise method overwrites only the fields it names. Reusing one object for a different
 * request type therefore leaves earlier host, port, index, socket-flag and status values in place
 * unless they are set again.
 */
public class CDriverProxyRequest {

  
    //  request types.
    public static final int    RT_READ_PARAM                   = 1;
    public static final int    RT_WRITE_PARAM                  = 2;
    public static final int    RT_CONFIGURE_DRIVER             = 3;
    public static final int    RT_SHUTDOWN_DRIVER          = 4;
    
    /**
     * Socket and mode request codes start at 100, so values 5 to 99 are not request types.
     */
    public static final int    RT_SOCKET_OPEN                  = 100;
    public static final int    RT_SOCKET_CLOSE                 = 101;
    public static final int    RT_SOCKET_STATUS                = 102;
    public static final int    RT_SET_DEMO_MODE                = 103;
    public static final int    RT_SET_RUN_MODE                 = 104;
    public static final int    RT_ATTACH_STATUS_LISTENER       = 105;
    public static final int    RT_START_POLLING_STATUS_LISTENERS       = 106;
    public static final int    RT_STOP_POLLING_STATUS_LISTENERS    = 107;
    public static final int    RT_SET_STREAMING_MODE           = 108;
    public static final int    RT_SET_REQUESTREPLY_MODE            = 109;


    //  status types.
   
    public static final int STS_NO_ERROR                                                = 0;
    public static final int STS_UNKNOWN_ERROR                           = 1;
    public static final int STS_CONTROLLER_NACK                         = 2;
    public static final int STS_ECHO                                                        = 3;
    public static final int STS_CHECKSUM                                = 4;
    public static final int STS_SERIAL_PORT_TIMEOUT                     = 5;
    public static final int STS_SERIAL_PORT_CLOSED                      = 6;
    public static final int STS_CMD_DATA                                        = 7;
    
    /**
     * Codes 10 to 14 cover the client socket and network side; 8 and 9 have no constant and would
     * reach the default branch of getErrorStatusString.
     */
    public static final int STS_CLIENT_SOCKET_CLOSED            = 10;
    
    /**
     * This value is nonzero, so a request answered in demo mode reports didErrorOccur as true and
     * shows the demo-mode text instead of a success message.
     */
    public static final int STS_DEMO_MODE                                       = 11;
    
    public static final int STS_SOCKET_TIMEOUT                          = 12;
    public static final int STS_IO_EXCEPTION                            = 13;
    public static final int STS_UNKNOWN_HOST                            = 14;

    //...CAN controller errors...
    public static final int STS_CAN_CTRLR_TOGGLE_BIT					= 21;
    public static final int STS_CAN_CTRLR_COMMAND_SPEC					= 22;
    public static final int STS_CAN_CTRLR_NO_READ_ACCESS				= 23;
    public static final int STS_CAN_CTRLR_NO_WRITE_ACCESS				= 24;
    public static final int STS_CAN_CTRLR_PAR_NON_EXIST					= 25;
    public static final int STS_CAN_CTRLR_NO_ACCESS						= 26;
    public static final int STS_CAN_CTRLR_NO_PDO_MAPPING				= 27;
    public static final int STS_CAN_CTRLR_PDO_LENGTH					= 28;
    public static final int STS_CAN_CTRLR_HARDWARE						= 29;
    public static final int STS_CAN_CTRLR_INVALID_DATA_TYPE				= 30;
    public static final int STS_CAN_CTRLR_SUBINDEX						= 31;
    public static final int STS_CAN_CTRLR_VALUE_RANGE					= 32;
    public static final int STS_CAN_CTRLR_VALUE_TOO_BIG					= 33;
    public static final int STS_CAN_CTRLR_VALUE_TOO_SMALL				= 34;
    public static final int STS_CAN_CTRLR_GENERAL						= 35;
    public static final int STS_CAN_CTRLR_EEPROM_SAVE					= 36;
    public static final int STS_CAN_CTRLR_DEVICE_STATE					= 37;
    
    //...CAN driver errors...
    public static final int STS_CAN_DRIVER_XMTFULL						= 50;
    public static final int STS_CAN_DRIVER_OVERRUN						= 51;
    public static final int STS_CAN_DRIVER_BUSLIGHT						= 52;
    public static final int STS_CAN_DRIVER_BUSHEAVY						= 53;
    public static final int STS_CAN_DRIVER_BUSOFF						= 54;
    public static final int STS_CAN_DRIVER_QRCVEMPTY					= 55;
    public static final int STS_CAN_DRIVER_QOVERRUN						= 56;
    public static final int STS_CAN_DRIVER_QXMTFULL						= 57;
    public static final int STS_CAN_DRIVER_REGTEST						= 58;
    public static final int STS_CAN_DRIVER_NOVXD						= 59;
    public static final int STS_CAN_DRIVER_RESOURCE						= 60;
    public static final int STS_CAN_DRIVER_ILLPARAMTYPE					= 61;
    public static final int STS_CAN_DRIVER_ILLPARAMVAL					= 62;
    public static final int STS_CAN_DRIVER_ILLHANDLE					= 63;
    public static final int STS_CAN_DRIVER_TIMEOUT                    	= 80;
    public static final int STS_CAN_DRIVER_NO_DATA                    	= 81;
    
    //...DCC Error: Controller NACK
    public static final int STS_DCC_NACK_ERRGEN				= 0x0065;	/* General error */
    public static final int STS_DCC_NACK_ERRPAR				= 0x0066;	/* Parameter number out of range */
    public static final int STS_DCC_NACK_ERRNUM				= 0x0067;	/* Element number out of range */
    public static final int STS_DCC_NACK_ERRVAL				= 0x0068;	/* Value out of range */	
    public static final int STS_DCC_NACK_ERRLOW				= 0x0069;	/* Value too small */
    public static final int STS_DCC_NACK_ERRHGH				= 0x006A;	/* Value too big */
    public static final int STS_DCC_NACK_ERRSIZ				= 0x006B;	/* Invalid size */
    public static final int STS_DCC_NACK_ERRTYP				= 0x006C;	/* Invalid data type */
    public static final int STS_DCC_NACK_ERRFND				= 0x006D;	/* Not found error */
    public static final int STS_DCC_NACK_ERRACC				= 0x006E;	/* Access rights violation */
    public static final int STS_DCC_NACK_ERRREA				= 0x006F;	/* No read access right */
    public static final int STS_DCC_NACK_ERRWRI				= 0x0070;	/* No write access right */
    public static final int STS_DCC_NACK_ERRMAP				= 0x0071;	/* Mapping error */
    public static final int STS_DCC_NACK_ERRVER				= 0x0072;	/* Verify error */
    public static final int STS_DCC_NACK_ERRCRC				= 0x0073;	/* Cyclic redundance check error */
    public static final int STS_DCC_NACK_ERREOF				= 0x0074;	/* End of file error */
    public static final int STS_DCC_NACK_ERRCOM				= 0x0075;	/* Communication error */
    public static final int STS_DCC_NACK_ERRCMD				= 0x0076;	/* Command error */
    public static final int STS_DCC_NACK_ERRSHT				= 0x0077;	/* Power stage short circuit fault*/
    public static final int STS_DCC_NACK_ERRBSO				= 0x0078;	/* DC bus over voltage fault */
    public static final int STS_DCC_NACK_ERRRGN				= 0x0079;	/* Regen fault */
    public static final int STS_DCC_NACK_ERRAMH				= 0x007A;	/* Ambient over temperature fault */
    public static final int STS_DCC_NACK_ERRBRH				= 0x007B;	/* Bridge over temperature fault */ 
    public static final int STS_DCC_NACK_ERRMTH				= 0x007C;	/* Motor over temperature fault */
    public static final int STS_DCC_NACK_ERRENC				= 0x007D;	/* Encoder fault */
    public static final int STS_DCC_NACK_ERRRES				= 0x007E;	/* Resolver fault */
    public static final int STS_DCC_NACK_ERRSUP				= 0x007F;	/* Logic/analog supply fault */
    public static final int STS_DCC_NACK_ERRNVM				= 0x0080;	/* Database/nvm fault */
    public static final int STS_DCC_NACK_ERRCAN				= 0x0081;	/* CAN fault */
    public static final int STS_DCC_NACK_ERRDCB				= 0x0082;	/* DC bus fault */
    public static final int STS_DCC_NACK_ERRPRG				= 0x0083;	/* Program fault */
    public static final int STS_DCC_NACK_ERRCUR				= 0x0084;	/* Current loop fault */
    public static final int STS_DCC_NACK_ERRBRD				= 0x0085;	/* Board fault */
    public static final int STS_DCC_NACK_ERRHDW				= 0x0086;	/* Hardware error */
    public static final int STS_DCC_NACK_ERRTIM				= 0x0087;	/* Timeout error */
    public static final int STS_DCC_NACK_ERREEP				= 0x0088;	/* Internal non volatile memory (database) */
    public static final int STS_DCC_NACK_ERRRAM				= 0x0089;	/* Internal random access memory (internal variables) */
    public static final int STS_DCC_NACK_ERRMEM				= 0x008A;	/* Memory error */
    public static final int STS_DCC_NACK_ERRSTA				= 0x008B;	/* Error device state */
    public static final int STS_DCC_NACK_ERRSUB				= 0x008C;	/* Subindex out of Range */
    public static final int STS_DCC_NACK_ERRIDN				= 0x008D;	/* Identifier out of Range */ 
    public static final int STS_DCC_NACK_ERRSDN				= 0x008E;	/* Shutdown request error code */
    public static final int STS_DCC_NACK_ERRBOT				= 0x008F;	/* Return back to the bootloader request */
    public static final int STS_DCC_NACK_ERRRBT				= 0x0090;	/* System reset request */
    public static final int STS_DCC_NACK_ERRADR				= 0x0091;	/* Invalid address */
    public static final int STS_DCC_NACK_ERRIDX				= 0x0092;	/* Invalid index */
    public static final int STS_DCC_NACK_ERRSLT				= 0x0093;	/* Invalid slot */
    public static final int STS_DCC_NACK_ERROVR				= 0x0094;	/* Error overrun */
    public static final int STS_DCC_NACK_ERRMDL				= 0x0095;	/* Error in model */
    public static final int STS_DCC_NACK_ERRITL				= 0x0096;	/* Interlock error */
    public static final int STS_DCC_NACK_ERRCLS				= 0x0097;	/* Class ID not found */
    public static final int STS_DCC_NACK_ERRINS				= 0x0098;	/* Instance not found */
    public static final int STS_DCC_NACK_ERRATR				= 0x0099;	/* Attribute not found */
    public static final int STS_DCC_NACK_ERRCOD				= 0x009B;	/* Encoder error code */
    //...default unknown error status.
    public static final int STS_DCC_NACK_UNKNOWN            		= 156;
 	
    // request properties.
    private int                         m_iRequestType = 0;
    /**
     * Target of a socket-open request; only initialiseSocketOpenRequest sets it and the port.
     */
    private String                  m_strHost = null;
    private int                         m_iPort = 0;
    /**
     * No initialise method touches this flag; only setSocketOpen changes it, so its value survives
     * reuse of the object for another request type.
     */
    private boolean                 m_bSocketOpen = false;
    /**
     * Controller address and parameter size are set by the read and write initialisers and cleared
     * to zero by the configure-driver initialiser; the others leave them alone.
     */
    private int                         m_iControllerAddress = 0;
    private int                         m_iParameterSize = 0;
    /**
     * The three indices are set by read, write and configure-driver requests. This class only
     * stores and returns them and applies no range check.
     */
    private int                         m_iIndex1 = 0;
    private int                         m_iIndex2 = 0;
    private int                         m_iIndex3 = 0;
    /**
     * Declared as IDriverProxyListener, yet several initialisers take reply or status listener
     * types and store them here. That compiles only because those types are assignable to
     * IDriverProxyListener. getListener returns the base type, so reaching methods of a narrower
     * interface needs a cast.
     */
    private IDriverProxyListener    m_oListener = null;
    /**
     * Allocated once per instance at 64000 bytes and never replaced or cleared by this class.
     * Bytes written for one request stay until overwritten, and every new object pays for this
     * allocation.
     */
    private byte[]                  m_abDataBuffer = new byte[64000];
    /**
     * The attach-status-listener, start-polling and stop-polling initialisers take no id and leave
     * this unchanged. Those requests carry whatever id was set before (zero on a fresh object)
     * unless setRequestId is called.
     */
    private int                         m_iRequestId = 0;
    /**
     * Zero means STS_NO_ERROR, so a request reads as successful until setStatus records something
     * else. There is no getter; the value is exposed only through didErrorOccur and
     * getStatusString.
     */
    private int                         m_iStatus = 0;
	
	
    /**
     * Leaves every field at its declared initial value; an initialise method must run before the
     * request type means anything.
     */
    public CDriverProxyRequest() {
    }
    
    //...accessors.
    public int getRequestType() {
    	return m_iRequestType;
    }
    public String getHost() {
    	return m_strHost;
    }
    public int getPort() {
    	return m_iPort;
    }
    public boolean getSocketOpen() {
    	return m_bSocketOpen;
    }
    public int getControllerAddress() {
    	return m_iControllerAddress;
    }
    public int getParameterSize() {
    	return m_iParameterSize;
    }
    public int getIndex1() {
    	return m_iIndex1;
    }
    public int getIndex2() {
    	return m_iIndex2;
    }
    public int getIndex3() {
    	return m_iIndex3;
    }
    public IDriverProxyListener getListener() {
    	return m_oListener;
    }
    /**
     * Returns the object's own array, not a copy, so writes through the result change this
     * request's buffer directly.
     */
    public byte[] getDataBuffer() {
    	return m_abDataBuffer;
    }
    public int getRequestId() {
    	return m_iRequestId;
    }
	
    // mutators
    public void setSocketOpen(boolean bSocketOpen) {
    	m_bSocketOpen = bSocketOpen;
    }
    /**
     * The only way the status changes. Call it once the request has been handled, because
     * didErrorOccur and getStatusString both read this value. Any int is accepted, and codes with
     * no case surface later as "Unknown Error".
     */
    public void setStatus(int iStatus) {
    	m_iStatus = iStatus;
    }
    /**
     * Lets a caller give an id to requests whose initialiser takes none, or replace the id after
     * initialising.
     */
    public void setRequestId(int iRequestId) {
    	m_iRequestId = iRequestId;
    }
    
    // methods.
    public void initialiseSocketOpenRequest(
    	               String strHost,
                       int iPort,
                       IDriverProxyListener oListener,
                       int iRequestId)
    {
        //  store request parameters.
    	m_iRequestType = RT_SOCKET_OPEN ;
        m_strHost = strHost;
        m_iPort = iPort;
        m_oListener = oListener;
        m_iRequestId = iRequestId;
    }
    
    /**
     * Writes type, listener and id only; on a reused object, host and port from an earlier open
     * request stay in place.
     */
    public void initialiseSocketCloseRequest(IDriverProxyReplyListener oListener,
                                      int iRequestId)
    {
        //  store request parameters.
    	m_iRequestType = RT_SOCKET_CLOSE ;
        m_oListener = oListener;
        m_iRequestId = iRequestId;
    }

    /**
     * Like the close request, it changes only type, listener and id.
     */
    public void initialiseSocketStatusRequest(IDriverProxyReplyListener oListener,
                                       int iRequestId)
    {
        //  store request parameters.
    	m_iRequestType = RT_SOCKET_STATUS ;
        m_oListener = oListener;
        m_iRequestId = iRequestId;
    }
    
    /**
     * Stamps RT_SHUTDOWN_DRIVER, so on success getStatusString returns the shutdown message for
     * this request.
     */
    public void initialiseCloseDriverRequest(IDriverProxyReplyListener  oListener,
    						   		int iRequestId)
    {
        //  store request parameters.
    	m_iRequestType = RT_SHUTDOWN_DRIVER;
        m_oListener = oListener;
        m_iRequestId = iRequestId;
    }

    /**
     * Type, listener and id are the only fields written; the run-mode initialiser below does the
     * same with RT_SET_RUN_MODE.
     */
    public void initialiseSwitchToDemoModeRequest(IDriverProxyReplyListener  oListener,
    								       int iRequestId)
	 {
	     //  store request parameters.
		m_iRequestType = RT_SET_DEMO_MODE ;
	     m_oListener = oListener;
	     m_iRequestId = iRequestId;
	 }
    public void initialiseSwitchToRunModeRequest(IDriverProxyReplyListener  oListener,
    							   		  int iRequestId)
	 {
	     //  store request parameters.
		m_iRequestType = RT_SET_RUN_MODE ;
	     m_oListener = oListener;
	     m_iRequestId = iRequestId;
	 }
    /**
     * Takes no request id, so m_iRequestId keeps its earlier value. The status listener goes into
     * the base-typed listener field.
     */
    public void initialiseAttachStatusListenerRequest(IDriverProxyStatusListener  oListener)
	 {
	     //  store request parameters.
		m_iRequestType = RT_ATTACH_STATUS_LISTENER ;
	     m_oListener = oListener;
	 }
    /**
     * Like the stop-polling initialiser, it accepts any IDriverProxyListener and leaves the
     * request id untouched.
     */
    public void initialiseStartPollingStatusListenersRequest(IDriverProxyListener  oListener)
	 {
	     //  store request parameters.
		m_iRequestType = RT_START_POLLING_STATUS_LISTENERS ;
	     m_oListener = oListener;
	 }
    public void initialiseStopPollingStatusListenersRequest(IDriverProxyListener  oListener)
	 {
	     //  store request parameters.
		m_iRequestType = RT_STOP_POLLING_STATUS_LISTENERS ;
	     m_oListener = oListener;
	 }
    

    /**
     * The streaming and request-reply initialisers differ only in the type code they stamp.
     */
    public void initialiseSetStreamingModeRequest(IDriverProxyReplyListener  oListener,
            							   int iRequestId)
	 {
	     //  store request parameters.
		m_iRequestType = RT_SET_STREAMING_MODE ;
	     m_oListener = oListener;
	     m_iRequestId = iRequestId;
	 }
    public void initialiseSetRequestReplyModeRequest(IDriverProxyReplyListener  oListener,
            								  int iRequestId)
	 {
	     //  store request parameters.
		m_iRequestType = RT_SET_REQUESTREPLY_MODE ;
	     m_oListener = oListener;
	     m_iRequestId = iRequestId;
	 }

    /**
     * Fills every addressing field, so a reused object keeps no stale address, size or index after
     * this call. Host, port, socket flag, status and buffer contents stay as they were.
     */
    public void initialiseParameterReadRequest(
                       int iControllerAddress,
                       int iParameterSize,
                       int iIndex1,
                       int iIndex2,
                       int iIndex3,
                       IDriverProxyReplyListener  oListener,
                       int iRequestId)
    {
        //  store request parameters.
    	m_iRequestType = RT_READ_PARAM;
        m_iControllerAddress = iControllerAddress;
        m_iParameterSize = iParameterSize;
        m_iIndex1 = iIndex1;
        m_iIndex2 = iIndex2;
        m_iIndex3 = iIndex3;
        m_oListener = oListener;
        m_iRequestId = iRequestId;
    }

    /**
     * Identical to the read initialiser except that it stamps RT_WRITE_PARAM; it does not touch
     * the data buffer.
     */
    public void initialiseParameterWriteRequest(
                       int iControllerAddress,
                       int iParameterSize,
                       int iIndex1,
                       int iIndex2,
                       int iIndex3,
                       IDriverProxyReplyListener oListener,
                       int iRequestId)
    {
        //  store request parameters.
    	m_iRequestType = RT_WRITE_PARAM;
        m_iControllerAddress = iControllerAddress;
        m_iParameterSize = iParameterSize;
        m_iIndex1 = iIndex1;
        m_iIndex2 = iIndex2;
        m_iIndex3 = iIndex3;
        m_oListener = oListener;
        m_iRequestId = iRequestId;
    }
    
    /**
     * Takes only the three indices and forces address and size to zero, so values from an earlier
     * read or write do not carry over.
     */
    public void initialiseConfigureDriverRequest(
    						   int iIndex1,
		                       int iIndex2,
		                       int iIndex3,
                       		   IDriverProxyReplyListener oListener,
                       		   int iRequestId)
    {
        //  store request parameters
    	m_iRequestType = RT_CONFIGURE_DRIVER;
        m_iControllerAddress = 0;
        m_iParameterSize = 0;
        m_iIndex1 = iIndex1;
        m_iIndex2 = iIndex2;
        m_iIndex3 = iIndex3;
        m_oListener = oListener;
        m_iRequestId = iRequestId;
    }

    /**
     * Builds display text from two fields. With status zero it picks a success message by request
     * type; otherwise it defers to getErrorStatusString. Example: a write request with status 0
     * gives "Write Successful (Controller ACK)", and the same request after
     * setStatus(STS_CHECKSUM) gives "Checksum Error".
     */
    public String getStatusString() {
        String  strStatusString = "";

        // Only an exact zero counts as success; every other value, negative ones included, takes
        // the error path.
        if (m_iStatus == STS_NO_ERROR) {
            switch (m_iRequestType) {
	            case RT_READ_PARAM:
	                strStatusString = "Read Successful (Controller ACK)";
	                break;
	            case RT_WRITE_PARAM:
	                strStatusString = "Write Successful (Controller ACK)";
	                break;
	            case RT_CONFIGURE_DRIVER:
	                strStatusString = "Configure Driver Successful";
	                break;
	            case RT_SHUTDOWN_DRIVER:
	                strStatusString = "Shutdown Driver Successful";
	                break;
	            case RT_SOCKET_OPEN:
	                strStatusString = "Socket Open Successful";
	                break;
	            case RT_SOCKET_CLOSE:
	                strStatusString = "Socket Close Successful";
	                break;
	            case RT_SOCKET_STATUS:
	                strStatusString = "Socket Status Successful";
	                break;
	            case RT_SET_DEMO_MODE:
	                strStatusString = "Set Demo Mode Successful";
	                break;
	            case RT_SET_RUN_MODE:
	                strStatusString = "Set Run Mode Successful";
	                break;
	            case RT_ATTACH_STATUS_LISTENER:
	                strStatusString = "Attach Status Listener Successful";
	                break;
	            case RT_START_POLLING_STATUS_LISTENERS:
	                strStatusString = "Start Polling Status Listeners Successful";
	                break;
	            case RT_STOP_POLLING_STATUS_LISTENERS:
	                strStatusString = "Stop Polling Status Listeners Successful";
	                break;
	            case RT_SET_STREAMING_MODE:
	                strStatusString = "Set Streaming Mode Successful";
	                break;
	            case RT_SET_REQUESTREPLY_MODE:
	                strStatusString = "Set Request Reply Mode Successful";
	                break;
	        	// Reached for a type code outside the RT_ list, such as 0 on a fresh object. With
	        	// assertions enabled this throws AssertionError; with them off, the string keeps
	        	// its initial value.
	        	default:
	            	assert(false);
	        }
        }
        else {
            // For any nonzero status the text depends on the code alone, not on the request type.
            strStatusString = getErrorStatusString();
        }

        return strStatusString;
    }

    /**
     * True for every nonzero status, STS_DEMO_MODE included, and false only for zero. A request
     * whose status was never set therefore reports no error.
     */
    public boolean didErrorOccur() {
        boolean bErrorOccured = false;

        if (m_iStatus == STS_NO_ERROR) {
            bErrorOccured = false;
        }
        else {
             bErrorOccured = true;
        }

        return bErrorOccured;
    }

    /**
     * Maps a status code to text by band. Only getStatusString calls it, and only with a nonzero
     * status. Codes with no case, such as 8 or 15, return "Unknown Error" when assertions are off.
     */
    private String getErrorStatusString() {
        // Fallback text; the default branch sets the same string again before its assertion.
        String  strStatusString = "Unknown Error";

        switch (m_iStatus) {
            case STS_NO_ERROR:
                strStatusString = "No Error";
                break;
            case STS_UNKNOWN_ERROR:
                strStatusString = "Unknown Error";
                break;
            case STS_CONTROLLER_NACK:
                strStatusString = "Controller NACK";
                break;
            case STS_ECHO:
                strStatusString = "Echo Error";
                break;
            case STS_CHECKSUM:
                strStatusString = "Checksum Error";
                break;
            case STS_SERIAL_PORT_TIMEOUT:
                strStatusString = "Communication Port Timeout Error";
                break;
            case STS_SERIAL_PORT_CLOSED:
                strStatusString = "Communication Port Closed Error";
                break;
            case STS_CMD_DATA:
                strStatusString = "CMD Data Error";
                break;
            case STS_CLIENT_SOCKET_CLOSED:
                strStatusString = "Client socket closed.";
                break;
            case STS_DEMO_MODE:
                strStatusString = "Demo mode, no actual request made.";
                break;
            case STS_SOCKET_TIMEOUT:
                strStatusString = "Socket connection timeout.";
                break;
            case STS_IO_EXCEPTION:
                strStatusString = "IO exception.";
                break;
            case STS_UNKNOWN_HOST:
                strStatusString = "Unknown host.";
                break;
        	
            //...CAN controller errors
            case STS_CAN_CTRLR_TOGGLE_BIT:
            	strStatusString = "Driver Error: toggle bit not altered";
            	break;
            case STS_CAN_CTRLR_COMMAND_SPEC:
            	strStatusString = "Driver Error: command specifier not valid or unknown";
            	break;
            case STS_CAN_CTRLR_NO_READ_ACCESS:
            	strStatusString = "Driver Error: no read access right";
            	break;
            case STS_CAN_CTRLR_NO_WRITE_ACCESS:
            	strStatusString = "Driver Error: no write access right";
            	break;
            case STS_CAN_CTRLR_PAR_NON_EXIST:
            	strStatusString = "Driver Error: parameter doesn't exist";
            	break;
            case STS_CAN_CTRLR_NO_ACCESS:
            	strStatusString = "Driver Error: access not allowed";
            	break;
            case STS_CAN_CTRLR_NO_PDO_MAPPING:
            	strStatusString = "Driver Error: object cannot be mapped into PDO";
            	break;
            case STS_CAN_CTRLR_PDO_LENGTH:
            	strStatusString = "Driver Error: number and size exceeds PDO length";
            	break;
            case STS_CAN_CTRLR_HARDWARE:
            	strStatusString = "Driver Error: access failed due to hardware error";
            	break;
            case STS_CAN_CTRLR_INVALID_DATA_TYPE:
            	strStatusString = "Driver Error: invalid data type";
            	break;
            case STS_CAN_CTRLR_SUBINDEX:
            	strStatusString = "Driver Error: subindex out of range";
            	break;
            case STS_CAN_CTRLR_VALUE_RANGE:
            	strStatusString = "Driver Error: value out of range";
            	break;
            case STS_CAN_CTRLR_VALUE_TOO_BIG:
            	strStatusString = "Driver Error: value too big";
            	break;
            case STS_CAN_CTRLR_VALUE_TOO_SMALL:
            	strStatusString = "Driver Error: value too small";
            	break;
            case STS_CAN_CTRLR_GENERAL:
            	strStatusString = "Driver Error: general error";
            	break;
            case STS_CAN_CTRLR_EEPROM_SAVE:
            	strStatusString = "Driver Error: eeprom save error (signature)";
            	break;
            case STS_CAN_CTRLR_DEVICE_STATE:
            	strStatusString = "Driver Error: data cannot be transferred due to device state";
            	break;
            
            //...CAN driver errors
            case STS_CAN_DRIVER_XMTFULL:
            	strStatusString = "CAN Driver Error: XMTFULL";
            	break;
            case STS_CAN_DRIVER_OVERRUN:
            	strStatusString = "CAN Driver Error: OVERRUN";
            	break;
            case STS_CAN_DRIVER_BUSLIGHT:
            	strStatusString = "CAN Driver Error: BUSLIGHT";
            	break;
            case STS_CAN_DRIVER_BUSHEAVY:
            	strStatusString = "CAN Driver Error: BUSHEAVY";
            	break;               
            case STS_CAN_DRIVER_BUSOFF:
            	strStatusString = "CAN Driver Error: BUSOFF";
            	break;               
            case STS_CAN_DRIVER_QRCVEMPTY:
            	strStatusString = "CAN Driver Error: QRCVEMPTY";
            	break;               
            case STS_CAN_DRIVER_QOVERRUN:
            	strStatusString = "CAN Driver Error: QOVERRUN";
            	break;               
            case STS_CAN_DRIVER_QXMTFULL:
            	strStatusString = "CAN Driver Error: QXMTFULL";
            	break;               
            case STS_CAN_DRIVER_REGTEST:
            	strStatusString = "CAN Driver Error: REGTEST";
            	break;               
            case STS_CAN_DRIVER_NOVXD:
            	strStatusString = "CAN Driver Error: NOVXD";
            	break;               
            case STS_CAN_DRIVER_RESOURCE:
            	strStatusString = "CAN Driver Error: RESOURCE";
            	break;               
            case STS_CAN_DRIVER_ILLPARAMTYPE:
            	strStatusString = "CAN Driver Error: ILLPARAMTYPE";
            	break;               
            case STS_CAN_DRIVER_ILLPARAMVAL:
            	strStatusString = "CAN Driver Error: ILLPARAMVAL";
            	break;               
            case STS_CAN_DRIVER_ILLHANDLE:
            	strStatusString = "CAN Driver Error: ILLHANDLE";
            	break;
            // Codes 80 and 81 sit apart from the 50 to 63 run but are handled in this same block.
            case STS_CAN_DRIVER_TIMEOUT:
                strStatusString = "CAN Driver Timeout Error";
                break;
            case STS_CAN_DRIVER_NO_DATA:
            	strStatusString = "CAN Driver Error: No Data";
            	break;             
            
            //...DCC Driver errors 
            case STS_DCC_NACK_ERRGEN:
            	strStatusString = "DCC Driver Error - Controller NACK: General Error";
            	break;
            case STS_DCC_NACK_ERRPAR:
            	strStatusString = "DCC Driver Error - Controller NACK: Parameter number out of range";
            	break;
            case STS_DCC_NACK_ERRNUM:
            	strStatusString = "DCC Driver Error - Controller NACK: Element number out of range";
            	break;
            case STS_DCC_NACK_ERRVAL:
            	strStatusString = "DCC Driver Error - Controller NACK: Value out of range";
            	break;	
            case STS_DCC_NACK_ERRLOW:
            	strStatusString = "DCC Driver Error - Controller NACK: Value too small";
            	break;
            case STS_DCC_NACK_ERRHGH:
            	strStatusString = "DCC Driver Error - Controller NACK: Value too big";
            	break;
            case STS_DCC_NACK_ERRSIZ:
            	strStatusString = "DCC Driver Error - Controller NACK: Invalid size";
            	break;
            case STS_DCC_NACK_ERRTYP:
            	strStatusString = "DCC Driver Error - Controller NACK: Invalid data type";
            	break;
            case STS_DCC_NACK_ERRFND:
            	strStatusString = "DCC Driver Error - Controller NACK: Not found error";
            	break;
            case STS_DCC_NACK_ERRACC:
            	strStatusString = "DCC Driver Error - Controller NACK: Access rights violation";
            	break;
            case STS_DCC_NACK_ERRREA:
            	strStatusString = "DCC Driver Error - Controller NACK: No read access right";
            	break;
            case STS_DCC_NACK_ERRWRI:
            	strStatusString = "DCC Driver Error - Controller NACK: No write access right";
            	break;
            case STS_DCC_NACK_ERRMAP:
            	strStatusString = "DCC Driver Error - Controller NACK: Mapping error";
            	break;
            case STS_DCC_NACK_ERRVER:
            	strStatusString = "DCC Driver Error - Controller NACK: Verify error";
            	break;
            case STS_DCC_NACK_ERRCRC:
            	strStatusString = "DCC Driver Error - Controller NACK: Cyclic redundancy check error";
            	break;
            case STS_DCC_NACK_ERREOF:
            	strStatusString = "DCC Driver Error - Controller NACK: End of file error";
            	break;
            case STS_DCC_NACK_ERRCOM:
            	strStatusString = "DCC Driver Error - Controller NACK: Communication error";
            	break;
                case STS_DCC_NACK_ERRCMD:
                strStatusString = "DCC Driver Error - Controller NACK: Command error";
                break;
            case STS_DCC_NACK_ERRSHT:
            	strStatusString = "DCC Driver Error - Controller NACK: Power stage short circuit fault";
            	break;
            case STS_DCC_NACK_ERRBSO:
            	strStatusString = "DCC Driver Error - Controller NACK: DC bus over voltage fault";
            	break;
            case STS_DCC_NACK_ERRRGN:
            	strStatusString = "DCC Driver Error - Controller NACK: Regen fault";
            	break;
            case STS_DCC_NACK_ERRAMH:
            	strStatusString = "DCC Driver Error - Controller NACK: Ambient over temperature";
            	break;	
            case STS_DCC_NACK_ERRBRH:
            	strStatusString = "DCC Driver Error - Controller NACK: Bridge over temperature fault";
            	break;
            case STS_DCC_NACK_ERRMTH:
            	strStatusString = "DCC Driver Error - Controller NACK: Motor over temperature fault";
            	break;
            case STS_DCC_NACK_ERRENC:
            	strStatusString = "DCC Driver Error - Controller NACK: Encoder fault";
            	break;
            case STS_DCC_NACK_ERRRES:
            	strStatusString = "DCC Driver Error - Controller NACK: Resolver fault";
            	break;
            case STS_DCC_NACK_ERRSUP:
            	strStatusString = "DCC Driver Error - Controller NACK: Logic/analog supply fault";
            	break;
            case STS_DCC_NACK_ERRNVM:
            	strStatusString = "DCC Driver Error - Controller NACK: Database/nvm fault";
            	break;
            case STS_DCC_NACK_ERRCAN:
            	strStatusString = "DCC Driver Error - Controller NACK: CAN fault";
            	break;
            case STS_DCC_NACK_ERRDCB:
            	strStatusString = "DCC Driver Error - Controller NACK: DC bus fault";
            	break;
            case STS_DCC_NACK_ERRPRG:
            	strStatusString = "DCC Driver Error - Controller NACK: Program fault";
            	break;
            case STS_DCC_NACK_ERRCUR:
            	strStatusString = "DCC Driver Error - Controller NACK: Current loop fault";
            	break;
            case STS_DCC_NACK_ERRBRD:
            	strStatusString = "DCC Driver Error - Controller NACK: Board fault";
            	break;	
            case STS_DCC_NACK_ERRHDW:
            	strStatusString = "DCC Driver Error - Controller NACK: Hardware error";
            	break;
            case STS_DCC_NACK_ERRTIM:
            	strStatusString = "DCC Driver Error - Controller NACK: Timeout error";
            	break;
            case STS_DCC_NACK_ERREEP:
            	strStatusString = "DCC Driver Error - Controller NACK: Internal Nonvolatile Memory";
            	break;
            case STS_DCC_NACK_ERRRAM:
            	strStatusString = "DCC Driver Error - Controller NACK: Internal Random Access Memory";
            	break;
            case STS_DCC_NACK_ERRMEM:
            	strStatusString = "DCC Driver Error - Controller NACK: Memory Error";
            	break;
            case STS_DCC_NACK_ERRSTA:
            	strStatusString = "DCC Driver Error - Controller NACK: Error Device State";
            	break;
            case STS_DCC_NACK_ERRSUB:
            	strStatusString = "DCC Driver Error - Controller NACK: Subindex out of Range";
            	break;
            case STS_DCC_NACK_ERRIDN:
            	strStatusString = "DCC Driver Error - Controller NACK: Identifier out of Range";
            	break;
            case STS_DCC_NACK_ERRSDN:
            	strStatusString = "DCC Driver Error - Controller NACK: Shutdown Request Error Code";
            	break;
            case STS_DCC_NACK_ERRBOT:
            	strStatusString = "DCC Driver Error - Controller NACK: Return Back to Bootloader Request";
            	break;
            case STS_DCC_NACK_ERRRBT:
            	strStatusString = "DCC Driver Error - Controller NACK: System Reset Request";
            	break;
            case STS_DCC_NACK_ERRADR:
            	strStatusString = "DCC Driver Error - Controller NACK: Invalid Address";
            	break;
            case STS_DCC_NACK_ERRIDX:
            	strStatusString = "DCC Driver Error - Controller NACK: Invalid Index";
            	break;
            case STS_DCC_NACK_ERRSLT:
            	strStatusString = "DCC Driver Error - Controller NACK: Invalid Slot";
            	break;
            case STS_DCC_NACK_ERROVR:
            	strStatusString = "DCC Driver Error - Controller NACK: Error Overrun";
            	break;
            case STS_DCC_NACK_ERRMDL:
            	strStatusString = "DCC Driver Error - Controller NACK: Error in Model";
            	break;
            case STS_DCC_NACK_ERRITL:
            	strStatusString = "DCC Driver Error - Controller NACK: Interlock Error";
            	break;
            case STS_DCC_NACK_ERRCLS:
            	strStatusString = "DCC Driver Error - Controller NACK: Class ID Not Found";
            	break;
            case STS_DCC_NACK_ERRINS:
            	strStatusString = "DCC Driver Error - Controller NACK: Instance Not found";
            	break;
            case STS_DCC_NACK_ERRATR:
            	strStatusString = "DCC Driver Error - Controller NACK: Attribute Not found";
            	break;

            case STS_DCC_NACK_ERRCOD:
            	strStatusString = "DCC Driver Error - Controller NACK: Encoder Error Code vailable";
            	break;
            // Decimal 156, the catch-all DCC code, has its own message, distinct from the generic
            // "Unknown Error" given to codes with no case.
            case STS_DCC_NACK_UNKNOWN:
            	strStatusString = "DCC Driver Error - Controller NACK: Unknown Error";
            	break;
            	
            // Catches any code not listed above. With assertions enabled it throws AssertionError
            // after setting the text, so a newly added status constant needs a case here or it
            // fails when run with assertions on.
            default:
                strStatusString = "Unknown Error";
                assert(false);
        }

        return strStatusString;
    }
}
