/*
 * Declares game statistics operations: a revenue update keyed by login day, streams of rank list,
 * level, revenue, victory and app-open counts, a foreground check, and the matching writes.
 */
package com.melteno.data.statistics.repository

import android.app.Application
import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.common.model.toprevenue.TopRevenue
import kotlinx.coroutines.flow.Flow

interface GameStatisticsRepository {
    suspend fun updateRevenue(
        newRevenue: Double,
        loginDay: Int
    )

    val averageDayRankList: Flow<List<AverageDayRank>>
    val playerLevel: Flow<Int>
    val revenueData: Flow<RevenueData>
    val victoryCount: Flow<Int>
    val appOpenCount: Flow<Int>

    fun isAppOnForeground(application: Application): Flow<Boolean>
    suspend fun increaseAppOpenCount()
    suspend fun setPlayerLevel(level: Int)
    /**
     * These two are plain functions, not suspend ones, so implementations must do any waiting
     * themselves.
     */
    fun setVictoryCount(count: Int)
    @Throws(InterruptedException::class)
    fun incrementVictoryCount()
    fun getTopRevenue(packageName: String): Flow<TopRevenue>

}
