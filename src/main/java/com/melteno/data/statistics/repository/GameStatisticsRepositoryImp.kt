/*
 * Implements the game statistics repository over StatisticsDataSource. Counters and level pass
 * straight through. updateRevenue keeps a running total, a per-day revenue ranking and the best
 * day's revenue together under a mutex. Foreground state is read from ActivityManager each time
 * its flow is collected.
 */
package com.melteno.data.statistics.repository

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.data.statistics.datastore.StatisticsDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Writes switch to ioDispatcher; the victory-count writes block the caller until stored. The top
 * revenue is saved under the package name of [context].
 */
class GameStatisticsRepositoryImp(
    private val statisticsDataSource: StatisticsDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val context: Context
) : GameStatisticsRepository {
    /**
     * The two get() properties ask the data source again on each access; the others keep the flow
     * taken at construction.
     */
    override val averageDayRankList: Flow<List<AverageDayRank>> get() = statisticsDataSource.averageDayRankList
    override val playerLevel: Flow<Int> = statisticsDataSource.playerLevel
    override val revenueData: Flow<RevenueData> get() = statisticsDataSource.revenueData
    override val victoryCount: Flow<Int> = statisticsDataSource.victoryCount
    override val appOpenCount: Flow<Int> = statisticsDataSource.appOpenFrequency
    private val revenueLock = Mutex()

    /** Adds the revenue to the total and to its login day, re-ranks the days and saves the best one. */
    override suspend fun updateRevenue(newRevenue: Double, loginDay: Int) {
        // One update at a time, so parallel calls don't read the same old totals.
        withContext(ioDispatcher) {
            revenueLock.withLock {
                val total = statisticsDataSource.revenueData.first().totalRevenue + newRevenue
                statisticsDataSource.updateRevenueData(RevenueData(total))
                // Worked case: stored days [(1, 0.8, rank 1)] and a call with 1.5 for day 2 give
                // {1: 0.8, 2: 1.5}. That ranks day 2 first and day 1 second, for a top revenue of
                // 1.5. Equal revenues keep their stored order, since the sort is stable.
                val days = statisticsDataSource.averageDayRankList.first().associate { it.day to it.revenue }.toMutableMap()
                days[loginDay] = (days[loginDay] ?: 0.0) + newRevenue
                val ranked = days.entries.sortedByDescending { it.value }
                    .mapIndexed { index, (day, revenue) -> AverageDayRank(day, revenue, index + 1) }
                statisticsDataSource.saveAverageDayRankList(ranked)
                // ranked is never empty here because loginDay was just added.
                statisticsDataSource.saveTopRevenue(TopRevenue(context.packageName, ranked.first().revenue))
            }
        }
    }

    override fun isAppOnForeground(application: Application): Flow<Boolean> = flow {
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as empty, so the flow emits false.
        emit(activityManager.runningAppProcesses.orEmpty().any {
            it.processName == application.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        })
    }

    override suspend fun increaseAppOpenCount() {
        withContext(ioDispatcher) { statisticsDataSource.increaseAppOpenCount() }
    }

    override suspend fun setPlayerLevel(level: Int) {
        withContext(ioDispatcher) { statisticsDataSource.setPlayerLevel(level) }
    }

    /**
     * Blocks the calling thread until the write finishes; runBlocking throws InterruptedException
     * if that thread is interrupted.
     */
    override fun setVictoryCount(count: Int) = runBlocking(ioDispatcher) {
        statisticsDataSource.setVictoryCount(count)
    }

    @Throws(InterruptedException::class)
    override fun incrementVictoryCount() = runBlocking(ioDispatcher) {
        statisticsDataSource.incrementVictoryCount()
    }

    /**
     * Only one top revenue is stored, so asking for another package gives that package with 0.0
     * revenue.
     */
    override fun getTopRevenue(packageName: String): Flow<TopRevenue> =
        statisticsDataSource.topRevenue.map { if (it.packageName == packageName) it else TopRevenue(packageName) }
}
