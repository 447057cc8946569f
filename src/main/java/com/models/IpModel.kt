package com.models

/**
 * Answer of the IP lookup: query is the caller's public address.
 */
data class IpModel(val query: String = "")
