/*
 * Implements TimeStatisticsRepository by delegating each call to TimeDataSource. Saving launch
 * times and incrementing login days run inside withContext on the injected IO dispatcher. The
 * foreground-time flow and the other reads pass straight through. getFirstLaunchTime is the one
 * non-suspending read.
 */
package com.melteno.data.statistics.repository

import android.content.Context
import com.melteno.data.statistics.datastore.TimeDataSource
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class TimeStatisticsRepositoryImp(
    private val timeDataSource: TimeDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val context: Context
) : TimeStatisticsRepository {
    companion object {
        const val TAG = "[Statistics]TimeStatisticsRepositoryImp"
    }

    /**
     * Returns the data source's stream as is, so each value arrives paired with its TimeUnit.
     */
    override fun getFrontGroundTime(): Flow<Pair<Int, TimeUnit>> {
        return timeDataSource.frontTimeStream
    }

    override suspend fun saveFrontGroundTime(time: Int, timeUnit: TimeUnit) {
        timeDataSource.saveGameTime(time, timeUnit)
    }

    override suspend fun getLastLaunchTime(): Long {
        return timeDataSource.getLastLaunchTime()
    }

    override suspend fun saveLastLaunchTime(timestamp: Long) {
        // withContext suspends the caller until the write finishes on ioDispatcher.
        withContext(ioDispatcher) {
            timeDataSource.saveLastLaunchTime(timestamp)
        }
    }

    // Blocks the caller until the stored value has been read on the IO dispatcher.
    override fun getFirstLaunchTime(): Long = runBlocking {
        withContext(ioDispatcher) {
            firstLaunchTimeBlock()
        }
    }

    override suspend fun saveFirstLaunchTime(timestamp: Long) {
        withContext(ioDispatcher) {
            timeDataSource.saveFirstLaunchTime(timestamp)
        }
    }

    override suspend fun getLoginDays(): Int {
        return timeDataSource.getLoginDays()
    }

    override suspend fun incrementLoginDays() {
        withContext(ioDispatcher) {
            timeDataSource.incrementLoginDays()
        }
    }

    /**
     * The suspend read that getFirstLaunchTime runs inside runBlocking.
     */
    private suspend fun firstLaunchTimeBlock(): Long = timeDataSource.getFirstLaunchTime()
}
