/*
 * Common sync fields for DTOs, filled from an entity, with an empty webId stored as null.
 */
package com.dalrotix.socialdownload.base

abstract class BaseDTO {
    var webId: String? = null
    var dealerId: String = ""
    var version = 0

    fun from(entity: BaseEntity) {
        webId = if (entity.webId.isEmpty()) null else entity.webId
        version = entity.version
    }
}
