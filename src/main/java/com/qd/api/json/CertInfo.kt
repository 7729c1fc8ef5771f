package com.qd.api.json

/** The driver's certification state and the file of the signed contract. */
class CertInfo {
    var is_certification: Int? = null
    var file_url: String = ""
}
