/*
 * Holds one motor's parameter set as a flat record of text values, exposed through the IMotor
 * getters and setters, which store and return each string as given without parsing or checking it.
 * The two constructors set the starting state: the no-argument one leaves every field null, and
 * the named one fills every field with the placeholder "-" except the motor ID, which gets
 * "65535". copy() builds a second, independent record. It calls the named constructor, then calls
 * every setter with this object's current values, so the copy matches field for field, nulls
 * included. Every field is private and is reached only through these accessors.
 */
package GarneRel;

/**
 * Mutable and unsynchronized: each setter overwrites one field in place, so every holder of the
 * same instance sees each change, while copy() gives a snapshot that later setter calls on either
 * object do not affect.
 */
public class CMotor implements IMotor{

	/**
	 * Every parameter is kept as a String, not a number, so the placeholder "-" can sit in the
	 * same field as numeric text; this class does no conversion or range checking, so any text,
	 * including an empty string or null, is stored and returned unchanged.
	 */
	private String m_strMotorName;
	private String m_strIo;
	private String m_strImax;
	private String m_strNn;
	private String m_strNmax;
	private String m_strJ;
	private String m_strKt;
	private String m_strRtt;
	private String m_strLtt;
	private String m_strLttMod;
	private String m_strLd;
	private String m_strLq;
	private String m_strPm;
	private String m_strPr;
	private String m_strOres;
	private String m_strMotorThermistorPresent;
	private String m_strNominalVoltage;
	private String m_strAPHAPOS;
	private String m_strID;
	private String m_strSG;
	private String m_strEncoderOrResolverFeedback;
	private String m_strEncoderPulsesNumber;
	private String m_strT200_3_ILoopGain;
	private String m_strT200_4_ILoopGain;
	private String m_strT200_5_ILoopGain;
	private String m_strT200_6_ILoopGain;
	private String m_strT200_7_ILoopGain;
	private String m_strPTCNTCThreshold;
	private String m_strDS2000MicroDSIniPhaseShift;
	private String m_strDS2000MicroDSMaxPhaseShift;
	
	/**
	 * This group, like the ones after it, is filled by the named constructor and copied by copy()
	 * in the same order it is declared here, so comparing the three lists shows whether a field
	 * was skipped in either place.
	 */
	private String m_strKe;
	private String m_strIn;
	private String m_strDS2100_dp;
	private String m_strDS2100_di;
	private String m_strDS2100_qp;
	private String m_strDS2100_qi;
	private String m_strDS2100_oap;
	private String m_strDS2100_oai;
	private String m_strDS2100_obp;
	private String m_strDS2100_obi;
	private String m_strDS2100_cali;
	private String m_strDS2100_calk;
	private String m_strrref;
	private String m_strDS2100_comfbk;
	private String m_strDS2100_comofs;
	private String m_strDS2100_enctyp;
	private String m_strDS2100_encsup;
	private String m_strencinc;
	private String m_strssibit;
	private String m_strDS2100_ssicod;
	private String m_strDS2100_ssimsk;
	private String m_strVmax;
	private String m_strVrgnoff;
	private String m_strVrgnon;
	private String m_strDS2100_ntca0;
	private String m_strDS2100_ntca1;
	private String m_strDS2100_ntca2;
	private String m_strDS2100_ntca3;
	private String m_strDS2100_ntcmin;
	private String m_strDS2100_ntcmax;
	private String m_strDS2100_tlmena;
	private String m_strDS2100_tlmstt;
	private String m_strDS2100_tlmspn;
	private String m_strTmax;
	private String m_strMassCu;
	private String m_strMn;
	
	/**
	 * The only field whose named-constructor default is not "-"; copy() carries over whatever
	 * value it holds at the time of the call.
	 */
	private String m_strMotorID;
	
	/**
	 * Last group in the declarations, the constructor and copy(). A new field added here needs a
	 * getter, a setter, a line in CMotor(String) and a line in copy(). Without the copy() line, a
	 * copy silently keeps the constructor default instead of the source value.
	 */
	private String m_strEncIncPhs;
	private String m_strEncComCfg;
	private String m_strEncIncCom;
	private String m_strEncIncZof;
	private String m_strEncSng;
	private String m_strEncMul;
	private String m_strEncEncStsMsk;
	private String m_strEncDir;
	private String m_strEncBdr;
	private String m_strEncDebWin;
	
	
	@Override
	public String getMotorName() {
		return m_strMotorName;
	}

	@Override
	public String getIo() {
		return m_strIo;
	}
	
	
	@Override
	public String getImax() {
		return m_strImax;
	}
	

	@Override
	public String getNn() {
		return m_strNn;
	}	
	
	@Override
	public String getNmax() {
		return m_strNmax;
	}
	
	@Override
	public String getJ() {
		return m_strJ;
	}
	
	
	@Override
	public String getKt() {
		return m_strKt;
	}
	
	@Override
	public String getRtt() {
		return m_strRtt;
	}
	
	@Override
	public String getLtt() {
		return m_strLtt;
	}
	
	@Override
	public String getLttMod() {
		return m_strLttMod;
	}
	
	@Override
	public String getLd() {
		return m_strLd;
	}
	
	@Override
	public String getLq() {
		return m_strLq;
	}
	
	@Override
	public String getPm() {
		return m_strPm;
	}
	
	@Override
	public String getPr() {
		return m_strPr;
	}
	
	@Override
	public String getOres() {
		return m_strOres;
	}
	
	@Override
	public String getMotorThermistorPresent() {
		return m_strMotorThermistorPresent;
	}
	
	@Override
	public String getNominalVoltage() {
		return m_strNominalVoltage;
	}
	
	@Override
	public String getAPHAPOS() {
		return m_strAPHAPOS;
	}
	
	@Override
	public String getID() {
		return m_strID;
	}
	
	@Override
	public String getSG() {
		return m_strSG;
	}
	
	@Override
	public String getEncoderOrResolverFeedback() {
		return m_strEncoderOrResolverFeedback;
	}

	@Override
	public String getEncoderPulsesNumber() {
		return m_strEncoderPulsesNumber;
	}
	
	/**
	 * The five loop-gain values are separate fields rather than an indexed array, so each one is
	 * set, read and copied on its own, and a sixth would need its own field and accessors.
	 */
	@Override
	public String getT200_3_ILoopGain() {
		return m_strT200_3_ILoopGain;
	}

	@Override
	public String getT200_4_ILoopGain() {
		return m_strT200_4_ILoopGain;
	}
	
	@Override
	public String getT200_5_ILoopGain() {
		return m_strT200_5_ILoopGain;
	}

	@Override
	public String getT200_6_ILoopGain() {
		return m_strT200_6_ILoopGain;
	}
	
	@Override
	public String getT200_7_ILoopGain() {
		return m_strT200_7_ILoopGain;
	}

	@Override
	public String getPTCNTCThreshold() {
		return m_strPTCNTCThreshold;
	}
	
	@Override
	public String getDS2000MicroDSIniPhaseShift() {
		return m_strDS2000MicroDSIniPhaseShift;
	}
	
	@Override
	public String getDS2000MicroDSMaxPhaseShift() {
		return m_strDS2000MicroDSMaxPhaseShift;
	}
	
	
	
	
	/**
	 * Getters for the second field group behave exactly like those above, returning whatever the
	 * constructor or the last setter call stored.
	 */
	@Override
	public String getKe() {
		return m_strKe;
	}

	@Override
	public String getIn() {
		return m_strIn;
	}
	
	@Override
	public String getDS2100_dp() {
		return m_strDS2100_dp;
	}

	@Override
	public String getDS2100_di() {
		return m_strDS2100_di;
	}
	
	@Override
	public String getDS2100_qp() {
		return m_strDS2100_qp;
	}

	@Override
	public String getDS2100_qi() {
		return m_strDS2100_qi;
	}
	
	@Override
	public String getDS2100_oap() {
		return m_strDS2100_oap;
	}

	@Override
	public String getDS2100_oai() {
		return m_strDS2100_oai;
	}
	
	@Override
	public String getDS2100_obp() {
		return m_strDS2100_obp;
	}

	@Override
	public String getDS2100_obi() {
		return m_strDS2100_obi;
	}
	
	@Override
	public String getDS2100_cali() {
		return m_strDS2100_cali;
	}

	@Override
	public String getDS2100_calk() {
		return m_strDS2100_calk;
	}
	
	@Override
	public String getrref() {
		return m_strrref;
	}

	@Override
	public String getDS2100_comfbk() {
		return m_strDS2100_comfbk;
	}
	
	@Override
	public String getDS2100_comofs() {
		return m_strDS2100_comofs;
	}

	@Override
	public String getDS2100_enctyp() {
		return m_strDS2100_enctyp;
	}
	
	@Override
	public String getDS2100_encsup() {
		return m_strDS2100_encsup;
	}

	@Override
	public String getencinc() {
		return m_strencinc;
	}
	
	@Override
	public String getssibit() {
		return m_strssibit;
	}

	@Override
	public String getDS2100_ssicod() {
		return m_strDS2100_ssicod;
	}
	
	@Override
	public String getDS2100_ssimsk() {
		return m_strDS2100_ssimsk;
	}

	@Override
	public String getVmax() {
		return m_strVmax;
	}
	
	@Override
	public String getVrgnoff() {
		return m_strVrgnoff;
	}

	@Override
	public String getVrgnon() {
		return m_strVrgnon;
	}
	
	@Override
	public String getDS2100_ntca0() {
		return m_strDS2100_ntca0;
	}

	@Override
	public String getDS2100_ntca1() {
		return m_strDS2100_ntca1;
	}
	
	@Override
	public String getDS2100_ntca2() {
		return m_strDS2100_ntca2;
	}

	@Override
	public String getDS2100_ntca3() {
		return m_strDS2100_ntca3;
	}
	
	@Override
	public String getDS2100_ntcmin() {
		return m_strDS2100_ntcmin;
	}

	@Override
	public String getDS2100_ntcmax() {
		return m_strDS2100_ntcmax;
	}
	
	@Override
	public String getDS2100_tlmena() {
		return m_strDS2100_tlmena;
	}

	@Override
	public String getDS2100_tlmstt() {
		return m_strDS2100_tlmstt;
	}
	
	@Override
	public String getDS2100_tlmspn() {
		return m_strDS2100_tlmspn;
	}

	@Override
	public String getTmax() {
		return m_strTmax;
	}
	
	@Override
	public String getMassCu() {
		return m_strMassCu;
	}

	@Override
	public String getMn() {
		return m_strMn;
	}	
	
	/**
	 * Returns "65535" for a motor created with a name and never changed since, and null for one
	 * made with CMotor().
	 */
	@Override
	public String getMotorID() {
		return m_strMotorID;
	}	
	
	@Override
	public String getEncIncPhs() {
		return m_strEncIncPhs;
	}	
	
	@Override
	public String getEncComCfg() {
		return m_strEncComCfg;
	}	
	
	@Override
	public String getEncIncCom() {
		return m_strEncIncCom;
	}	
	
	@Override
	public String getEncIncZof() {
		return m_strEncIncZof;
	}
	
	@Override
	public String getEncSng() {
		return m_strEncSng;
	}	
	
	@Override
	public String getEncMul() {
		return m_strEncMul;
	}	
	
	@Override
	public String getEncEncStsMsk() {
		return m_strEncEncStsMsk;
	}	
	
	@Override
	public String getEncDir() {
		return m_strEncDir;
	}	
	
	@Override
	public String getEncBdr() {
		return m_strEncBdr;
	}	
	
	@Override
	public String getEncDebWin() {
		return m_strEncDebWin;
	}	
	
	
	
	
	
	/**
	 * Setters store the argument directly. A null, an empty string or a value equal to another
	 * field's value is accepted, and a later call simply replaces the earlier value.
	 */
	@Override
	public void setMotorName(String m_strMotorName) {
		// The parameter has the same name as the field, so the this. prefix is what makes the
		// assignment reach the field; without it the parameter would be assigned to itself and the
		// field would keep its old value.
		this.m_strMotorName = m_strMotorName;
	}

	@Override
	public void setIo(String m_strIo) {
		this.m_strIo = m_strIo ;
	}
	
	@Override
	public void setImax(String m_strImax) {
		this.m_strImax = m_strImax;
	}

	@Override
	public void setNn(String m_strNn) {
		this.m_strNn = m_strNn;
	}	
	
	@Override
	public void setNmax(String m_strNmax) {
		this.m_strNmax = m_strNmax;
	}	
	
	@Override
	public void setJ(String m_strJ) {
		this.m_strJ = m_strJ;
	}	
	
	@Override
	public void setKt(String m_strKt) {
		this.m_strKt = m_strKt;
	}	
	
	@Override
	public void setRtt(String m_strRtt) {
		this.m_strRtt = m_strRtt;
	}	
	
	@Override
	public void setLtt(String m_strLtt) {
		this.m_strLtt = m_strLtt;
	}	
	
	@Override
	public void setLttMod(String m_strLttMod) {
		this.m_strLttMod = m_strLttMod;
	}	
	
	@Override
	public void setLd(String m_strLd) {
		this.m_strLd = m_strLd;
	}	
	
	@Override
	public void setLq(String m_strLq) {
		this.m_strLq = m_strLq;
	}	
	
	@Override	
	public void setPm(String m_strPm) {
		this.m_strPm = m_strPm;
	}	

	@Override
	public void setPr(String m_strPr) {
		this.m_strPr = m_strPr;
	}	

	@Override
	public void setOres(String m_strOres) {
		this.m_strOres = m_strOres;
	}	

	@Override
	public void setMotorThermistorPresent(String m_strMotorThermistorPresent) {
		this.m_strMotorThermistorPresent = m_strMotorThermistorPresent;
	}	
	
	@Override
	public void setNominalVoltage(String m_strNominalVoltage) {
		this.m_strNominalVoltage = m_strNominalVoltage;
	}	

	@Override
	public void setAPHAPOS(String m_strAPHAPOS) {
		this.m_strAPHAPOS = m_strAPHAPOS;
	}	
	
	@Override
	public void setID(String m_strID) {
		this.m_strID = m_strID;
	}	
	
	@Override
	public void setSG(String m_strSG) {
		this.m_strSG = m_strSG;
	}	
	
	@Override
	public void setEncoderOrResolverFeedback(String m_strEncoderOrResolverFeedback) {
		this.m_strEncoderOrResolverFeedback = m_strEncoderOrResolverFeedback;
	}	
	
	@Override
	public void setEncoderPulsesNumber(String m_strEncoderPulsesNumber) {
		this.m_strEncoderPulsesNumber = m_strEncoderPulsesNumber;
	}	
	
	/**
	 * Each loop-gain setter writes only its own field; setting one gain leaves the other four as
	 * they were.
	 */
	@Override
	public void setT200_3_ILoopGain(String m_strT200_3_ILoopGain) {
		this.m_strT200_3_ILoopGain = m_strT200_3_ILoopGain;
	}
	
	@Override
	public void setT200_4_ILoopGain(String m_strT200_4_ILoopGain) {
		this.m_strT200_4_ILoopGain = m_strT200_4_ILoopGain;
	}
	
	@Override
	public void setT200_5_ILoopGain(String m_strT200_5_ILoopGain) {
		this.m_strT200_5_ILoopGain = m_strT200_5_ILoopGain;
	}
	
	@Override
	public void setT200_6_ILoopGain(String m_strT200_6_ILoopGain) {
		this.m_strT200_6_ILoopGain = m_strT200_6_ILoopGain;
	}
	
	@Override
	public void setT200_7_ILoopGain(String m_strT200_7_ILoopGain) {
		this.m_strT200_7_ILoopGain = m_strT200_7_ILoopGain;
	}
	

	@Override
	public void setPTCNTCThreshold(String m_strPTCNTCThreshold) {
		this.m_strPTCNTCThreshold = m_strPTCNTCThreshold;
	}
	
	@Override
	public void setDS2000MicroDSIniPhaseShift(String m_strDS2000MicroDSIniPhaseShift) {
		this.m_strDS2000MicroDSIniPhaseShift = m_strDS2000MicroDSIniPhaseShift;
	}
	

	@Override
	public void setDS2000MicroDSMaxPhaseShift(String m_strDS2000MicroDSMaxPhaseShift) {
		this.m_strDS2000MicroDSMaxPhaseShift = m_strDS2000MicroDSMaxPhaseShift;
	}
	
	/**
	 * copy() calls each of these setters on the new object, so any check or side effect added to a
	 * setter would also run during every copy and could reject values the source already holds.
	 */
	@Override
	public void setKe(String m_strKe) {
		this.m_strKe = m_strKe;
	}


	@Override
	public void setIn(String m_strIn) {
		this.m_strIn = m_strIn;
	}
	
	@Override
	public void setDS2100_dp(String m_strDS2100_dp) {
		this.m_strDS2100_dp = m_strDS2100_dp;
	}

	@Override
	public void setDS2100_di(String m_strDS2100_di) {
		this.m_strDS2100_di = m_strDS2100_di;
	}
	
	@Override
	public void setDS2100_qp(String m_strDS2100_qp) {
		this.m_strDS2100_qp = m_strDS2100_qp;
	}

	@Override
	public void setDS2100_qi(String m_strDS2100_qi) {
		this.m_strDS2100_qi = m_strDS2100_qi;
	}
	
	@Override
	public void setDS2100_oap(String m_strDS2100_oap) {
		this.m_strDS2100_oap = m_strDS2100_oap;
	}

	@Override
	public void setDS2100_oai(String m_strDS2100_oai) {
		this.m_strDS2100_oai = m_strDS2100_oai;
	}
	
	@Override
	public void setDS2100_obp(String m_strDS2100_obp) {
		this.m_strDS2100_obp = m_strDS2100_obp;
	}

	@Override
	public void setDS2100_obi(String m_strDS2100_obi) {
		this.m_strDS2100_obi = m_strDS2100_obi;
	}
	
	@Override
	public void setDS2100_cali(String m_strDS2100_cali) {
		this.m_strDS2100_cali = m_strDS2100_cali;
	}

	@Override
	public void setDS2100_calk(String m_strDS2100_calk) {
		this.m_strDS2100_calk = m_strDS2100_calk;
	}
	
	@Override
	public void setrref(String m_strrref) {
		this.m_strrref = m_strrref;
	}

	@Override
	public void setDS2100_comfbk(String m_strDS2100_comfbk) {
		this.m_strDS2100_comfbk = m_strDS2100_comfbk;
	}
	
	@Override
	public void setDS2100_comofs(String m_strDS2100_comofs) {
		this.m_strDS2100_comofs = m_strDS2100_comofs;
	}

	@Override
	public void setDS2100_enctyp(String m_strDS2100_enctyp) {
		this.m_strDS2100_enctyp = m_strDS2100_enctyp;
	}
	
	@Override
	public void setDS2100_encsup(String m_strDS2100_encsup) {
		this.m_strDS2100_encsup = m_strDS2100_encsup;
	}

	@Override
	public void setencinc(String m_strencinc) {
		this.m_strencinc = m_strencinc;
	}
	
	@Override
	public void setssibit(String m_strssibit) {
		this.m_strssibit = m_strssibit;
	}

	@Override
	public void setDS2100_ssicod(String m_strDS2100_ssicod) {
		this.m_strDS2100_ssicod = m_strDS2100_ssicod;
	}
	
	@Override
	public void setDS2100_ssimsk(String m_strDS2100_ssimsk) {
		this.m_strDS2100_ssimsk = m_strDS2100_ssimsk;
	}

	@Override
	public void setVmax(String m_strVmax) {
		this.m_strVmax = m_strVmax;
	}
	
	@Override
	public void setVrgnoff(String m_strVrgnoff) {
		this.m_strVrgnoff = m_strVrgnoff;
	}

	@Override
	public void setVrgnon(String m_strVrgnon) {
		this.m_strVrgnon = m_strVrgnon;
	}
	
	/**
	 * The four ntca values, like the loop gains, are independent fields; copy() passes each one
	 * through its own setter.
	 */
	@Override
	public void setDS2100_ntca0(String m_strDS2100_ntca0) {
		this.m_strDS2100_ntca0 = m_strDS2100_ntca0;
	}

	@Override
	public void setDS2100_ntca1(String m_strDS2100_ntca1) {
		this.m_strDS2100_ntca1 = m_strDS2100_ntca1;
	}
	
	@Override
	public void setDS2100_ntca2(String m_strDS2100_ntca2) {
		this.m_strDS2100_ntca2 = m_strDS2100_ntca2;
	}

	@Override
	public void setDS2100_ntca3(String m_strDS2100_ntca3) {
		this.m_strDS2100_ntca3 = m_strDS2100_ntca3;
	}
	
	@Override
	public void setDS2100_ntcmin(String m_strDS2100_ntcmin) {
		this.m_strDS2100_ntcmin = m_strDS2100_ntcmin;
	}

	@Override
	public void setDS2100_ntcmax(String m_strDS2100_ntcmax) {
		this.m_strDS2100_ntcmax = m_strDS2100_ntcmax;
	}
	
	@Override
	public void setDS2100_tlmena(String m_strDS2100_tlmena) {
		this.m_strDS2100_tlmena = m_strDS2100_tlmena;
	}

	@Override
	public void setDS2100_tlmstt(String m_strDS2100_tlmstt) {
		this.m_strDS2100_tlmstt = m_strDS2100_tlmstt;
	}
	
	@Override
	public void setDS2100_tlmspn(String m_strDS2100_tlmspn) {
		this.m_strDS2100_tlmspn = m_strDS2100_tlmspn;
	}

	@Override
	public void setTmax(String m_strTmax) {
		this.m_strTmax = m_strTmax;
	}
	
	@Override
	public void setMassCu(String m_strMassCu) {
		this.m_strMassCu = m_strMassCu;
	}

	@Override
	public void setMn(String m_strMn) {
		this.m_strMn = m_strMn;
	}
	
	/**
	 * Overwrites the "65535" default with any text, since nothing here checks that the value is
	 * numeric.
	 */
	@Override
	public void setMotorID(String m_strMotorID) {
		this.m_strMotorID = m_strMotorID;
	}	
	
	@Override
	public void setEncIncPhs(String m_strEncIncPhs) {
		this.m_strEncIncPhs = m_strEncIncPhs;
	}	
	
	@Override
	public void setEncComCfg(String m_strEncComCfg) {
		this.m_strEncComCfg = m_strEncComCfg;
	}	
	
	@Override
	public void setEncIncCom(String m_strEncIncCom) {
		this.m_strEncIncCom = m_strEncIncCom;
	}	
	
	@Override
	public void setEncIncZof(String m_strEncIncZof) {
		this.m_strEncIncZof = m_strEncIncZof;
	}
	
	@Override
	public void setEncSng(String m_strEncSng) {
		this.m_strEncSng = m_strEncSng;
	}	
	
	@Override
	public void setEncMul(String m_strEncMul) {
		this.m_strEncMul = m_strEncMul;
	}	
	
	@Override
	public void setEncEncStsMsk(String m_strEncEncStsMsk) {
		this.m_strEncEncStsMsk = m_strEncEncStsMsk;
	}	
	
	@Override
	public void setEncDir(String m_strEncDir) {
		this.m_strEncDir = m_strEncDir;
	}	
	
	@Override
	public void setEncBdr(String m_strEncBdr) {
		this.m_strEncBdr = m_strEncBdr;
	}	
	
	@Override
	public void setEncDebWin(String m_strEncDebWin) {
		this.m_strEncDebWin = m_strEncDebWin;
	}	
	
	
	
	
	
	
	/**
	 * Leaves every field at the Java default of null, so each getter returns null until its setter
	 * runs, unlike an object built with CMotor(String).
	 */
	public CMotor() {
		
	}
	
	/**
	 * Starts a record under the given name with every other value marked "-". The name is stored
	 * as passed, so a null argument gives a null getMotorName(). Example: new CMotor("M1").getKt()
	 * returns "-", and getMotorID() returns "65535".
	 */
	public CMotor(String strMotorName) {
		
		m_strMotorName = strMotorName;
		// The "-" placeholder means getters on a named motor return non-null text from the start,
		// so only an explicit setter call with null can make one of these fields null.
		m_strIo = "-";
		m_strImax = "-";
		m_strNn = "-";
		m_strNmax = "-";
		m_strJ = "-";
		m_strKt = "-";
		m_strRtt = "-";
		m_strLtt = "-";
		m_strLttMod = "-";
		m_strLd = "-";
		m_strLq = "-";
		m_strPm = "-";
		m_strPr = "-";
		m_strOres = "-";
		m_strMotorThermistorPresent = "-";
		m_strNominalVoltage = "-";
		m_strAPHAPOS = "-";
		m_strID = "-";
		m_strSG = "-";
		m_strEncoderOrResolverFeedback = "-";
		m_strEncoderPulsesNumber = "-";
		m_strT200_3_ILoopGain = "-";
		m_strT200_4_ILoopGain = "-";
		m_strT200_5_ILoopGain = "-";
		m_strT200_6_ILoopGain = "-";
		m_strT200_7_ILoopGain = "-";
		m_strPTCNTCThreshold = "-";
		m_strDS2000MicroDSIniPhaseShift = "-";
		m_strDS2000MicroDSMaxPhaseShift = "-";
		
		
		// The second group gets the same placeholder; a field declared but left out here would
		// stay null on an otherwise fully initialised object.
		m_strKe = "-";
		m_strIn = "-";
		m_strDS2100_dp = "-";
		m_strDS2100_di = "-";
		m_strDS2100_qp = "-";
		m_strDS2100_qi = "-";
		m_strDS2100_oap = "-";
		m_strDS2100_oai = "-";
		m_strDS2100_obp = "-";
		m_strDS2100_obi = "-";
		m_strDS2100_cali = "-";
		m_strDS2100_calk = "-";
		m_strrref = "-";	
		m_strDS2100_comfbk = "-";	
		m_strDS2100_comofs = "-";	
		m_strDS2100_enctyp = "-";
		m_strDS2100_encsup = "-";
		m_strencinc = "-";
		m_strssibit = "-";
		m_strDS2100_ssicod = "-";
		m_strDS2100_ssimsk = "-";
		m_strVmax = "-";	
		m_strVrgnoff = "-";	
		m_strVrgnon = "-";	
		m_strDS2100_ntca0 = "-";	
		m_strDS2100_ntca1 = "-";	
		m_strDS2100_ntca2 = "-";	
		m_strDS2100_ntca3 = "-";	
		m_strDS2100_ntcmin = "-";	
		m_strDS2100_ntcmax = "-";	
		m_strDS2100_tlmena = "-";	
		m_strDS2100_tlmstt = "-";	
		m_strDS2100_tlmspn = "-";	
		m_strTmax = "-";	
		m_strMassCu = "-";	
		m_strMn = "-";	
		
		// Kept as text like every other field, so code comparing against this default has to
		// compare the string "65535", not a number.
		m_strMotorID= "65535";

		m_strEncIncPhs = "-";
		m_strEncComCfg ="-";
		m_strEncIncCom = "-"; 
		m_strEncIncZof = "-";
		m_strEncSng = "-";
		m_strEncMul = "-";
		m_strEncEncStsMsk = "-";
		m_strEncDir = "-";
		m_strEncBdr = "-";
		m_strEncDebWin = "-";
		
	}
	
	/**
	 * Produces a new CMotor whose fields hold the same values as this one. Strings are immutable,
	 * so sharing the references lets the two objects be changed independently through their
	 * setters without either seeing the other's updates.
	 */
	@Override
	public IMotor copy() {
		// The named constructor first fills every field with its default, and each setter call
		// below then overwrites one field. Trace for a source built with CMotor(): the name passed
		// here is null, the constructor writes "-" and "65535", and each setter then writes null
		// back, so the copy ends with all fields null, matching the source.
		CMotor cpyMotor = new CMotor(m_strMotorName);
		// Setter calls follow the declaration order. The order does not change the result, since
		// each call touches one field, but it keeps a skipped field easy to spot.
		cpyMotor.setIo(m_strIo);
		cpyMotor.setImax(m_strImax);
		cpyMotor.setNn(m_strNn);
		cpyMotor.setNmax(m_strNmax);
		cpyMotor.setJ(m_strJ);
		cpyMotor.setKt(m_strKt);
		cpyMotor.setRtt(m_strRtt);
		cpyMotor.setLtt(m_strLtt);
		cpyMotor.setLttMod(m_strLttMod);
		cpyMotor.setLd(m_strLd);
		cpyMotor.setLq(m_strLq);
		cpyMotor.setPm(m_strPm);
		cpyMotor.setPr(m_strPr);
		cpyMotor.setOres(m_strOres);
		cpyMotor.setMotorThermistorPresent(m_strMotorThermistorPresent);
		cpyMotor.setNominalVoltage(m_strNominalVoltage);
		cpyMotor.setAPHAPOS(m_strAPHAPOS);
		cpyMotor.setID(m_strID);
		cpyMotor.setSG(m_strSG);
		cpyMotor.setEncoderOrResolverFeedback(m_strEncoderOrResolverFeedback);
		cpyMotor.setEncoderPulsesNumber(m_strEncoderPulsesNumber);
		cpyMotor.setT200_3_ILoopGain(m_strT200_3_ILoopGain);
		cpyMotor.setT200_4_ILoopGain(m_strT200_4_ILoopGain);
		cpyMotor.setT200_5_ILoopGain(m_strT200_5_ILoopGain);
		cpyMotor.setT200_6_ILoopGain(m_strT200_6_ILoopGain);
		cpyMotor.setT200_7_ILoopGain(m_strT200_7_ILoopGain);
		cpyMotor.setPTCNTCThreshold(m_strPTCNTCThreshold);
		cpyMotor.setDS2000MicroDSIniPhaseShift(m_strDS2000MicroDSIniPhaseShift);
		cpyMotor.setDS2000MicroDSMaxPhaseShift(m_strDS2000MicroDSMaxPhaseShift);
		
		
		cpyMotor.setKe(m_strKe);
		cpyMotor.setIn(m_strIn);
		cpyMotor.setDS2100_dp(m_strDS2100_dp);
		cpyMotor.setDS2100_di(m_strDS2100_di);
		cpyMotor.setDS2100_qp(m_strDS2100_qp);
		cpyMotor.setDS2100_qi(m_strDS2100_qi);
		cpyMotor.setDS2100_oap(m_strDS2100_oap);
		cpyMotor.setDS2100_oai(m_strDS2100_oai);
		cpyMotor.setDS2100_obp(m_strDS2100_obp);
		cpyMotor.setDS2100_obi(m_strDS2100_obi);
		cpyMotor.setDS2100_cali(m_strDS2100_cali);
		cpyMotor.setDS2100_calk(m_strDS2100_calk);
		cpyMotor.setrref(m_strrref);
		cpyMotor.setDS2100_comfbk(m_strDS2100_comfbk);
		cpyMotor.setDS2100_comofs(m_strDS2100_comofs);
		cpyMotor.setDS2100_enctyp(m_strDS2100_enctyp);
		cpyMotor.setDS2100_encsup(m_strDS2100_encsup);
		cpyMotor.setencinc(m_strencinc);
		cpyMotor.setssibit(m_strssibit);
		cpyMotor.setDS2100_ssicod(m_strDS2100_ssicod);
		cpyMotor.setDS2100_ssimsk(m_strDS2100_ssimsk);
		cpyMotor.setVmax(m_strVmax);
		cpyMotor.setVrgnoff(m_strVrgnoff);
		cpyMotor.setVrgnon(m_strVrgnon);
		cpyMotor.setDS2100_ntca0(m_strDS2100_ntca0);
		cpyMotor.setDS2100_ntca1(m_strDS2100_ntca1);
		cpyMotor.setDS2100_ntca2(m_strDS2100_ntca2);
		cpyMotor.setDS2100_ntca3(m_strDS2100_ntca3);
		cpyMotor.setDS2100_ntcmin(m_strDS2100_ntcmin);
		cpyMotor.setDS2100_ntcmax(m_strDS2100_ntcmax);
		cpyMotor.setDS2100_tlmena(m_strDS2100_tlmena);
		cpyMotor.setDS2100_tlmstt(m_strDS2100_tlmstt);
		cpyMotor.setDS2100_tlmspn(m_strDS2100_tlmspn);
		cpyMotor.setTmax(m_strTmax);
		cpyMotor.setMassCu(m_strMassCu);
		cpyMotor.setMn(m_strMn);


		// Copied explicitly because otherwise the copy would keep the constructor's "65535"
		// whatever the source held.
		cpyMotor.setMotorID(m_strMotorID);	
		
		cpyMotor.setEncIncPhs(m_strEncIncPhs);
		cpyMotor.setEncComCfg(m_strEncComCfg);
		cpyMotor.setEncIncCom(m_strEncIncCom); 
		cpyMotor.setEncIncZof(m_strEncIncZof);
		cpyMotor.setEncSng(m_strEncSng);
		cpyMotor.setEncMul(m_strEncMul);
		cpyMotor.setEncEncStsMsk(m_strEncEncStsMsk);
		cpyMotor.setEncDir(m_strEncDir);
		cpyMotor.setEncBdr(m_strEncBdr);
		cpyMotor.setEncDebWin(m_strEncDebWin);
		
		// The returned object has no link back to this one; a setter called on either afterwards
		// changes only that object.
		return cpyMotor;
	}

}
