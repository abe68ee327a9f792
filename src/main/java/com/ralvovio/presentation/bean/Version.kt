/*
 * Its fields start as null, 0 or false and keep those values until they are set.
 */
package com.ralvovio.presentation.bean

/**
 * The answer of client/api/v1/version.
 */
class Version {
    var code = 0
    var name: String? = null
    var content: String? = null
    var url: String? = null
    var md5: String? = null
    var qrCodeUrl: String? = null
    var isForceUpload = false
}
