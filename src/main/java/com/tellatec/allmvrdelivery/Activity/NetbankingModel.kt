/*
 * Holds one net banking entry; the adapter shows name, passes code on tap, and logs id.
 */
package com.tellatec.allmvrdelivery.Activity

data class NetbankingModel(val id: Int, val bankLogoUrl: String?, val code: String?, val name: String)
