"""T361 bootloader for the drive stand-in (t361_standin.py): the real drive's boot loader.

The real drive can't be had here. This part is written from Custom.CT361SerialCodeDownloadPanel
and the Custom.CT361Bootloader*Dlg dialogs. The host writes a four-letter signature (ASCII, sent
as a little-endian 32-bit value) to the signature index, then sends or fetches the command's data
on the data index; only index1 is looked at, so the same bootloader serves any sub-indexes:
  boot, comm  enter the bootloader; a data read after comm gives the signature back
  baud        data: the new baud rate, big-endian
  vers        data read: the bootloader version, little-endian 16 bits (bit 15: 240-byte blocks)
  info        data reads: the program information block (PIB) of the selected program, 64 bytes
              a read
  prog        data writes: a new 256-byte PIB, then the program image, both kept
  addr        data: the flash address that selects the program, big-endian
  app0        data: the application command, big-endian (0 system reset, else the NVM areas to
              erase); the stand-in only keeps it, as it keeps no NVM apart from the flash
  exit        leave the bootloader; after prog only if the PIB's CRC-16 (bytes 254-255) and the
              image's CRC-32 (PIB length and bytes 6-9) match what was received
Writes are answered with status 0, or 2 (controller NACK) for an unknown signature, data no
command expects, or a program that doesn't match its PIB. Outside the bootloader (before boot or
comm, after exit) both indexes are left to the drive's application.
"""
import binascii
import struct

NACK = 2
PIB_SIZE = 256


def crc32(abData):
	"""CRC-32, polynomial 04C11DB7, starting at 0, most significant bit first."""
	iCrc = 0
	for iByte in abData:
		iCrc ^= iByte << 24
		for i in range(8):
			iCrc = ((iCrc << 1) ^ 0x04C11DB7 if iCrc & 0x80000000 else iCrc << 1) & 0xFFFFFFFF
	return iCrc


class CT361Bootloader:
	"""The bootloader on the given signature and data indexes (index1)."""

	def __init__(self, iSignatureIndex, iDataIndex, iVersion=0x8102, iChunk=64):
		self.m_iSignatureIndex = iSignatureIndex
		self.m_iDataIndex = iDataIndex
		self.m_iVersion = iVersion
		self.m_iChunk = iChunk
		self.m_bActive = False
		self.m_strCommand = ""
		self.m_dictSettings = {"addr": 0, "baud": 0, "app0": None}
		self.m_iRead = 0
		self.m_dictFlash = {}

	def program(self):
		"""The PIB and image at the selected flash address; erased flash reads as FF."""
		return self.m_dictFlash.setdefault(self.m_dictSettings["addr"], bytearray(b"\xff" * PIB_SIZE))

	def on_write(self, tupleKey, abData):
		"""The status of a bootloader write, or None when the write is the application's."""
		if tupleKey[0] == self.m_iSignatureIndex:
			strSignature = abData[:4].decode("latin-1")
			if strSignature in ("boot", "comm"):
				self.m_bActive = True
			elif not self.m_bActive:
				return None
			elif strSignature == "exit":
				if self.m_strCommand == "prog" and not self.verify(self.program()):
					return NACK
				self.m_bActive = False
			elif strSignature not in ("baud", "vers", "info", "prog", "addr", "app0"):
				return NACK
			self.m_strCommand, self.m_iRead = strSignature, 0
			if strSignature == "prog":
				self.m_dictFlash[self.m_dictSettings["addr"]] = bytearray()
			return 0
		if tupleKey[0] != self.m_iDataIndex or not self.m_bActive:
			return None
		if self.m_strCommand == "prog":
			self.program().extend(abData)
		elif self.m_strCommand in self.m_dictSettings:
			self.m_dictSettings[self.m_strCommand] = int.from_bytes(abData[:4], "big")
		else:
			return NACK
		return 0

	def on_read(self, tupleKey):
		"""The bytes a bootloader read answers, or None when the read is the application's."""
		if tupleKey[0] != self.m_iDataIndex or not self.m_bActive:
			return None
		if self.m_strCommand == "vers":
			return struct.pack("<H", self.m_iVersion)
		if self.m_strCommand == "comm":
			return b"comm"
		if self.m_strCommand == "info":
			abProgram = self.program()
			self.m_iRead += self.m_iChunk
			return bytes(abProgram[self.m_iRead - self.m_iChunk:min(self.m_iRead, PIB_SIZE)])
		return b""

	@staticmethod
	def verify(abProgram):
		"""Whether a received program holds a whole PIB whose CRCs match it and its image."""
		if len(abProgram) < PIB_SIZE or binascii.crc_hqx(bytes(abProgram[:PIB_SIZE - 2]), 0) != int.from_bytes(abProgram[254:256], "big"):
			return False
		iLength = int.from_bytes(abProgram[2:6], "big")
		abImage = abProgram[PIB_SIZE:PIB_SIZE + iLength]
		return len(abImage) == iLength and crc32(abImage) == int.from_bytes(abProgram[6:10], "big")
