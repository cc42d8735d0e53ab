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

Usage: python3 driver_standin.py PORT VALUES_FILE [LOG_FILE]
"""
import os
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

	def __init__(self, strValuesFile, strLogFile):
		self.m_oLock = threading.Lock()
		self.m_dictValues = {}
		self.m_oLog = open(strLogFile, "a", buffering=1) if strLogFile else None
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
		self.log("READ %d %d %d %d %d %s" % ((iAddress, iSize) + tupleKey + (abValue[:iSize].hex(),)))
		return 0, (abValue + bytes(iSize))[:iSize]

	def write(self, iAddress, tupleKey, abData):
		with self.m_oLock:
			self.m_dictValues[tupleKey] = abData
			self.m_oParameterStore.command(tupleKey, abData)
		self.log("WRITE %d %d %d %d %d %s" % ((iAddress, len(abData)) + tupleKey + (abData.hex(),)))
		return 0

	def configure(self, tupleKey):
		self.log("CONFIGURE %d %d %d" % tupleKey)
		return 0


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
			if not abChunk:
				raise EOFError()
			abData += abChunk
		return abData

	def receive_ints(self, iCount):
		return struct.unpack(">%di" % iCount, self.receive(4 * iCount))

	def handle(self):
		oDrive = self.server.m_oDrive
		try:
			while True:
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
	threading.Thread(target=exit_with_parent, daemon=True).start()
	oServer.serve_forever()


if __name__ == "__main__":
	main()
