/*
 * Declares save and update for one or many entities, and single delete.
 */
package com.dalrotix.socialdownload.base

interface BaseDao<E : BaseEntity> {
    fun save(entity: E)
    fun save(entities: List<E>)
    fun update(entity: E)
    fun update(entities: List<E>)
    fun delete(entity: E)
}
