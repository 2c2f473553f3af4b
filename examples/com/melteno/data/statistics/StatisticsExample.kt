/*
 * Drives both statistics repositories against one preferences DataStore file in the Robolectric
 * app's files directory, then prints what their flows and getters read back. The time and game
 * repositories each wrap their own data source, but both sources share the single store. All
 * writes run before any value is read, so the printed values reflect every call above them.
 */
package com.melteno.data.statistics

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.melteno.data.statistics.datastore.StatisticsDataSource
import com.melteno.data.statistics.datastore.TimeDataSource
import com.melteno.data.statistics.repository.GameStatisticsRepositoryImp
import com.melteno.data.statistics.repository.TimeStatisticsRepositoryImp
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Plays the game: records statistics in the app's files dir and prints what the repositories give back. */
@RunWith(RobolectricTestRunner::class)
class StatisticsExample {
    @Test
    fun run() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // The store runs on this scope; cancelling it at the end stops the store's work.
        val scope = CoroutineScope(Dispatchers.IO + Job())
        val store = PreferenceDataStoreFactory.create(scope = scope, produceFile = { File(app.filesDir, "statistics.preferences_pb") })
        // Both data sources get the same store instance, since DataStore allows only one active
        // instance per file in a process.
        val games = GameStatisticsRepositoryImp(StatisticsDataSource(store), Dispatchers.IO, app)
        val times = TimeStatisticsRepositoryImp(TimeDataSource(store), Dispatchers.IO, app)

        val now = System.currentTimeMillis()
        // The first launch time is written only while it is unset, which reads as 0.
        if (times.getFirstLaunchTime() == 0L) times.saveFirstLaunchTime(now)
        times.saveLastLaunchTime(now)
        times.incrementLoginDays()
        games.increaseAppOpenCount()
        games.setPlayerLevel(3)
        // Set to 1 and then incremented, so victories print as 2.
        games.setVictoryCount(1)
        games.incrementVictoryCount()
        // On an empty store these two calls leave a total of about 2.3, with day 2 ranked first at
        // 1.5 and day 1 second at 0.8, so the top revenue is 1.5.
        games.updateRevenue(0.8, 1)
        games.updateRevenue(1.5, 2)
        times.saveFrontGroundTime(12, TimeUnit.MINUTES)

        println("app opens: ${games.appOpenCount.first()}, level: ${games.playerLevel.first()}, victories: ${games.victoryCount.first()}")
        println("revenue: ${games.revenueData.first()}")
        println("day ranks: ${games.averageDayRankList.first()}")
        println("top revenue: ${games.getTopRevenue(app.packageName).first()}")
        println("front-ground time: ${times.getFrontGroundTime().first()}")
        println("first launch: ${times.getFirstLaunchTime()}, last launch: ${times.getLastLaunchTime()}, login days: ${times.getLoginDays()}")
        println("app on foreground: ${games.isAppOnForeground(app).first()}")
        scope.cancel()
    }
}
