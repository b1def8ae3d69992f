package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

/**
 * Gson model for one row, where mElements stays null if elements is absent.
 */
data class Row(@SerializedName("elements") var mElements: List<Element>? = null)
