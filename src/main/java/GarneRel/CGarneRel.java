package GarneRel;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The motor database class supports the tasks of creating, loading and saving a motor database
 * The class offers methods to create a motor database, to load a motor database from file, to save a
 * motor database to a file and access the motor database's motor records.
 */
public class CGarneRel implements IGarneRel {
   /**
    * Keyed by motor name. It holds the same motor objects that m_oMotorNames lists, and that list
    * gives the order used when saving.
    */
   private Hashtable<String, IMotor> m_oMotorHashtable;     // Motors hashtable
   /**
    * Insertion order of the names is the record order written by save(). Each name is stored once
    * by load() and by addMotor().
    */
   private Vector<String> m_oMotorNames;                    // List of motor names (in the database)
   private String m_strFileName;                           // Motor database file name (comprising the path)
   private static CGarneRel s_oGarneRel = null;
   private Vector<IGarneRelStateListener> m_oVectorStateListeners = new Vector<IGarneRelStateListener>();
   /**
    * Set only from the first token of the file's first line. It is written back unchanged by
    * save(), so saving never changes a file's access mode.
    */
   private boolean m_bWriteAccess = false;                  // true - Access=ReadWrite, false - Access=Read
   /**
    * Created at the start of each load() and disposed at its end. It is referenced only while a
    * load is running.
    */
   private CProgressBarDlg m_oProgressBarDlg = null;        // Stores the progress bar dialog while loading the database

   /**
    * Gets whether the motor database has write access
    * @return - true - the motor database has write access, false - the motor database does not have write access
    */
   @Override
   public boolean getWriteAccess() {
      return m_bWriteAccess;
   }
   
   /**
    * Constructor
    * @param strGarneRelFileNameAndPath - The motor database file name (comprising the path)
    */
   public CGarneRel(String strGarneRelFileNameAndPath) {
      m_oMotorHashtable = new Hashtable<>();
      m_oMotorNames = new Vector<>();
      m_strFileName = strGarneRelFileNameAndPath;
      
      // Load the motor database
      try {
         load();
      }
      catch (Exception e) {
         e.getMessage();
         // A database that did not load whole is kept read only, so no save writes the records
         // read so far over the file; its loading bar is closed here.
         m_bWriteAccess = false;
         if (m_oProgressBarDlg != null) {
            closeProgressBarDialog();
         }
         JOptionPane.showMessageDialog(null, "An error occurred while loading the database!");
      }
   }
   
   /**
    * Attaches a state listener to the motor database.
    * Whenever the motor database transitions to the new state all attached listeners will be notified.
    * @param oStateListener - State listener to attach
    */
   @Override
   public void attachStateListener(IGarneRelStateListener oStateListener) {
      m_oVectorStateListeners.addElement(oStateListener);
   }
   
   /**
    * Detaches a state listener from the motor database.
    * Whenever the motor database transitions to the new state all attached listeners will be notified.
    * @param oStateListener - State listener to detach
    */
   @Override
   public void detachStateListener(IGarneRelStateListener oStateListener) {
      m_oVectorStateListeners.removeElement(oStateListener);
   }
   
   /**
    * The motor database transitioned to the new state - database saved
    */
   private void notifyStateListenersDatabaseSaved() {
      // Listeners are called in the order they were attached, on the caller's thread, and only
      // after the file has been closed.
      IGarneRelStateListener oGarneRelStateListener = null;
      Enumeration<IGarneRelStateListener> oListEnum = m_oVectorStateListeners.elements();
      
      while (oListEnum.hasMoreElements()) {
         oGarneRelStateListener = oListEnum.nextElement();
         oGarneRelStateListener.onGarneRelSaved();
      }
   }
   
   /**
    * Loads the motor database - simplified format
    * @throws FileNotFoundException if database file not found
    * @throws IOException if an I/O error occurred reading from the file or a malformed or unmappable byte sequence is read
    */
   private void load() throws FileNotFoundException, IOException {
      // File parsing variables      
      FileReader      oFileReader = null;
      BufferedReader  oBufferedReader = null;
      String          strRecord = null;
      StringTokenizer oRecordFieldTokenizer = null;
      CMotor          oMotor = null;
      int             iDatabaseSize = 0, iSteppedProgressCount = 0;
      
      // The whole file is read once first only to size the progress bar. The count includes the
      // three header lines and any ';' lines, so the bar's maximum is at least the number of
      // records. For example, a file with 3 header lines, 2 comments and 50 motors gives a maximum
      // of 55 and a final value of 50.
      iDatabaseSize = determineDatabaseSize();// Database size determines progress bar dialog's maximum 
      openProgressBarDialog(iDatabaseSize, "Loading Motor Database");   
      oFileReader = new FileReader(m_strFileName);
      oBufferedReader = new BufferedReader(oFileReader);
      // This must consume line 1 before the two skips below. Otherwise the skips would land on the
      // wrong lines and the first motor would be read as a header.
      readDatabaseHeaderInformation(oBufferedReader); // Read the first (access) row

      // These lines are discarded without looking at their content. The title line may therefore
      // contain spaces (for example "Nominal Voltage") without affecting parsing.
      strRecord = oBufferedReader.readLine();         // String containing a described column headers
      strRecord = oBufferedReader.readLine();         // String containing a dashed line
      // If the file ends before this point, strRecord is null and the loop below never runs, which
      // leaves an empty database.
      strRecord = oBufferedReader.readLine();         // First data record
     
      while(strRecord != null) {
         // ';' lines are skipped only where a record is expected. A line containing only spaces is
         // not skipped and fails on the first nextToken().
         while (strRecord != null && strRecord.startsWith(";")) {// Do not parse comments
            strRecord = oBufferedReader.readLine();// Read the next data record
         }
         if (strRecord == null) {
            break;
         }
         
         // Only data records advance the bar; header and comment lines do not.
         iSteppedProgressCount = iSteppedProgressCount + 1;
         m_oProgressBarDlg.setValue(iSteppedProgressCount);

         // The default StringTokenizer splits on space, tab and line breaks. Runs of padding
         // spaces written by getFieldString() therefore count as one separator.
         oRecordFieldTokenizer = new StringTokenizer(strRecord);

         // 1st data field
         String strMotorName = oRecordFieldTokenizer.nextToken();

         // Following data fields
         String strIo                                 = oRecordFieldTokenizer.nextToken();
         String strImax                               = oRecordFieldTokenizer.nextToken();
         String strNn                                 = oRecordFieldTokenizer.nextToken();
         String strNmax                               = oRecordFieldTokenizer.nextToken();
         String strJ                                  = oRecordFieldTokenizer.nextToken();
         String strKt                                 = oRecordFieldTokenizer.nextToken();
         String strRtt                                = oRecordFieldTokenizer.nextToken();
         String strLtt                                = oRecordFieldTokenizer.nextToken();
         String strLttMod                             = oRecordFieldTokenizer.nextToken();
         String strLd                                 = oRecordFieldTokenizer.nextToken();
         String strLq                                 = oRecordFieldTokenizer.nextToken();
         String strPm                                 = oRecordFieldTokenizer.nextToken();
         String strPr                                 = oRecordFieldTokenizer.nextToken();
         String strOres                               = oRecordFieldTokenizer.nextToken();
         String strMotorThermistorPresent             = oRecordFieldTokenizer.nextToken();
         String strNominalVoltage                     = oRecordFieldTokenizer.nextToken();
         String strAPHAPOS                            = oRecordFieldTokenizer.nextToken();
         String strID                                 = oRecordFieldTokenizer.nextToken();
         String strSG                                 = oRecordFieldTokenizer.nextToken();
         String strEncoderOrResolverFeedback          = oRecordFieldTokenizer.nextToken();
         String strEncoderPulsesNumber                = oRecordFieldTokenizer.nextToken();
         String strT200_3_ILoopGain                   = oRecordFieldTokenizer.nextToken();
         String strT200_4_ILoopGain                   = oRecordFieldTokenizer.nextToken();
         String strT200_5_ILoopGain                   = oRecordFieldTokenizer.nextToken();
         String strT200_6_ILoopGain                   = oRecordFieldTokenizer.nextToken();
         String strT200_7_ILoopGain                   = oRecordFieldTokenizer.nextToken();
         String strPTCNTCThreshold                    = oRecordFieldTokenizer.nextToken();
         String strDS2000MicroDSIniPhaseShift         = oRecordFieldTokenizer.nextToken();
         String strDS2000MicroDSMaxPhaseShift         = oRecordFieldTokenizer.nextToken(); 
 
         String strKe                                 = oRecordFieldTokenizer.nextToken();  
         String strIn                                 = oRecordFieldTokenizer.nextToken(); 

         String strDS2100_dp                          = oRecordFieldTokenizer.nextToken();		
         String strDS2100_di                          = oRecordFieldTokenizer.nextToken();	
         String strDS2100_qp                          = oRecordFieldTokenizer.nextToken();	
         String strDS2100_qi                          = oRecordFieldTokenizer.nextToken();
         String strDS2100_oap                         = oRecordFieldTokenizer.nextToken();
         String strDS2100_oai                         = oRecordFieldTokenizer.nextToken();
         String strDS2100_obp                         = oRecordFieldTokenizer.nextToken();
         String strDS2100_obi                         = oRecordFieldTokenizer.nextToken();
         String strDS2100_cali                        = oRecordFieldTokenizer.nextToken();
         String strDS2100_calk                        = oRecordFieldTokenizer.nextToken();
         String strrref                               = oRecordFieldTokenizer.nextToken();
         String strDS2100_comfbk                      = oRecordFieldTokenizer.nextToken();
         String strDS2100_comofs                      = oRecordFieldTokenizer.nextToken();
         String strDS2100_enctyp                      = oRecordFieldTokenizer.nextToken();
         String strDS2100_encsup                      = oRecordFieldTokenizer.nextToken();
         String strencinc                             = oRecordFieldTokenizer.nextToken();
         String strssibit                             = oRecordFieldTokenizer.nextToken();
         String strDS2100_ssicod                      = oRecordFieldTokenizer.nextToken();
         String strDS2100_ssimsk                      = oRecordFieldTokenizer.nextToken();
         String strVmax                               = oRecordFieldTokenizer.nextToken();
         String strVrgnoff                            = oRecordFieldTokenizer.nextToken();
         String strVrgnon                             = oRecordFieldTokenizer.nextToken();
         String strDS2100_ntca0                       = oRecordFieldTokenizer.nextToken();
         String strDS2100_ntca1                       = oRecordFieldTokenizer.nextToken();
         String strDS2100_ntca2                       = oRecordFieldTokenizer.nextToken();
         String strDS2100_ntca3                       = oRecordFieldTokenizer.nextToken();
         String strDS2100_ntcmin                      = oRecordFieldTokenizer.nextToken();
         String strDS2100_ntcmax                      = oRecordFieldTokenizer.nextToken();
         String strDS2100_tlmena                      = oRecordFieldTokenizer.nextToken();
         String strDS2100_tlmstt                      = oRecordFieldTokenizer.nextToken();
         String strDS2100_tlmspn                      = oRecordFieldTokenizer.nextToken();
         String strTmax                               = oRecordFieldTokenizer.nextToken();
         String strMassCu                             = oRecordFieldTokenizer.nextToken();
         String strMn                                 = oRecordFieldTokenizer.nextToken();
         String strMotorID                            = oRecordFieldTokenizer.nextToken();
       
         // Optional trailing fields default to "-" when missing
         String strEncIncPhs;
         try {
            strEncIncPhs = oRecordFieldTokenizer.nextToken();
         }
         catch (Exception eIgnored) {
            strEncIncPhs = "-";
         }
         String strEncComCfg;
         try {
            strEncComCfg = oRecordFieldTokenizer.nextToken();
         }
         catch (Exception eIgnored) {
            strEncComCfg = "-";
         }
         String strEncIncCom;
         try {
            strEncIncCom = oRecordFieldTokenizer.nextToken();
         }
         catch (Exception eIgnored) {
            strEncIncCom = "-";
         }
         String strEncIncZof;
         try {
            strEncIncZof = oRecordFieldTokenizer.nextToken();
         }
         catch (Exception eIgnored) {
            strEncIncZof = "-";
         }
         String strEncSng;
         try {
            strEncSng = oRecordFieldTokenizer.nextToken();
         }
         catch (Exception eIgnored) {
            strEncSng = "-";
         }
         String strEncMul;
         try {
            strEncMul = oRecordFieldTokenizer.nextToken();
         }
         catch (Exception eIgnored) {
            strEncMul = "-";
         }
         String strEncEncStsMsk;
         try {
            strEncEncStsMsk = oRecordFieldTokenizer.nextToken();
         }
         catch (Exception eIgnored) {
            strEncEncStsMsk = "-";
         }
         String strEncDir;
         try {
            strEncDir = oRecordFieldTokenizer.nextToken();
         }
         catch (Exception eIgnored) {
            strEncDir = "-";
         }
         String strEncBdr;
         try {
            strEncBdr = oRecordFieldTokenizer.nextToken();
         }
         catch (Exception eIgnored) {
            strEncBdr = "-";
         }
         String strEncDebWin;
         try {
            strEncDebWin = oRecordFieldTokenizer.nextToken();
         }
         catch (Exception eIgnored) {
            strEncDebWin = "-";
         }

         oMotor = new CMotor();
         oMotor.setMotorName(strMotorName);

         oMotor.setIo(strIo);
         oMotor.setImax(strImax);
         oMotor.setNn(strNn);
         oMotor.setNmax(strNmax);
         oMotor.setJ(strJ);
         oMotor.setKt(strKt);
         oMotor.setRtt(strRtt);
         oMotor.setLtt(strLtt);
         oMotor.setLttMod(strLttMod);
         oMotor.setLd(strLd);
         oMotor.setLq(strLq);
         oMotor.setPm(strPm);
         oMotor.setPr(strPr);
         oMotor.setOres(strOres);
         oMotor.setMotorThermistorPresent(strMotorThermistorPresent);
         oMotor.setNominalVoltage(strNominalVoltage);
         oMotor.setAPHAPOS(strAPHAPOS);
         oMotor.setID(strID);
         oMotor.setSG(strSG);
         oMotor.setEncoderOrResolverFeedback(strEncoderOrResolverFeedback);
         oMotor.setEncoderPulsesNumber(strEncoderPulsesNumber);
         oMotor.setT200_3_ILoopGain(strT200_3_ILoopGain);
         oMotor.setT200_4_ILoopGain(strT200_4_ILoopGain);
         oMotor.setT200_5_ILoopGain(strT200_5_ILoopGain);
         oMotor.setT200_6_ILoopGain(strT200_6_ILoopGain);
         oMotor.setT200_7_ILoopGain(strT200_7_ILoopGain);
         oMotor.setPTCNTCThreshold(strPTCNTCThreshold);
         oMotor.setDS2000MicroDSIniPhaseShift(strDS2000MicroDSIniPhaseShift);
         oMotor.setDS2000MicroDSMaxPhaseShift(strDS2000MicroDSMaxPhaseShift);
         oMotor.setKe(strKe);
         oMotor.setIn(strIn);
         oMotor.setDS2100_dp(strDS2100_dp);
         oMotor.setDS2100_di(strDS2100_di);
         oMotor.setDS2100_qp(strDS2100_qp);
         oMotor.setDS2100_qi(strDS2100_qi);
         oMotor.setDS2100_oap(strDS2100_oap);
         oMotor.setDS2100_oai(strDS2100_oai);
         oMotor.setDS2100_obp(strDS2100_obp);
         oMotor.setDS2100_obi(strDS2100_obi);
         oMotor.setDS2100_cali(strDS2100_cali);
         oMotor.setDS2100_calk(strDS2100_calk);
         oMotor.setrref(strrref);
         oMotor.setDS2100_comfbk(strDS2100_comfbk);
         oMotor.setDS2100_comofs(strDS2100_comofs);
         oMotor.setDS2100_enctyp(strDS2100_enctyp);
         oMotor.setDS2100_encsup(strDS2100_encsup);
         oMotor.setencinc(strencinc);
         oMotor.setssibit(strssibit);
         oMotor.setDS2100_ssicod(strDS2100_ssicod);
         oMotor.setDS2100_ssimsk(strDS2100_ssimsk);
         oMotor.setVmax(strVmax);
         oMotor.setVrgnoff(strVrgnoff);
         oMotor.setVrgnon(strVrgnon);
         oMotor.setDS2100_ntca0(strDS2100_ntca0);
         oMotor.setDS2100_ntca1(strDS2100_ntca1);
         oMotor.setDS2100_ntca2(strDS2100_ntca2);
         oMotor.setDS2100_ntca3(strDS2100_ntca3);
         oMotor.setDS2100_ntcmin(strDS2100_ntcmin);
         oMotor.setDS2100_ntcmax(strDS2100_ntcmax);
         oMotor.setDS2100_tlmena(strDS2100_tlmena);
         oMotor.setDS2100_tlmstt(strDS2100_tlmstt);
         oMotor.setDS2100_tlmspn(strDS2100_tlmspn);
         oMotor.setTmax(strTmax);
         oMotor.setMassCu(strMassCu);
         oMotor.setMn(strMn);
         oMotor.setMotorID(strMotorID);

         oMotor.setEncIncPhs(strEncIncPhs);
         oMotor.setEncComCfg(strEncComCfg);
         oMotor.setEncIncCom(strEncIncCom);
         oMotor.setEncIncZof(strEncIncZof);
         oMotor.setEncSng(strEncSng);
         oMotor.setEncMul(strEncMul);
         oMotor.setEncEncStsMsk(strEncEncStsMsk);
         oMotor.setEncDir(strEncDir);
         oMotor.setEncBdr(strEncBdr);
         oMotor.setEncDebWin(strEncDebWin);

         // The first record with a given name wins, and later duplicates are parsed but dropped.
         // This keeps the name list and the hashtable one-to-one after a load.
         if (m_oMotorHashtable.containsKey(strMotorName) == false) // Do not store motor if already stored
         {
            m_oMotorHashtable.put(strMotorName, oMotor);
            // The name list holds its own String instance, separate from the hashtable key.
            String strMotorNameCopy = new String(strMotorName);
            m_oMotorNames.addElement(strMotorNameCopy);
         }
           
         strRecord = oBufferedReader.readLine();// Read the next data record
      }
      
      // Reached only when the whole file parsed; after an exception above the constructor closes
      // the dialog.
      closeProgressBarDialog();
   }
    
   /**
    * Looks through the database file to retrieve the total number of the records
    * @return - Total number of records in the database file
    * @throws FileNotFoundException if the database file is not found
    * @throws IOException if an I/O error occurred reading from the file or a malformed or unmappable byte sequence is read
    */
   private int determineDatabaseSize() throws FileNotFoundException, IOException {
      FileReader      oFileReader = null;
      BufferedReader  oBufferedReader = null;
      String          strTextLine;
      int             iDatabaseSize = 0;
      
      oFileReader = new FileReader(m_strFileName);
      oBufferedReader = new BufferedReader(oFileReader);
      strTextLine = oBufferedReader.readLine();
      while(strTextLine != null) {
         iDatabaseSize = iDatabaseSize + 1;
         strTextLine = oBufferedReader.readLine();
      }
      
      oBufferedReader.close();
      
      return iDatabaseSize;
   }

   /**
    * Reads header information (starts the database read process)
    * @param oBufferedReader Buffered Reader file handle
    * @throws IOException if an I/O error occurred reading from the file or a malformed or unmappable byte sequence is read
    */
   private void readDatabaseHeaderInformation(BufferedReader oBufferedReader) throws IOException {
	  String strLine = oBufferedReader.readLine();
	  StringTokenizer strTokenizer = new StringTokenizer(strLine);	// line one
	  String strFirstToken = strTokenizer.nextToken();
	  
	  if (strFirstToken.equals("Access=ReadWrite")) {
         m_bWriteAccess = true;
	  }
	  else {
		 m_bWriteAccess = false;
	  }
   }
   
   /**
    * Methods of the IGarneRel interface
    */
   
   /**
    * Saves the motor database - simplified format
    * If the motor database file can not be created or written an exception will be thrown
    * @throws FileNotFoundException if database file not found
    * @throws IOException if an I/O error occurred writing to the file
    */
   @Override
   public void save() throws FileNotFoundException, IOException {
      FileWriter oFileWriter = null;
      BufferedWriter oBufferedWriter = null;
      int i, iTotalNumberOfDatabaseRecords;  
      String strRecord;
      
      oFileWriter = new FileWriter(m_strFileName);
      oBufferedWriter = new BufferedWriter(oFileWriter);
      
      writeDatabaseHeaderInformation(oBufferedWriter);
         
      iTotalNumberOfDatabaseRecords = m_oMotorHashtable.size();

      for (i=0; i < iTotalNumberOfDatabaseRecords; i = i + 1) {
         // getMotor() returns null for a name that is in the list but no longer in the hashtable.
         // createDatabaseRecord() would then fail on its first getter.
         strRecord = createDatabaseRecord(getMotor(m_oMotorNames.elementAt(i)));
         oBufferedWriter.write(strRecord);
         oBufferedWriter.newLine();
      }
   
      oBufferedWriter.flush();
      oBufferedWriter.close();
      
      notifyStateListenersDatabaseSaved();
   }
   
   /**
    * Writes header information for the motor database file - simplified format
    * @param oBufferedWriter Buffered Writer file handle
    * @throws IOException Signals that an I/O exception occurred
    */
   private void writeDatabaseHeaderInformation(BufferedWriter oBufferedWriter) throws IOException {
      String strAccess = null;
      
	  if (m_bWriteAccess == true) {
         strAccess = "Access=ReadWrite";
	  }
	  else {
		 strAccess = "Access=Read";
	  }
      
	  oBufferedWriter.write(strAccess);
      oBufferedWriter.newLine();
      
      // write the column descriptions
      String oString = createColumnHeaders();
      oBufferedWriter.write(oString);
      oBufferedWriter.newLine();
      for (int i=0; i<77; i=i+1) {
        oString = "----------------------------------------";
        oBufferedWriter.write(oString);
      }
      oBufferedWriter.newLine();
      
      oBufferedWriter.flush();
   }
   
   /**
    * Creates the header row for the motor database
    * @return - String containing the database columns header
    */
   private String createColumnHeaders() {
      String oString = "";
      
      oString = oString + getFieldString("MotorModel");
      oString = oString + getFieldString("Io_(Arms)");
      oString = oString + getFieldString("Imax_(Arms)");
      oString = oString + getFieldString("Nn_(rpm)");
      oString = oString + getFieldString("Nmax_(rpm)");
      oString = oString + getFieldString("J_(kgcm^2)");
      oString = oString + getFieldString("Kt_(Nm/Arms)");
      oString = oString + getFieldString("Rtt_(Ohm)");
      oString = oString + getFieldString("Ltt_(mH)");
      oString = oString + getFieldString("LttMod_(mH)");
      oString = oString + getFieldString("Ld_(mH)");
      oString = oString + getFieldString("Lq_(mH)");
      oString = oString + getFieldString("Pm_(poles)");
      oString = oString + getFieldString("Pr_(poles)");
      oString = oString + getFieldString("Ores_(Deg)");
      oString = oString + getFieldString("Motor_Thermistor_Present_(T/F)");
      oString = oString + getFieldString("Nominal Voltage");
      oString = oString + getFieldString("APHAPOS");
      oString = oString + getFieldString("ID (A)");
      oString = oString + getFieldString("SG");
      oString = oString + getFieldString("Encoder(E) or Resolver (R) Feedback");
      oString = oString + getFieldString("Encoder Pulses Number");
      oString = oString + getFieldString("T200_3xx_I_loop_Gain");
      oString = oString + getFieldString("T200_4xx_I_loop_Gain");
      oString = oString + getFieldString("T200_5xx_I_loop_Gain");
      oString = oString + getFieldString("T200_6xx_I_loop_Gain");
      oString = oString + getFieldString("T200_7xx_I_loop_Gain");
      oString = oString + getFieldString("PTC/NTC Threshold");
      oString = oString + getFieldString("DS2000MicroDSIniPhaseShift");
      oString = oString + getFieldString("DS2000MicroDSMaxPhaseShift");
 
      oString = oString + getFieldString("Ke");  
      oString = oString + getFieldString("In"); 

      oString = oString + getFieldString("DS2100_dp");		
      oString = oString + getFieldString("DS2100_di");	
      oString = oString + getFieldString("DS2100_qp");	
      oString = oString + getFieldString("DS2100_qi");
      oString = oString + getFieldString("DS2100_oap");
      oString = oString + getFieldString("DS2100_oai");
      oString = oString + getFieldString("DS2100_obp");
      oString = oString + getFieldString("DS2100_obi");
      oString = oString + getFieldString("DS2100_cali");
      oString = oString + getFieldString("DS2100_calk");
      oString = oString + getFieldString("rref");
      oString = oString + getFieldString("DS2100_comfbk");
      oString = oString + getFieldString("DS2100_comofs");
      oString = oString + getFieldString("DS2100_enctyp");
      oString = oString + getFieldString("DS2100_encsup");
      oString = oString + getFieldString("encinc");
      oString = oString + getFieldString("ssibit");
      oString = oString + getFieldString("ssicod");
      oString = oString + getFieldString("ssimsk");
      oString = oString + getFieldString("Vmax");
      oString = oString + getFieldString("Vrgnoff");
      oString = oString + getFieldString("Vrgnon");
      oString = oString + getFieldString("DS2100_ntca0");
      oString = oString + getFieldString("DS2100_ntca1");
      oString = oString + getFieldString("DS2100_ntca2");
      oString = oString + getFieldString("DS2100_ntca3");
      oString = oString + getFieldString("DS2100_ntcmin");
      oString = oString + getFieldString("DS2100_ntcmax");
      oString = oString + getFieldString("DS2100_tlmena");
      oString = oString + getFieldString("DS2100_tlmstt");
      oString = oString + getFieldString("DS2100_tlmspn");
      oString = oString + getFieldString("Tmax");
      oString = oString + getFieldString("MassCu");
      oString = oString + getFieldString("Mn");
      oString = oString + getFieldString("MotorID");
      
      oString = oString + getFieldString("EncIncPhs");
      oString = oString + getFieldString("EncComCfg");
      oString = oString + getFieldString("EncIncCom");
      oString = oString + getFieldString("EncIncZof");
      oString = oString + getFieldString("EncSng");
      oString = oString + getFieldString("EncMul");
      oString = oString + getFieldString("EncEncStsMsk");
      oString = oString + getFieldString("EncDir");
      oString = oString + getFieldString("EncBdr");
      oString = oString + getFieldString("EncDebWin");    
      
      return oString;
   }
   
   /**
    * Creates a database record
    * @param oMotor - CMotor object
    * @return - String containing one record in the database
    */
   private String createDatabaseRecord(IMotor oMotor) {
      String oString = "";
      
      String strMotorName = oMotor.getMotorName();
      oString = oString + getFieldString(strMotorName);
      
      String strIo = oMotor.getIo();
      oString = oString + getFieldString(strIo);
      
      String strImax = oMotor.getImax();
      oString = oString + getFieldString(strImax);
      
      String strNn = oMotor.getNn();
      oString = oString + getFieldString(strNn);
      
      String strNmax = oMotor.getNmax();
      oString = oString + getFieldString(strNmax);
      
      String strJ_kgcm = oMotor.getJ();
      oString = oString + getFieldString(strJ_kgcm);
      
      String strKt = oMotor.getKt();
      oString = oString + getFieldString(strKt);
      
      String strRtt = oMotor.getRtt();
      oString = oString + getFieldString(strRtt);
      
      String strLtt = oMotor.getLtt();
      oString = oString + getFieldString(strLtt);
      
      String strLttMod = oMotor.getLttMod();
      oString = oString + getFieldString(strLttMod);
      
      String strLd = oMotor.getLd();
      oString = oString + getFieldString(strLd);
      
      String strLq = oMotor.getLq();
      oString = oString + getFieldString(strLq);
      
      String strPm = oMotor.getPm();
      oString = oString + getFieldString(strPm);
      
      String strPr = oMotor.getPr();
      oString = oString + getFieldString(strPr);
      
      String strOres = oMotor.getOres();
      oString = oString + getFieldString(strOres);
      
      String strMotorThermistorPresent = oMotor.getMotorThermistorPresent();
      oString = oString + getFieldString(strMotorThermistorPresent);
      
      String strNominalVoltage = oMotor.getNominalVoltage();
      oString = oString + getFieldString(strNominalVoltage);
      
      String strAPHAPOS = oMotor.getAPHAPOS();
      oString = oString + getFieldString(strAPHAPOS);
      
      String strID = oMotor.getID();
      oString = oString + getFieldString(strID);
      
      String strSG = oMotor.getSG();
      oString = oString + getFieldString(strSG);
      
      String strEncoderOrResolverFeedback = oMotor.getEncoderOrResolverFeedback();
      oString = oString + getFieldString(strEncoderOrResolverFeedback);
      
      String strEncoderPulsesNumber = oMotor.getEncoderPulsesNumber();
      oString = oString + getFieldString(strEncoderPulsesNumber);
      
      String strT200_3_ILoopGain = oMotor.getT200_3_ILoopGain();
      oString = oString + getFieldString(strT200_3_ILoopGain);
      
      String strT200_4_ILoopGain = oMotor.getT200_4_ILoopGain();
      oString = oString + getFieldString(strT200_4_ILoopGain);
      
      String strT200_5_ILoopGain = oMotor.getT200_5_ILoopGain();
      oString = oString + getFieldString(strT200_5_ILoopGain);
      
      String strT200_6_ILoopGain = oMotor.getT200_6_ILoopGain();
      oString = oString + getFieldString(strT200_6_ILoopGain);
      
      String strT200_7_ILoopGain = oMotor.getT200_7_ILoopGain();
      oString = oString + getFieldString(strT200_7_ILoopGain);
      
      String strPTCNTCThreshold = oMotor.getPTCNTCThreshold();
      oString = oString + getFieldString(strPTCNTCThreshold);
      
      String strDS2000MicroDSIniPhaseShift = oMotor.getDS2000MicroDSIniPhaseShift();
      oString = oString + getFieldString(strDS2000MicroDSIniPhaseShift);
      
      String strDS2000MicroDSMaxPhaseShift = oMotor.getDS2000MicroDSMaxPhaseShift();
      oString = oString + getFieldString(strDS2000MicroDSMaxPhaseShift);
      
      String stke = oMotor.getKe();
      oString = oString + getFieldString(stke);
      
      String strin = oMotor.getIn();
      oString = oString + getFieldString(strin);
      
      String strDS2100_dp = oMotor.getDS2100_dp();
      oString = oString + getFieldString(strDS2100_dp);
      
      String strDS2100_di = oMotor.getDS2100_di();
      oString = oString + getFieldString(strDS2100_di);
      
      String strDS2100_qp = oMotor.getDS2100_qp();
      oString = oString + getFieldString(strDS2100_qp);
      
      String strDS2100_qi = oMotor.getDS2100_qi();
      oString = oString + getFieldString(strDS2100_qi);
      
      String strDS2100_oap = oMotor.getDS2100_oap();
      oString = oString + getFieldString(strDS2100_oap);
      
      String strDS2100_oai = oMotor.getDS2100_oai();
      oString = oString + getFieldString(strDS2100_oai);
      
      String strDS2100_obp = oMotor.getDS2100_obp();
      oString = oString + getFieldString(strDS2100_obp);
      
      String strDS2100_obi = oMotor.getDS2100_obi();
      oString = oString + getFieldString(strDS2100_obi);
      
      String strDS2100_cali = oMotor.getDS2100_cali();
      oString = oString + getFieldString(strDS2100_cali);
            
      String strDS2100_calk = oMotor.getDS2100_calk();
      oString = oString + getFieldString(strDS2100_calk);
      
      String strrref = oMotor.getrref();
      oString = oString + getFieldString(strrref);
      
      String strDS2100_comfbk = oMotor.getDS2100_comfbk();
      oString = oString + getFieldString(strDS2100_comfbk);
            
      String strDS2100_comofs = oMotor.getDS2100_comofs();
      oString = oString + getFieldString(strDS2100_comofs);
      
      String strDS2100_enctyp = oMotor.getDS2100_enctyp();
      oString = oString + getFieldString(strDS2100_enctyp);
            
      String strDS2100_encsup = oMotor.getDS2100_encsup();
      oString = oString + getFieldString(strDS2100_encsup);
            
      String strencinc = oMotor.getencinc();
      oString = oString + getFieldString(strencinc);
      
      String strssibit = oMotor.getssibit();
      oString = oString + getFieldString(strssibit);
            
      String strDS2100_ssicod = oMotor.getDS2100_ssicod();
      oString = oString + getFieldString(strDS2100_ssicod);
            
      String strDS2100_ssimsk = oMotor.getDS2100_ssimsk();
      oString = oString + getFieldString(strDS2100_ssimsk);
            
      String strVmax = oMotor.getVmax();
      oString = oString + getFieldString(strVmax);
      
      String strVrgnoff = oMotor.getVrgnoff();
      oString = oString + getFieldString(strVrgnoff);
            
      String strVrgnon = oMotor.getVrgnon();
      oString = oString + getFieldString(strVrgnon);
            
      String strDS2100_ntca0 = oMotor.getDS2100_ntca0();
      oString = oString + getFieldString(strDS2100_ntca0);
            
      String strDS2100_ntca1 = oMotor.getDS2100_ntca1();
      oString = oString + getFieldString(strDS2100_ntca1);
      
      String strDS2100_ntca2 = oMotor.getDS2100_ntca2();
      oString = oString + getFieldString(strDS2100_ntca2);
      
      String strDS2100_ntca3 = oMotor.getDS2100_ntca3();
      oString = oString + getFieldString(strDS2100_ntca3);
      
      String strDS2100_ntcmin = oMotor.getDS2100_ntcmin();
      oString = oString + getFieldString(strDS2100_ntcmin);
            
      String strDS2100_ntcmax = oMotor.getDS2100_ntcmax();
      oString = oString + getFieldString(strDS2100_ntcmax);
      
      String strDS2100_tlmena = oMotor.getDS2100_tlmena();
      oString = oString + getFieldString(strDS2100_tlmena);
            
      String strDS2100_tlmstt = oMotor.getDS2100_tlmstt();
      oString = oString + getFieldString(strDS2100_tlmstt);
            
      String strDS2100_tlmspn = oMotor.getDS2100_tlmspn();
      oString = oString + getFieldString(strDS2100_tlmspn);
      
      String strTmax = oMotor.getTmax();
      oString = oString + getFieldString(strTmax);
      
      String strMassCu = oMotor.getMassCu();
      oString = oString + getFieldString(strMassCu);
      
      String strMn = oMotor.getMn();
      oString = oString + getFieldString(strMn);
      
      String strMotorID = oMotor.getMotorID();
      oString = oString + getFieldString(strMotorID);
      
      String strEncIncPhs = oMotor.getEncIncPhs();
      oString = oString + getFieldString(strEncIncPhs);
      
      String strEncComCfg = oMotor.getEncComCfg();
      oString = oString + getFieldString(strEncComCfg);
      
      String strEncIncCom = oMotor.getEncIncCom();
      oString = oString + getFieldString(strEncIncCom);
      
      String strEncIncZof = oMotor.getEncIncZof();
      oString = oString + getFieldString(strEncIncZof);
      
      String strEncSng = oMotor.getEncSng();
      oString = oString + getFieldString(strEncSng);
      
      String strEncMul = oMotor.getEncMul();
      oString = oString + getFieldString(strEncMul);
      
      String strEncEncStsMsk = oMotor.getEncEncStsMsk();
      oString = oString + getFieldString(strEncEncStsMsk);
      
      String strEncDir = oMotor.getEncDir();
      oString = oString + getFieldString(strEncDir);
      
      String strEncBdr = oMotor.getEncBdr();
      oString = oString + getFieldString(strEncBdr);
      
      String strEncDebWin = oMotor.getEncDebWin();
      oString = oString + getFieldString(strEncDebWin);
      
      return oString;
   }
   
   /**
    * Get a string of fixed length from template
    * - If strTemplate length is 40 or more the exact string is pulled with one trailing space added
    * - If strTemplate length is less than 40 the string contains the template string with trailing spaces added such that the length is 40 
    * @param strTemplate - Input string
    * @return String of at least 40 characters
    */
   private String getFieldString(String strTemplate) {
      String TempString = strTemplate;
      
      // Math.max keeps at least one trailing space for long values, so fields stay separated.
      int StringLengthToPad = Math.max(1, 40 - strTemplate.length());
      
      for (int i=0; i < StringLengthToPad; i=i+1) {
         TempString = TempString + " ";
      }
      
      return TempString;      
   }
   
   /**
    * Gets the database's motor names
    * @return - Vector consisting of database's motor names
    */
   @Override
   public Vector<String> getMotorNames() {
      return m_oMotorNames;
   }
   
   /**
    * Gets the requested interface to a motor object's data
    * @param strMotorName - Motor name
    * @return - Interface to database motor object's data - NULL if motor not in database
    */
   @Override
   public IMotor getMotor(String strMotorName) {
      // Returns null for an unknown name. Hashtable.get throws NullPointerException for a null
      // name. The cast assumes every stored motor is a CMotor, which load() guarantees, but
      // addMotor() accepts any IMotor.
      return (CMotor)m_oMotorHashtable.get(strMotorName);
   }
   
   /**
    * Gets the requested interface to a motor object's data
    * @param iMotorID - Motor ID
    * @return - Interface to database motor object's data - NULL if motor not in database
    */
   @Override
   public IMotor getMotorByMotorID(int iMotorID) {
      IMotor oMotor = null;
      Enumeration<IMotor> oMotorEnum = m_oMotorHashtable.elements();
      
      while (oMotorEnum.hasMoreElements()) {
         IMotor oCandidate = oMotorEnum.nextElement();
         if (Integer.parseInt(oCandidate.getMotorID()) == iMotorID) {
            oMotor = oCandidate;
            break;
         }
      }
      
      return oMotor;
   }
   
   /**
    * Deletes motor from database
    * @param strMotorName - Motor name
    */
   @Override
   public void deleteMotor(String strMotorName) {
      // Removes the hashtable entry and the first equal name in the list. Both calls do nothing
      // for an unknown name.
      m_oMotorHashtable.remove(strMotorName);
      m_oMotorNames.remove(strMotorName);
   }
   
   /**
    * Adds a motor object's data to the motor database
    * @param oMotor - Motor object's data to be added to the database
    */
   @Override
   public void addMotor(IMotor oMotor) {
      String strMotorName = oMotor.getMotorName();
      if (m_oMotorHashtable.put(strMotorName, oMotor) == null) {
         m_oMotorNames.addElement(strMotorName);
      }
   }
   
   /**
    * Gets a number of records in a database
    * @return - Number of records in the database
    */
   @Override
   public int getSize() {
      // Counts distinct names in the hashtable. This matches getMotorNames().size(), since
      // addMotor() lists each name once.
      return m_oMotorHashtable.size();
   }
   
   /**
    * Methods to support parsing of a large database image through progress bar
    */
   
   /**
    * Opens progress bar dialog for a large database file parsing
    * @param iMaximum - Maximum value of the stepped progress bar
    * @param strDescription - Progress bar description
    */
   private void openProgressBarDialog(int iMaximum, String strDescription) {
      // No owner frame is given, so the dialog is centered on the screen. It is made visible
      // inside the constructor.
      m_oProgressBarDlg = new CProgressBarDlg(null, iMaximum, strDescription);
   }
   
   /**
    * Closes progress bar dialog used for a large database file parsing
    */
   private void closeProgressBarDialog() {
      m_oProgressBarDlg.dispose();
   }
	
   /**
    * Retains state and dynamic information for the progress bar dialog
    */
   private class CProgressBarDlg extends JDialog {
      private JProgressBar m_oProgressBar;
      
	private static final long serialVersionUID = 1L;

	/**
      * CProgressBarDlg constructor
      * @param frame - Owner frame
      * @param iMaximum - Maximum value of the stepped progress bar
      * @param strDescription - Progress bar description
      */
      public CProgressBarDlg(Frame frame, int iMaximum, String strDescription) {
         super(frame, strDescription);
         createControls(iMaximum);
         displayDialog(frame);
         // Set after the dialog is shown, so the user cannot close it while a load is in progress.
         // It goes away only through dispose() in closeProgressBarDialog().
         setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      }
      
      /**
       * Sets the progress bar value
       * @param iValue - Value to set
       */
      public void setValue(int iValue) {
         m_oProgressBar.setValue(iValue);
      }
      
      /**
       * Creates all the dialog controls
       * @param iMaximum - Maximum value of the stepped progress bar
       */
      private void createControls(int iMaximum) {
         // The range starts at 0. A value above iMaximum is clamped by JProgressBar, so the bar
         // simply shows full.
         m_oProgressBar = new JProgressBar(0, iMaximum);
         m_oProgressBar.setValue(0);
         m_oProgressBar.setStringPainted(true);
         
         JPanel oPanel = new JPanel();
         oPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
         oPanel.add(m_oProgressBar);
         
         setContentPane(oPanel);
      }
      
      /**
       * Constructor helper method - displays and initializes the dialog before it becomes visible
       * @param frame - Owner frame
       */
      private void displayDialog(Frame frame) {
         // pack() must run before setLocationRelativeTo() so that the centering uses the dialog's
         // final size.
         pack();
         setLocationRelativeTo(frame);
         setVisible(true);
      }
   }
}
