/*
 * Exposes game statistics kept in a Preferences DataStore as Flows, and writes them back through
 * suspend functions. Each read stream takes the store's data flow, routes upstream errors through
 * a catch handler, then maps the preferences to a typed value. Each write passes a transform to
 * edit, which DataStore runs as one read-modify-write transaction.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.common.model.toprevenue.TopRevenue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class StatisticsDataSource(private val statisticsPreferences: DataStore<Preferences>) {
    companion object {
        const val TAG = "StatisticsDataSource"
    }

    /**
     * These three flows are built once when the instance is created, while the getters below build
     * a new chain on each access; all stay cold until collected.
     */
    val appOpenFrequency: Flow<Int> = statisticsPreferences.data.catch(appOpenFrequencyCatch()).appOpenFrequencyMap()
    val playerLevel: Flow<Int> = statisticsPreferences.data.catch(playerLevelCatch()).playerLevelMap()
    val victoryCount: Flow<Int> = statisticsPreferences.data.catch(victoryCountCatch()).victoryCountMap()

    val averageDayRankList: Flow<List<AverageDayRank>>
        get() = statisticsPreferences.data
            .catch(averageDayRankListCatch())
            .averageDayRankListMap()

    suspend fun saveAverageDayRankList(averageDayRankList: List<AverageDayRank>) {
        statisticsPreferences.edit(saveAverageDayRankListEdit(averageDayRankList))
    }

    val revenueData: Flow<RevenueData>
        get() = statisticsPreferences.data
            .catch(revenueDataCatch())
            .revenueDataMap()

    suspend fun updateRevenueData(revenueData: RevenueData) {
        statisticsPreferences.edit(updateRevenueDataEdit(revenueData))
    }

    suspend fun setVictoryCount(count: Int) {
        statisticsPreferences.edit(setVictoryCountEdit(count))
    }

    /**
     * Passing the change to edit lets DataStore serialize it with other writes to the same store.
     */
    suspend fun incrementVictoryCount() {
        statisticsPreferences.edit(incrementVictoryCountEdit())
    }

    suspend fun increaseAppOpenCount() {
        statisticsPreferences.edit(increaseAppOpenCountEdit())
    }

    suspend fun setPlayerLevel(level: Int) {
        statisticsPreferences.edit(setPlayerLevelEdit(level))
    }


    suspend fun saveTopRevenue(topRevenue: TopRevenue) {
        statisticsPreferences.edit(saveTopRevenueEdit(topRevenue))
    }

    val topRevenue: Flow<TopRevenue>
        get() = statisticsPreferences.data
            .catch(topRevenueCatch())
            .topRevenueMap()
}
