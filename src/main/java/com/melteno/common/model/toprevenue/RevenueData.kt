package com.melteno.common.model.toprevenue

/** The sum of every revenue reported so far. */
data class RevenueData(val totalRevenue: Double = 0.0)
