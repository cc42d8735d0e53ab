#!/usr/bin/env python3
"""Drive stand-in: a plain replacement for the separate driver program.

The real driver talks to drives over serial or CAN and can't be had here. This stand-in speaks
the driver's socket protocol as VelvoTo.DriverProxy.CSocketsDriverProxy uses it (big-endian ints)
and holds the parameter values of one drive, starting from a table of initial values:
  read      = 7 ints (1, id, address, size, index1, index2, index3); answer int status + size bytes
  write     = 7 ints (2, ...) + size bytes; answer int status
  configure = 5 ints (3, id, index1, index2, index3); answer int status
  shutdown  = 2 ints (4, id); no answer, the stand-in exits
It also exits when the program that started it ends.

Usage: python3 driver_standin.py PORT VALUES_FILE [LOG_FILE [T361_TABLE [CAN]]]
With a T361 parameter table it also behaves as a T361 drive on a serial link (t361_standin.py),
or on a CAN link when CAN follows.
"""
import math
import os
import select
import socket
import socketserver
import struct
import sys
import threading
import time

TYPE_FORMATS = {
	"CHAR": "b", "SIGN8": "b", "UNSIGN8": "B", "SIGN16": "<h", "UNSIGN16": "<H",
	"SIGN32": "<i", "UNSIGN32": "<I", "FLOAT": "<f", "DOUBLE": "<d", "PARAMETER": "<H", "FIELD": "<H"}


def encode_value(strType, listValues):
	"""The little-endian bytes of the values of one parameter of the given database type."""
	if strType == "STRING":
		return " ".join(listValues).encode("latin-1")
	if strType in ("SIGN24", "UNSIGN24"):
		return b"".join(int(strValue, 0).to_bytes(3, "little", signed=strType == "SIGN24") for strValue in listValues)
	strFormat = TYPE_FORMATS[strType]
	return b"".join(struct.pack(strFormat, float(strValue) if strFormat[-1] in "fd" else int(strValue, 0)) for strValue in listValues)


class CDrive:
	"""The parameter values of the drive, keyed by (index1, index2, index3)."""
	m_oDevice = None

	def __init__(self, strValuesFile, strLogFile):
		self.m_oLock = threading.Lock()
		self.m_dictValues = {}
		self.m_oLog = open(strLogFile, "a", buffering=1) if strLogFile else None
		self.m_oDatalogger = CDatalogger(self)
		with open(strValuesFile) as oFile:
			for strLine in oFile:
				listTokens = strLine.split()
				if not listTokens or strLine.startswith(";"):
					continue
				tupleKey = tuple(int(strToken, 0) for strToken in listTokens[0:3])
				self.m_dictValues[tupleKey] = encode_value(listTokens[3], listTokens[4:])
		self.m_oParameterStore = CParameterStore(self.m_dictValues)

	def log(self, strText):
		if self.m_oLog:
			self.m_oLog.write(strText + "\n")

	def read(self, iAddress, iSize, tupleKey):
		"""Answer status and exactly iSize bytes: the stored value, padded with zeros."""
		with self.m_oLock:
			abValue = self.m_dictValues.get(tupleKey, b"")
			abValue = self.m_oDevice.on_read(tupleKey, abValue) if self.m_oDevice else abValue
		self.log("READ %d %d %d %d %d %s" % ((iAddress, iSize) + tupleKey + (abValue[:iSize].hex(),)))
		return 0, (abValue + bytes(iSize))[:iSize]

	def write(self, iAddress, tupleKey, abData):
		iStatus = 0
		with self.m_oLock:
			self.m_dictValues[tupleKey] = abData
			if self.m_oDevice:
				iStatus = self.m_oDevice.on_write(tupleKey, abData) or 0
			self.m_oParameterStore.command(tupleKey, abData)
		self.log("WRITE %d %d %d %d %d %s" % ((iAddress, len(abData)) + tupleKey + (abData.hex(),)))
		self.m_oDatalogger.on_write(tupleKey)
		return iStatus

	def configure(self, tupleKey):
		self.log("CONFIGURE %d %d %d" % tupleKey)
		return 0


class CDatalogger:
	"""The drive's datalogger, parameters 1750-1799, as the scope TorneRix.Scope uses it.

	Writing TRGMOD 2 arms it: it waits for the trigger on the TRGPAR source (TRGLVL, TRGCPL 0 AC,
	1 DC, 2 bit, TRGSLP 1 rising, 2 falling, 3 both), captures DLGMAX samples of each enabled
	channel's DLGPAR source from TRGDEL samples after the trigger (before it, if negative), one
	every DLGDIV / DLGFRQ seconds, into a ring of DLGMAX slots, sets TRGPOS to the trigger's slot
	and TRGSTS to 3 (stopped); with no trigger within SEARCH samples TRGSTS stays 1 (waiting).
	A DLGSMP write fills DLGDAT1-4 with the SEGMENT samples from DLGSMP on (trigger = 0), each
	sat(round(raw * DLGSCL + DLGOFS)) in int8. DLGMEM holds the ring, slot after slot, each the
	enabled channels' raw samples most significant byte first.
	"""

	SEGMENT = 100
	SEARCH = 65536
	ELEMENTS = {1753: 4, 1754: 4, 1768: 4, 1769: 4, 1771: SEGMENT, 1772: SEGMENT, 1773: SEGMENT, 1774: SEGMENT, 1799: 32000}
	FORMATS = {1750: "<H", 1751: "<H", 1752: "<H", 1753: "<4B", 1754: "<4H", 1755: "<B", 1756: "<H",
		1757: "<B", 1758: "<B", 1765: "<i", 1766: "<H", 1767: "<B", 1768: "<4f", 1769: "<4f", 1770: "<i"}
	# The loggable signals by parameter number: value type and waveform over the drive's time.
	SIGNALS = {
		1710: ("<h", lambda t: 1000 * math.sin(2 * math.pi * 100 * t)),
		1711: ("<h", lambda t: 300 * math.cos(2 * math.pi * 100 * t)),
		1712: ("<i", lambda t: (int(t * 200000) % 20000) - 10000),
		1713: ("<H", lambda t: 560 + 20 * math.sin(2 * math.pi * 300 * t))}
	# The trigger level parameter by the byte size of the source's values; a float source uses 1763.
	LEVELS = {1: 1759, 2: 1760, 3: 1761, 4: 1762}

	def __init__(self, oDrive):
		self.m_oDrive = oDrive
		self.m_listCapture = [[], [], [], []]
		self.m_iCaptureStart = 0

	@classmethod
	def key(cls, iNumber):
		"""Index1 = number, then the first and last subindex, as the T361 drive's table has them."""
		return (iNumber, 1, cls.ELEMENTS.get(iNumber, 1))

	def get(self, iNumber, strFormat=None):
		strFormat = strFormat or self.FORMATS[iNumber]
		with self.m_oDrive.m_oLock:
			abValue = self.m_oDrive.m_dictValues.get(self.key(iNumber), b"")
		return struct.unpack(strFormat, (abValue + bytes(struct.calcsize(strFormat)))[:struct.calcsize(strFormat)])

	def set(self, iNumber, abValue):
		with self.m_oDrive.m_oLock:
			self.m_oDrive.m_dictValues[self.key(iNumber)] = abValue

	def sample(self, iSource, fTime):
		strFormat, oWaveform = self.SIGNALS.get(iSource, ("<h", lambda t: 0))
		return oWaveform(fTime) if strFormat[-1] == "f" else int(round(oWaveform(fTime)))

	def on_write(self, tupleKey):
		if tupleKey == self.key(1755) and self.get(1755)[0] == 2:
			self.arm()
		elif tupleKey == self.key(1770):
			self.fill_segment(self.get(1770)[0])

	def find_trigger(self, iStart, fPeriod):
		iSource = self.get(1756)[0]
		iCoupling, iSlope = self.get(1757)[0], self.get(1758)[0]
		strFormat = self.SIGNALS.get(iSource, ("<h",))[0]
		iLevel = 1763 if strFormat[-1] == "f" else self.LEVELS[struct.calcsize(strFormat)]
		fLevel = self.get(iLevel, strFormat)[0]
		listValues = [self.sample(iSource, (iStart + i) * fPeriod) for i in range(self.SEARCH)]
		fMean = sum(listValues) / len(listValues) if iCoupling == 0 else 0
		listAbove = [(int(fValue) & int(fLevel)) != 0 if iCoupling == 2 else fValue - fMean >= fLevel for fValue in listValues]
		for i in range(1, self.SEARCH):
			if (listAbove[i] and not listAbove[i - 1] and iSlope & 1) or (listAbove[i - 1] and not listAbove[i] and iSlope & 2):
				return iStart + i
		return None

	def arm(self):
		iDivider, iFrequency, iMax = self.get(1750)[0], self.get(1751)[0], self.get(1752)[0]
		iDelay = self.get(1765)[0]
		fPeriod = max(iDivider, 1) / max(iFrequency, 1)
		iTrigger = self.find_trigger(int(time.monotonic() / fPeriod) + max(0, -iDelay), fPeriod)
		if iTrigger is None:
			self.set(1767, bytes([1]))
			return
		aiEnable, aiSource = self.get(1753), self.get(1754)
		self.m_iCaptureStart = iDelay
		self.m_listCapture = [[self.sample(aiSource[n], (iTrigger + iDelay + i) * fPeriod) for i in range(iMax)] if aiEnable[n] else [] for n in range(4)]
		listSlots = [b""] * iMax
		for i in range(iMax):
			listSlots[(iTrigger + iDelay + i) % iMax] = b"".join(struct.pack(self.SIGNALS.get(aiSource[n], ("<h",))[0], self.m_listCapture[n][i])[::-1] for n in range(4) if aiEnable[n])
		self.set(1799, b"".join(listSlots))
		self.set(1766, struct.pack("<H", iTrigger % iMax))
		self.set(1767, bytes([3]))

	def fill_segment(self, iFirst):
		afScale, afOffset = self.get(1768), self.get(1769)
		for n in range(4):
			listCapture = self.m_listCapture[n]
			listIndexes = [iFirst - self.m_iCaptureStart + k for k in range(self.SEGMENT)]
			listValues = [listCapture[i] if 0 <= i < len(listCapture) else 0 for i in listIndexes]
			self.set(1771 + n, bytes(max(-128, min(127, int(round(fValue * afScale[n] + afOffset[n])))) & 0xff for fValue in listValues))


class CScopeStream:
	"""The drive's scope mode on one connection, as CScopeMicroDSPanel's model drives it.

	While parameter 6043 holds 21930 (written after the configure request of function 2) the drive
	samples its analog output once a millisecond, a 1 Hz sine computed from the sample count, 128
	at zero, and streams the 8-bit samples: each message is a 4-byte big-endian length and the
	samples taken since the last message (at most 1000), sent in one piece. Requests that arrive
	meanwhile are answered between messages, and after each answer the stream pauses for one
	message time, so that the proxy can send the next request it has queued before more samples
	come. The write 6043 = 0 ends the stream; its answer is the last thing sent.
	"""
	MODE_KEY = (6043, 0, 0)
	MODE_STREAMING = 21930
	MESSAGE_TIME = 0.05
	SAMPLES_PER_PERIOD = 1000

	def __init__(self, oSocket, oDrive):
		self.m_oSocket = oSocket
		self.m_oDrive = oDrive
		self.m_iSample = 0
		self.m_fSampledUntil = None

	def is_streaming(self):
		with self.m_oDrive.m_oLock:
			abMode = self.m_oDrive.m_dictValues.get(self.MODE_KEY, b"")
		return int.from_bytes(abMode[:2], "little") == self.MODE_STREAMING

	def message(self):
		fNow = time.monotonic()
		self.m_fSampledUntil = max(self.m_fSampledUntil, fNow - 1.0)
		iCount = max(1, int((fNow - self.m_fSampledUntil) * 1000))
		self.m_fSampledUntil += iCount / 1000.0
		abSamples = bytes(128 + round(60 * math.sin(2 * math.pi * (self.m_iSample + i) / self.SAMPLES_PER_PERIOD)) for i in range(iCount))
		self.m_iSample += iCount
		return struct.pack(">i", iCount) + abSamples

	def stream_until_request(self):
		"""Streams while in scope mode and returns when a request arrives or scope mode is off."""
		fNextMessage = time.monotonic() + self.MESSAGE_TIME
		while self.is_streaming():
			if self.m_fSampledUntil is None:
				self.m_fSampledUntil = time.monotonic()
			if select.select([self.m_oSocket], [], [], max(0.0, fNextMessage - time.monotonic()))[0]:
				return
			self.m_oSocket.sendall(self.message())
			fNextMessage = time.monotonic() + self.MESSAGE_TIME
		self.m_fSampledUntil = None


class CParameterStore:
	"""The drive's parameter store, run by writes of 1 (save), 2 (restore) or 3 (set defaults) to
	the command parameter 2090 (the DS2000 utility macros): save keeps a copy of the values,
	restore brings the kept copy back, set defaults brings back the starting values."""

	COMMAND_KEY = (2090, 0, 0)

	def __init__(self, dictValues):
		self.m_dictValues = dictValues
		self.m_dictDefaults = dict(dictValues)
		self.m_dictSaved = dict(dictValues)

	def command(self, tupleKey, abData):
		if tupleKey != self.COMMAND_KEY:
			return
		iCommand = int.from_bytes(abData, "little")
		if iCommand == 1:
			self.m_dictSaved = dict(self.m_dictValues)
		elif iCommand in (2, 3):
			self.m_dictValues.clear()
			self.m_dictValues.update(self.m_dictSaved if iCommand == 2 else self.m_dictDefaults)


class CDriverConnection(socketserver.BaseRequestHandler):
	"""One client connection: requests are answered one at a time, in order."""

	def receive(self, iCount):
		abData = b""
		while len(abData) < iCount:
			abChunk = self.request.recv(iCount - len(abData))
			self.request.setsockopt(socket.IPPROTO_TCP, socket.TCP_QUICKACK, 1)  # ack at once: the proxy sends each request in small pieces
			if not abChunk:
				raise EOFError()
			abData += abChunk
		return abData

	def receive_ints(self, iCount):
		return struct.unpack(">%di" % iCount, self.receive(4 * iCount))

	def handle(self):
		oDrive = self.server.m_oDrive
		oScopeStream = CScopeStream(self.request, oDrive)
		try:
			while True:
				oScopeStream.stream_until_request()
				iType, iMessageId = self.receive_ints(2)
				if iType == 1:
					iAddress, iSize, iIndex1, iIndex2, iIndex3 = self.receive_ints(5)
					iStatus, abValue = oDrive.read(iAddress, iSize, (iIndex1, iIndex2, iIndex3))
					self.request.sendall(struct.pack(">i", iStatus) + abValue)
				elif iType == 2:
					iAddress, iSize, iIndex1, iIndex2, iIndex3 = self.receive_ints(5)
					iStatus = oDrive.write(iAddress, (iIndex1, iIndex2, iIndex3), self.receive(iSize))
					self.request.sendall(struct.pack(">i", iStatus))
				elif iType == 3:
					iStatus = oDrive.configure(self.receive_ints(3))
					self.request.sendall(struct.pack(">i", iStatus))
				elif iType == 4:
					oDrive.log("SHUTDOWN")
					os._exit(0)
				else:
					oDrive.log("UNKNOWN REQUEST TYPE %d" % iType)
					return
		except (EOFError, ConnectionError):
			return


class CDriverServer(socketserver.ThreadingTCPServer):
	allow_reuse_address = True
	daemon_threads = True


def exit_with_parent():
	"""Ends the stand-in when the program that started it has ended."""
	iParent = os.getppid()
	while os.getppid() == iParent:
		time.sleep(1)
	os._exit(0)


def main():
	iPort = int(sys.argv[1])
	oServer = CDriverServer(("localhost", iPort), CDriverConnection)
	oServer.m_oDrive = CDrive(sys.argv[2], sys.argv[3] if len(sys.argv) > 3 else None)
	if len(sys.argv) > 4:
		import t361_standin
		oServer.m_oDrive.m_oDevice = t361_standin.CT361Drive(sys.argv[4], oServer.m_oDrive, encode_value, sys.argv[5:] == ["CAN"])
	threading.Thread(target=exit_with_parent, daemon=True).start()
	oServer.serve_forever()


if __name__ == "__main__":
	main()
