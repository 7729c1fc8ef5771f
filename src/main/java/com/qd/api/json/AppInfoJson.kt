package com.qd.api.json

/** The latest app version that the server offers. */
class AppInfoJson {
    var app_version: String? = null
    var update_content: String? = null
    var appPath: String? = null
}
