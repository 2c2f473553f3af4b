/*
 * Robolectric tests that run the game and time statistics repositories against a real Preferences
 * DataStore file in a temporary folder. Each test writes through a repository and reads back with
 * first() on its flows or suspend getters, all sharing one store per test. A fake DataStore that
 * throws shows which read errors become defaults and which pass through. Plain threads check that
 * concurrent updates all land. The coroutine scope owning the store is cancelled after each test.
 */
package com.melteno.data.statistics

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.common.model.toprevenue.TopRevenue
import com.melteno.data.statistics.datastore.StatisticsDataSource
import com.melteno.data.statistics.datastore.TimeDataSource
import com.melteno.data.statistics.repository.GameStatisticsRepositoryImp
import com.melteno.data.statistics.repository.TimeStatisticsRepositoryImp
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatisticsRepositoryTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * The DataStore runs in this scope; tearDown cancels it so the store's work does not outlive
     * the test.
     */
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, because tmp.root only exists once the TemporaryFolder rule has run, which is after the
     * test object's properties are set.
     */
    private val store by lazy {
        PreferenceDataStoreFactory.create(scope = scope, produceFile = { File(tmp.root, "x.preferences_pb") })
    }
    /**
     * Both repositories in a test share this one store.
     */
    private val games by lazy { GameStatisticsRepositoryImp(StatisticsDataSource(store), Dispatchers.IO, app) }

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun countsAndTheirFlows() = runBlocking {
        games.increaseAppOpenCount()
        games.increaseAppOpenCount()
        games.setPlayerLevel(7)
        // setVictoryCount(3) then one increment reads back 4, so the increment builds on the
        // stored value rather than on a separate counter.
        games.setVictoryCount(3)
        games.incrementVictoryCount()
        assertEquals(2, games.appOpenCount.first())
        assertEquals(7, games.playerLevel.first())
        assertEquals(4, games.victoryCount.first())
    }

    @Test
    fun revenueIsSummedPerDayRankedAndTopped() = runBlocking {
        // Sums per day: day 1 gets 2.0 + 4.0 = 6.0 and day 2 gets 5.0, for 11.0 in all.
        games.updateRevenue(2.0, 1)
        games.updateRevenue(5.0, 2)
        games.updateRevenue(4.0, 1)
        assertEquals(RevenueData(11.0), games.revenueData.first())
        // The expected list holds day 1 with 6.0 and day 2 with 5.0, in that order.
        assertEquals(listOf(AverageDayRank(1, 6.0, 1), AverageDayRank(2, 5.0, 2)), games.averageDayRankList.first())
        // The own package's top revenue is 6.0, the largest day sum, not the 11.0 total; any other
        // package name gets the one-argument TopRevenue.
        assertEquals(TopRevenue(app.packageName, 6.0), games.getTopRevenue(app.packageName).first())
        assertEquals(TopRevenue("other"), games.getTopRevenue("other").first())
    }

    @Test
    fun timesAndLoginDays() = runBlocking {
        val times = TimeStatisticsRepositoryImp(TimeDataSource(store), Dispatchers.IO, app)
        times.saveFrontGroundTime(30, TimeUnit.MINUTES)
        times.saveFirstLaunchTime(100L)
        times.saveLastLaunchTime(200L)
        times.incrementLoginDays()
        times.incrementLoginDays()
        // The foreground time comes back as an amount paired with its unit.
        assertEquals(30 to TimeUnit.MINUTES, times.getFrontGroundTime().first())
        assertEquals(100L, times.getFirstLaunchTime())
        assertEquals(200L, times.getLastLaunchTime())
        assertEquals(2, times.getLoginDays())
    }

    @Test
    fun foregroundOnlyForTheAppsOwnForegroundProcess() = runBlocking {
        // Builds process info with pid 1 and the given importance for the shadow ActivityManager.
        fun process(name: String, importance: Int) =
            RunningAppProcessInfo(name, 1, null).also { it.importance = importance }
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        activityManager.setProcesses(listOf(process(app.packageName, RunningAppProcessInfo.IMPORTANCE_FOREGROUND)))
        assertTrue(games.isAppOnForeground(app).first())
        // Another package in the foreground while the app's own process is only cached must read
        // as not foreground, so both the name and the importance matter.
        activityManager.setProcesses(listOf(
            process("other", RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
            process(app.packageName, RunningAppProcessInfo.IMPORTANCE_CACHED)))
        assertFalse(games.isAppOnForeground(app).first())
    }

    /**
     * Both the data flow and every update throw the given exception.
     */
    private fun failingStore(error: Exception) = object : DataStore<Preferences> {
        override val data: Flow<Preferences> = flow { throw error }
        override suspend fun updateData(transform: suspend (Preferences) -> Preferences): Preferences = throw error
    }

    @Test
    fun readIOExceptionGivesDefaultsOtherErrorsGoThrough() = runBlocking {
        val broken = StatisticsDataSource(failingStore(IOException("disk")))
        // An IOException on read yields empty or default values for every field.
        assertEquals(emptyList<AverageDayRank>(), broken.averageDayRankList.first())
        assertEquals(RevenueData(), broken.revenueData.first())
        assertEquals(TopRevenue(), broken.topRevenue.first())
        assertEquals(listOf(0, 0, 0), listOf(broken.appOpenFrequency.first(), broken.playerLevel.first(), broken.victoryCount.first()))
        // Any other exception leaves first() unchanged; runCatching captures it to check its type.
        val other = runCatching { StatisticsDataSource(failingStore(IllegalStateException())).topRevenue.first() }
        assertTrue(other.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun parallelUpdatesAllCount() {
        // 8 threads × 5 increments = 40; any update lost to racing read-modify-write would leave
        // fewer. incrementVictoryCount is called straight from plain threads, while updateRevenue
        // below needs runBlocking in each. Each join waits up to 20 s.
        List(8) { thread { repeat(5) { games.incrementVictoryCount() } } }.forEach { it.join(20_000) }
        assertEquals(40, runBlocking { games.victoryCount.first() })
        // 8 × 5 updates of 1.0 on day 1 must total 40.0.
        List(8) { thread { runBlocking { repeat(5) { games.updateRevenue(1.0, 1) } } } }.forEach { it.join(20_000) }
        assertEquals(RevenueData(40.0), runBlocking { games.revenueData.first() })
    }
}
