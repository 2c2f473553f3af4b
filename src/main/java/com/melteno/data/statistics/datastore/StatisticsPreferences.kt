/*
 * Maps the statistics DataStore's preferences to typed flows and builds the edit actions that
 * write them back. The three counters are plain ints that read as 0 when absent. The day ranks,
 * total revenue and top revenue are stored as Gson JSON and read back as an empty list or a
 * default object when absent. The catch helpers are shaped for a Flow catch, and the edit helpers
 * for a DataStore edit transform.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.common.model.toprevenue.TopRevenue
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

// Keys of the statistics store; the three objects are kept as JSON strings.
internal val APP_OPEN_FREQUENCY = intPreferencesKey("app_open_frequency")
internal val PLAYER_LEVEL = intPreferencesKey("player_level")
internal val VICTORY_COUNT = intPreferencesKey("victory_count")
internal val AVERAGE_DAY_RANK_LIST = stringPreferencesKey("average_day_rank_list")
internal val REVENUE_DATA = stringPreferencesKey("revenue_data")
internal val TOP_REVENUE = stringPreferencesKey("top_revenue")

/**
 * One Gson instance serves every read and write here.
 */
private val gson = Gson()

internal fun Flow<Preferences>.appOpenFrequencyMap(): Flow<Int> = map { it[APP_OPEN_FREQUENCY] ?: 0 }
internal fun Flow<Preferences>.playerLevelMap(): Flow<Int> = map { it[PLAYER_LEVEL] ?: 0 }
internal fun Flow<Preferences>.victoryCountMap(): Flow<Int> = map { it[VICTORY_COUNT] ?: 0 }

/**
 * A stored list is parsed as an array and then converted, because a List class alone would lose
 * its element type to erasure.
 */
internal fun Flow<Preferences>.averageDayRankListMap(): Flow<List<AverageDayRank>> = map { preferences ->
    preferences[AVERAGE_DAY_RANK_LIST]?.let { gson.fromJson(it, Array<AverageDayRank>::class.java).toList() } ?: emptyList()
}

internal fun Flow<Preferences>.revenueDataMap(): Flow<RevenueData> = map { preferences ->
    preferences[REVENUE_DATA]?.let { gson.fromJson(it, RevenueData::class.java) } ?: RevenueData()
}

internal fun Flow<Preferences>.topRevenueMap(): Flow<TopRevenue> = map { preferences ->
    preferences[TOP_REVENUE]?.let { gson.fromJson(it, TopRevenue::class.java) } ?: TopRevenue()
}

// A failed read of the store gives empty preferences, so the flow falls back to its default.
private fun readFailureCatch(): suspend FlowCollector<Preferences>.(Throwable) -> Unit = { cause ->
    if (cause is IOException) emit(emptyPreferences()) else throw cause
}

/**
 * Each returns a fresh handler with the same behaviour, rethrowing anything but an IOException;
 * they differ only in name.
 */
internal fun appOpenFrequencyCatch() = readFailureCatch()
internal fun playerLevelCatch() = readFailureCatch()
internal fun victoryCountCatch() = readFailureCatch()
internal fun averageDayRankListCatch() = readFailureCatch()
internal fun revenueDataCatch() = readFailureCatch()
internal fun topRevenueCatch() = readFailureCatch()

/**
 * The whole list replaces the stored JSON; nothing is merged.
 */
internal fun saveAverageDayRankListEdit(averageDayRankList: List<AverageDayRank>): suspend (MutablePreferences) -> Unit =
    { it[AVERAGE_DAY_RANK_LIST] = gson.toJson(averageDayRankList) }

internal fun updateRevenueDataEdit(revenueData: RevenueData): suspend (MutablePreferences) -> Unit =
    { it[REVENUE_DATA] = gson.toJson(revenueData) }

internal fun saveTopRevenueEdit(topRevenue: TopRevenue): suspend (MutablePreferences) -> Unit =
    { it[TOP_REVENUE] = gson.toJson(topRevenue) }

internal fun setVictoryCountEdit(count: Int): suspend (MutablePreferences) -> Unit = { it[VICTORY_COUNT] = count }

/**
 * Read and written in the same edit, so an absent count becomes 1.
 */
internal fun incrementVictoryCountEdit(): suspend (MutablePreferences) -> Unit =
    { it[VICTORY_COUNT] = (it[VICTORY_COUNT] ?: 0) + 1 }

internal fun increaseAppOpenCountEdit(): suspend (MutablePreferences) -> Unit =
    { it[APP_OPEN_FREQUENCY] = (it[APP_OPEN_FREQUENCY] ?: 0) + 1 }

internal fun setPlayerLevelEdit(level: Int): suspend (MutablePreferences) -> Unit = { it[PLAYER_LEVEL] = level }
