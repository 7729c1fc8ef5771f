package com.qd.ui.event

/** Changes a profile text: 1 name, 2 phone, 3 status, 4 real name. */
class ChangNameEvent(val type: Int, val name: String)
