package com.qd.ui.event

/** Posted when the user agrees to a protocol. */
class ReadProtocolEvent(val isReadProtocol: Boolean)
