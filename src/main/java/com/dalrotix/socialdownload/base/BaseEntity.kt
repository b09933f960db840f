/*
 * Holds a web id, a random UUID by default, and a version, and copies both from another entity or
 * a DTO.
 */
package com.dalrotix.socialdownload.base

import java.util.UUID

abstract class BaseEntity {
    var webId: String = UUID.randomUUID().toString()

    var version: Int = 0

    fun from(baseEntity: BaseEntity) {
        webId = baseEntity.webId
        version = baseEntity.version
    }

    fun from(baseDTO: BaseDTO) {
        // A null DTO web id becomes an empty string.
        webId = baseDTO.webId ?: ""
        version = baseDTO.version
    }

    companion object {
        const val DEFAULT_DEALER_ID = "00000000-0000-0000-0000-000000000000"
    }
}
