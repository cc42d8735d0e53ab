#!/usr/bin/env python3
"""AiF profile editor stand-in: a plain replacement for the separate AiF profile editor program.

The real editor can't be had here. This stand-in listens on the TCP port given to it for the AiF
client panel (Custom.CAIFClientPanel) to connect. To each client it sends the two position
commands, "(getposobs)" then "(getposnfz)", each after the reply to the one before, and prints
every reply it gets, up to its closing bracket (e.g. "(getposobs;1500;-250)"), on standard output
and to the log file named on its command line. It keeps the connection until the client closes
it, then waits for the next one, and exits when the program that started it ends.

Usage: python3 aif_editor_standin.py PORT [LOG_FILE]
"""
import os
import socket
import sys
import threading

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "driver"))
from driver_standin import exit_with_parent  # ends this stand-in with the program that started it

COMMANDS = ("(getposobs)", "(getposnfz)")


def report(oLog, strText):
	print(strText, flush=True)
	if oLog:
		oLog.write(strText + "\n")


def read_reply(oConnection):
	"""The bytes up to and including the first ')', or None when the client has closed."""
	abReply = b""
	while not abReply.endswith(b")"):
		abByte = oConnection.recv(1)
		if not abByte:
			return None
		abReply += abByte
	return abReply.decode("latin-1")


def serve_client(oConnection, oLog):
	with oConnection:
		for strCommand in COMMANDS:
			oConnection.sendall(strCommand.encode("latin-1"))
			strReply = read_reply(oConnection)
			if strReply is None:
				report(oLog, "CLOSED")
				return
			report(oLog, "REPLY " + strReply)
		while oConnection.recv(100):
			pass
		report(oLog, "CLOSED")


def main():
	iPort = int(sys.argv[1])
	oLog = open(sys.argv[2], "a", buffering=1) if len(sys.argv) > 2 else None
	threading.Thread(target=exit_with_parent, daemon=True).start()
	oServer = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
	oServer.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
	oServer.bind(("localhost", iPort))
	oServer.listen(1)
	report(oLog, "LISTENING %d" % iPort)
	while True:
		oConnection, _ = oServer.accept()
		report(oLog, "CONNECTED")
		try:
			serve_client(oConnection, oLog)
		except ConnectionError:
			report(oLog, "CLOSED")


if __name__ == "__main__":
	main()
