package com.melteno.common.model.statistics

/** One login day's summed revenue and its rank among all days (1 = highest revenue). */
data class AverageDayRank(
    val day: Int = 0,
    val revenue: Double = 0.0,
    val rank: Int = 0
)
