/*
 * Stores and reads the game's timing values in a preferences DataStore. Front-ground time is kept
 * as an amount plus its unit's name, launch timestamps as longs, and login days as an int counter.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The game's front-ground time, its first and last launch times and its login days. */
class TimeDataSource(private val timePreferences: DataStore<Preferences>) {
    /**
     * These key names differ from the statistics keys, so both sources can share one store file.
     */
    companion object {
        private val FRONT_TIME = intPreferencesKey("front_time")
        private val FRONT_TIME_UNIT = stringPreferencesKey("front_time_unit")
        private val FIRST_LAUNCH_TIME = longPreferencesKey("first_launch_time")
        private val LAST_LAUNCH_TIME = longPreferencesKey("last_launch_time")
        private val LOGIN_DAYS = intPreferencesKey("login_days")
    }

    /**
     * The unit is stored by enum name and rebuilt with valueOf; with nothing stored the stream
     * gives 0 seconds.
     */
    val frontTimeStream: Flow<Pair<Int, TimeUnit>> = timePreferences.data.map { preferences ->
        (preferences[FRONT_TIME] ?: 0) to (preferences[FRONT_TIME_UNIT]?.let(TimeUnit::valueOf) ?: TimeUnit.SECONDS)
    }

    suspend fun saveGameTime(time: Int, timeUnit: TimeUnit) {
        // Amount and unit are written in one edit, so readers see them change together.
        timePreferences.edit {
            it[FRONT_TIME] = time
            it[FRONT_TIME_UNIT] = timeUnit.name
        }
    }

    /**
     * Each read takes one snapshot of the store; an unset key gives 0.
     */
    suspend fun getFirstLaunchTime(): Long = timePreferences.data.first()[FIRST_LAUNCH_TIME] ?: 0L

    suspend fun saveFirstLaunchTime(timestamp: Long) {
        timePreferences.edit { it[FIRST_LAUNCH_TIME] = timestamp }
    }

    suspend fun getLastLaunchTime(): Long = timePreferences.data.first()[LAST_LAUNCH_TIME] ?: 0L

    suspend fun saveLastLaunchTime(timestamp: Long) {
        timePreferences.edit { it[LAST_LAUNCH_TIME] = timestamp }
    }

    suspend fun getLoginDays(): Int = timePreferences.data.first()[LOGIN_DAYS] ?: 0

    suspend fun incrementLoginDays() {
        // The read and the increment happen inside one edit, so concurrent calls each add 1.
        timePreferences.edit { it[LOGIN_DAYS] = (it[LOGIN_DAYS] ?: 0) + 1 }
    }
}
