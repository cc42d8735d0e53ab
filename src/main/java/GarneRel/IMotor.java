/*
 * Declares one getter and setter pair per motor parameter, every one taking and returning String,
 * so callers parse numbers on read and format them on write, for example passing 0.25 as "0.25".
 * Related values share prefixes: T200_3 to T200_7 loop gains, Enc encoder settings and DS2100_
 * values. IGarneRel holds these records and finds them by motor name or by a numeric motor ID, and
 * copy hands back another record typed as the interface.
 */
package GarneRel;

/*
 * Motor parameter record; every value is held as a string.
 */
public interface IMotor
{
	/**
	 * Physical and electrical values such as J, Kt, Rtt, Ld and Lq each get a plain get/set pair,
	 * with the new value passed as text, so no unit or range is enforced by this contract.
	 */
	public String getJ();

	public void setJ(String newJ);

	public String getKt();

	public void setKt(String newKt);

	public String getIo();

	public void setIo(String newIo);

	public String getRtt();

	public void setRtt(String newRtt);

	public String getLtt();

	public void setLtt(String newLtt);

	public String getLttMod();

	public void setLttMod(String newLttMod);

	public String getImax();

	public void setImax(String newImax);

	public String getMn();

	public void setMn(String newMn);

	/**
	 * Name string of the kind that IGarneRel.getMotor and deleteMotor take as their argument and
	 * that getMotorNames returns in its Vector.
	 */
	public String getMotorName();

	public void setMotorName(String newMotorName);

	public String getAPHAPOS();

	public void setAPHAPOS(String newAPHAPOS);

	public String getSG();

	public void setSG(String newSG);

	/**
	 * Feedback kind and pulse count are strings too, so a choice between encoder and resolver is
	 * stored as text rather than as an enum or a boolean.
	 */
	public String getEncoderOrResolverFeedback();

	public void setEncoderOrResolverFeedback(String newEncoderOrResolverFeedback);

	public String getEncoderPulsesNumber();

	public void setEncoderPulsesNumber(String newEncoderPulsesNumber);

	/**
	 * Five parallel gain accessors, T200_3 through T200_7, each with its own getter and setter.
	 * All five setters name their argument newILoopGain, so only the method name tells them apart.
	 */
	public String getT200_3_ILoopGain();

	public void setT200_3_ILoopGain(String newILoopGain);

	public String getT200_4_ILoopGain();

	public void setT200_4_ILoopGain(String newILoopGain);

	public String getT200_5_ILoopGain();

	public void setT200_5_ILoopGain(String newILoopGain);

	public String getT200_6_ILoopGain();

	public void setT200_6_ILoopGain(String newILoopGain);

	public String getT200_7_ILoopGain();

	public void setT200_7_ILoopGain(String newILoopGain);

	public String getOres();

	public void setOres(String newOres);

	public String getPm();

	public void setPm(String newPm);

	public String getPr();

	public void setPr(String newPr);

	public String getLd();

	public void setLd(String newLd);

	public String getLq();

	public void setLq(String newLq);

	public String getPTCNTCThreshold();

	public void setPTCNTCThreshold(String newPTCNTCThreshold);

	/**
	 * Initial and maximum phase shift are separate strings, so a caller comparing them numerically
	 * must parse both first.
	 */
	public String getDS2000MicroDSIniPhaseShift();

	public void setDS2000MicroDSIniPhaseShift(String newIniPhaseShift);

	public String getDS2000MicroDSMaxPhaseShift();

	public void setDS2000MicroDSMaxPhaseShift(String newMaxPhaseShift);

	public String getKe();

	public void setKe(String newKe);

	public String getIn();

	public void setIn(String newIn);

	public String getNominalVoltage();

	public void setNominalVoltage(String newNomVolt);

	/**
	 * The thermistor-present flag is a String, not a boolean, so callers decide how its text is
	 * read.
	 */
	public String getMotorThermistorPresent();

	public void setMotorThermistorPresent(String newMotorThermistorPresent);

	/**
	 * getID and getMotorID are separate accessors. Code building an int for
	 * IGarneRel.getMotorByMotorID reads getMotorID, as its own comment notes.
	 */
	public String getID();

	public void setID(String newID);

	public String getEncIncCom();

	public void setEncIncCom(String newEncIncCom);

	public String getEncIncZof();

	public void setEncIncZof(String newEncIncZof);

	public String getEncComCfg();

	public void setEncComCfg(String newEncComCfg);

	public String getEncIncPhs();

	public void setEncIncPhs(String newEncIncPhs);

	public String getEncSng();

	public void setEncSng(String newEncSng);

	public String getEncMul();

	public void setEncMul(String newEncMul);

	public String getEncEncStsMsk();

	public void setEncEncStsMsk(String newEncEncStsMsk);

	public String getEncDir();

	public void setEncDir(String newEncDir);

	public String getEncDebWin();

	public void setEncDebWin(String newEncDebWin);

	public String getEncBdr();

	public void setEncBdr(String newEncBdr);

	/**
	 * Start of the DS2100_ family. A few members in this stretch (getrref, getencinc, getssibit)
	 * drop the prefix and use lower case, so callers must match that spelling exactly.
	 */
	public String getDS2100_dp();

	public void setDS2100_dp(String newdp);

	public String getDS2100_di();

	public void setDS2100_di(String newdi);

	public String getDS2100_qp();

	public void setDS2100_qp(String newqp);

	public String getDS2100_qi();

	public void setDS2100_qi(String newqi);

	public String getDS2100_oap();

	public void setDS2100_oap(String newoap);

	public String getDS2100_oai();

	public void setDS2100_oai(String newoai);

	public String getDS2100_obp();

	public void setDS2100_obp(String newobp);

	public String getDS2100_obi();

	public void setDS2100_obi(String newobi);

	public String getDS2100_cali();

	public void setDS2100_cali(String newcali);

	public String getDS2100_calk();

	public void setDS2100_calk(String newcalk);

	public String getrref();

	public void setrref(String newrref);

	public String getDS2100_comfbk();

	public void setDS2100_comfbk(String newComfbk);

	public String getDS2100_comofs();

	public void setDS2100_comofs(String newComofs);

	public String getDS2100_enctyp();

	public void setDS2100_enctyp(String newenctyp);

	public String getDS2100_encsup();

	public void setDS2100_encsup(String newencsup);

	public String getencinc();

	public void setencinc(String newencinc);

	public String getssibit();

	public void setssibit(String newssibit);

	public String getDS2100_ssicod();

	public void setDS2100_ssicod(String newssicod);

	public String getDS2100_ssimsk();

	public void setDS2100_ssimsk(String newssimsk);

	public String getVmax();

	public void setVmax(String newVmax);

	public String getVrgnoff();

	public void setVrgnoff(String newVrgnoff);

	public String getVrgnon();

	public void setVrgnon(String newVrgnon);

	/**
	 * Four ntca values indexed 0 to 3 are followed by ntcmin and ntcmax. Each index has its own
	 * getter and setter rather than an array, so callers cannot loop over them by index.
	 */
	public String getDS2100_ntca0();

	public void setDS2100_ntca0(String newNntca0);

	public String getDS2100_ntca1();

	public void setDS2100_ntca1(String newntca1);

	public String getDS2100_ntca2();

	public void setDS2100_ntca2(String newntca2);

	public String getDS2100_ntca3();

	public void setDS2100_ntca3(String newntca3);

	public String getDS2100_ntcmin();

	public void setDS2100_ntcmin(String newntcmin);

	public String getDS2100_ntcmax();

	public void setDS2100_ntcmax(String newntcmax);

	public String getDS2100_tlmena();

	public void setDS2100_tlmena(String newtlmena);

	public String getDS2100_tlmstt();

	public void setDS2100_tlmstt(String newtlmstt);

	public String getDS2100_tlmspn();

	public void setDS2100_tlmspn(String newtlmspn);

	public String getTmax();

	public void setTmax(String newTmax);

	public String getMassCu();

	public void setMassCu(String newMassCu);

	public String getNn();

	public void setNn(String newNn);

	public String getNmax();

	public void setNmax(String newNmax);

	/**
	 * Kept apart from getID; IGarneRel.getMotorByMotorID takes an int, so this string must
	 * hold a parsable integer for lookup to match.
	 */
	public String getMotorID();

	/**
	 * For example, setMotorID("12") pairs with a later getMotorByMotorID(12).
	 */
	public void setMotorID(String MotorID);

	/**
	 * The return type is the interface, so callers go on working through these accessors without
	 * knowing the concrete class.
	 */
	public IMotor copy();
}
