/*
 * Declares the timing reads and writes that the statistics example calls on its time repository.
 */
package com.melteno.data.statistics.repository

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow

interface TimeStatisticsRepository {
    fun getFrontGroundTime(): Flow<Pair<Int, TimeUnit>>
    suspend fun saveFrontGroundTime(time: Int, timeUnit: TimeUnit)
    suspend fun getLastLaunchTime(): Long
    suspend fun saveLastLaunchTime(timestamp: Long)
    /**
     * The only read here that is not suspending.
     */
    fun getFirstLaunchTime(): Long
    suspend fun saveFirstLaunchTime(timestamp: Long)
    suspend fun getLoginDays(): Int
    suspend fun incrementLoginDays()
}
