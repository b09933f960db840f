/*
 * Adds an upsert to the recording DAO: calls save when findById returns null for the item's webId,
 * otherwise update.
 */
package com.dalrotix.socialdownload.database

import com.dalrotix.socialdownload.database.dao.RecordingItemDao
import com.dalrotix.socialdownload.database.entity.RecordingItem

fun RecordingItemDao.upsert(account: RecordingItem) {
    if (findById(account.webId) == null) {
        save(account)
    } else {
        update(account)
    }
}
