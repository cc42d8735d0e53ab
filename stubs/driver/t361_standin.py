"""T361 drive behaviour for the drive stand-in (driver_standin.py): a T361 drive on a serial or CAN link.

The real drive can't be had here. This part of the stand-in computes the drive's answers from its
parameter table (T361Parameters.txt): 3005h gives the number of records (subindex 0) or events
(subindex 1); after "data" or "etbl" is written to 3006h each 3007h read gives the next parameter
record or event, encoded as Custom.CT361SerialDatabaseUploadManager decodes it, and zeros past the
end; a parameter number written to 10003 sets 10004 and 10005 to its scaling and unit code; a
password written to 15001 (12001 on CAN) sets the access level in 15003 (12003). On CAN the counts
are read at 3005h subindexes 0 0 and a record's last subindex is one byte (a parameter whose last
subindex doesn't fit one is left out), as
Custom.CT361CANDatabaseUploadManager decodes it. Its bootloader (t361_bootloader.py) takes
3006h/3007h while it runs.
The table's FAULT lines fill the drive's fault log (CT361FaultLog below).
"""
import struct

from t361_bootloader import CT361Bootloader

TYPES = ["CHAR", "SIGN8", "UNSIGN8", "SIGN16", "UNSIGN16", "SIGN24", "UNSIGN24", "SIGN32", "UNSIGN32",
	"FLOAT", "DOUBLE", "STRING", "PARAMETER", "STRUCT", "FIELD"]
TYPE_SIZES = [1, 1, 1, 2, 2, 3, 3, 4, 4, 4, 8, 1, 2, 1, 2]
UNITS = ["NOUNIT", "LENGTH", "AREA", "VOLUME", "MASS", "TIME", "FREQUENCY", "FORCE", "VELOCITY",
	"ACCELERATION", "ANGLE", "TORQUE", "TORQUECHANGE", "ANGULARVELOCITY", "ANGULARACCELERATION",
	"TEMPERATURE", "VOLTAGE", "CURRENT", "POWER", "RESISTANCE", "CAPACITANCE", "INDUCTANCE", "BACKEMF",
	"CURRENTLOOPPGAIN", "CURRENTLOOPIGAIN", "VELOCITYLOOPPGAIN", "VELOCITYLOOPIGAIN", "POSITIONLOOPPGAIN",
	"POSITIONLOOPIGAIN", "PERCENTAGE", "UNITONREQUEST"]


def text(strText):
	abText = strText.encode("latin-1")
	return struct.pack("<H", len(abText)) + abText


class CT361Drive:
	"""The T361 behaviour, hooked into the stand-in's CDrive through on_read and on_write."""

	def __init__(self, strTableFile, oDrive, encode_value, bCAN=False):
		self.m_oDrive = oDrive
		self.m_bCAN = bCAN
		self.m_encode = encode_value
		self.m_listParameters = []
		self.m_listEvents = []
		self.m_dictPasswords = {}
		self.m_listTable = []
		self.m_listRecords = []
		self.m_iNext = 0
		self.m_oBootloader = CT361Bootloader(0x3006, 0x3007)
		listFaults = []
		with open(strTableFile) as oFile:
			for strLine in oFile:
				listTokens = strLine.split()
				if not listTokens or strLine.startswith(";"):
					continue
				if listTokens[0] == "PASSWORD":
					self.m_dictPasswords[int(listTokens[1])] = int(listTokens[2])
				elif listTokens[0] == "EVENT":
					self.m_listEvents.append(struct.pack("<H", int(listTokens[1])) + text(" ".join(listTokens[2:])))
				elif listTokens[0] == "FAULT":
					listFaults.append(listTokens[1:])
				else:
					self.add_parameter(listTokens)
		self.m_abStartLevel = self.value(15003)
		oDrive.m_dictValues[(0x3005, 0, 1)] = struct.pack("<H", len(self.m_listParameters))
		oDrive.m_dictValues[(0x3005, 1, 1)] = struct.pack("<H", len(self.m_listEvents))
		if bCAN:
			oDrive.m_dictValues[(0x3005, 0, 0)] = struct.pack("<H", len(self.m_listParameters))
		self.m_oFaultLog = CT361FaultLog(self, listFaults)

	def add_parameter(self, listTokens):
		strName, iNumber, strType, iElements, iIndex1, iIndex2, iIndex3 = listTokens[0:1] + [int(listTokens[1])] + \
			listTokens[2:3] + [int(strToken, 0) for strToken in listTokens[3:7]]
		strScaling, strUnit, iRead, iWrite, iStorage, iGroup = listTokens[7], listTokens[8], *[int(strToken) for strToken in listTokens[9:13]]
		strRecordUnit, strReportedUnit = (strUnit.split("=") + [strUnit])[0:2]
		iType = TYPES.index(strType)
		abValues, iMask = b"", 0
		for iBit, strValue in zip((4, 2, 1), listTokens[13:16]):
			if strValue != "-":
				iMask |= iBit
				abValues += self.element_values(strType, strValue, iElements)
		tupleKey = (iIndex1, iIndex2, iIndex3)
		if listTokens[13] != "-":
			self.m_oDrive.m_dictValues.setdefault(tupleKey, self.element_values(strType, listTokens[13], iElements))
		abRecord = struct.pack("<HHBBHBBBBfB", len(self.m_listParameters) + 1, iNumber, iGroup, iType, iElements,
			iStorage, iRead, iWrite, UNITS.index(strRecordUnit), float(strScaling), iMask) + abValues
		abRecord += text(strName) + text(" ".join(listTokens[16:]))
		if not self.m_bCAN:
			self.m_listParameters.append(abRecord + struct.pack("<HBH", iIndex1, iIndex2, iIndex3))
		elif iIndex3 < 256:
			# a CAN record's last subindex is one byte: the CAN drive has no larger parameter
			self.m_listParameters.append(abRecord + struct.pack("<HBB", iIndex1, iIndex2, iIndex3))
		self.m_listTable.append((iNumber, tupleKey, float(strScaling), UNITS.index(strReportedUnit)))

	def element_values(self, strType, strValue, iElements):
		"""One value for each element, little-endian; a string is padded to the element count."""
		if strType == "STRING":
			return (strValue.encode("latin-1") + bytes(iElements))[:iElements]
		return self.m_encode(strType, [strValue] * iElements)

	def key(self, iNumber):
		return next(tupleKey for iTableNumber, tupleKey, fScaling, iUnit in self.m_listTable if iTableNumber == iNumber)

	def value(self, iNumber):
		return self.m_oDrive.m_dictValues.get(self.key(iNumber), b"")

	def on_write(self, tupleKey, abData):
		"""Called with the drive's lock held, after the value is stored; gives the status (None: 0)."""
		iStatus = self.m_oBootloader.on_write(tupleKey, abData)
		if iStatus is not None:
			return iStatus
		iNumber = next((iTableNumber for iTableNumber, tupleTableKey, fScaling, iUnit in self.m_listTable if tupleTableKey == tupleKey), None)
		dictValues = self.m_oDrive.m_dictValues
		if tupleKey[0] == 0x3006:
			self.m_iNext = 0
			self.m_listRecords = {b"data": self.m_listParameters, b"etbl": self.m_listEvents}.get(abData, [])
		elif iNumber == 10003:
			iParameter = int.from_bytes(abData, "little")
			for iTableNumber, tupleTableKey, fScaling, iUnit in self.m_listTable:
				if iTableNumber == iParameter:
					dictValues[self.key(10004)] = struct.pack("<f", fScaling)
					dictValues[self.key(10005)] = bytes([iUnit])
		elif iNumber in (12001, 15001):
			iLevel = self.m_dictPasswords.get(int.from_bytes(abData, "little"))
			dictValues[self.key(iNumber + 2)] = self.m_abStartLevel if iLevel is None else struct.pack("<H", iLevel)

	def on_read(self, tupleKey, abValue):
		"""Called with the drive's lock held: the next record for 3007h, else the stored value."""
		abBootloader = self.m_oBootloader.on_read(tupleKey)
		if abBootloader is not None:
			return abBootloader
		if tupleKey[0] != 0x3007:
			return self.m_oFaultLog.on_read(tupleKey, abValue)
		self.m_iNext += 1
		return self.m_listRecords[self.m_iNext - 1] if self.m_iNext <= len(self.m_listRecords) else b""


class CT361FaultLog:
	"""The drive's fault log, a ring of 12-byte records after a 2-byte head, from the table's FAULT lines.

	1494 (bytes used) and 1495 (current position, the offset of the next record) follow the records;
	1499, 1500 and 1501 read the time, data 1 and data 2 of the record at the read position 1498, which
	moves on to the next record after 1501 is read, back to the first at the log's total size (21207).
	Slots past the last record read as zeros.
	"""

	def __init__(self, oT361Drive, listFaults):
		self.m_oT361Drive = oT361Drive
		self.m_listRecords = [(int(strTime), (int(strTemperature) & 0xFF) << 24 | int(strAction) << 16 | int(strEvent), int(strData2, 0))
			for strTime, strTemperature, strAction, strEvent, strData2 in listFaults]
		dictValues = oT361Drive.m_oDrive.m_dictValues
		dictValues[oT361Drive.key(1494)] = struct.pack("<H", 12 * len(self.m_listRecords))
		dictValues[oT361Drive.key(1495)] = struct.pack("<H", 12 * len(self.m_listRecords) + 2)

	def on_read(self, tupleKey, abValue):
		"""Called with the drive's lock held: a field of the record at the read position, else abValue."""
		oT361Drive = self.m_oT361Drive
		listKeys = [oT361Drive.key(iNumber) for iNumber in (1499, 1500, 1501)]
		if tupleKey not in listKeys:
			return abValue
		iPosition = int.from_bytes(oT361Drive.value(1498), "little")
		iSlot = (iPosition - 2) // 12
		tupleRecord = self.m_listRecords[iSlot] if 0 <= iSlot < len(self.m_listRecords) else (0, 0, 0)
		iField = listKeys.index(tupleKey)
		if iField == 2:
			iPosition += 12
			if iPosition + 12 > int.from_bytes(oT361Drive.value(21207), "little"):
				iPosition = 2
			oT361Drive.m_oDrive.m_dictValues[oT361Drive.key(1498)] = struct.pack("<H", iPosition)
		return struct.pack("<I", tupleRecord[iField])
