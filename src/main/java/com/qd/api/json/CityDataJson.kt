package com.qd.api.json

/** A province with its cities, as the server lists them. */
class CityDataJson {
    var province: String? = null
    var city: List<Any>? = null
}
