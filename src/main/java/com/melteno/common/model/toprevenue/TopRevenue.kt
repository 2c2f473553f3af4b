package com.melteno.common.model.toprevenue

/** The revenue of the package's best login day. */
data class TopRevenue(
    val packageName: String = "",
    val revenue: Double = 0.0
)
