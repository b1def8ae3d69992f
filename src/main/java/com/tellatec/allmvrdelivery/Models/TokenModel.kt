package com.tellatec.allmvrdelivery.Models

/**
 * Wraps a list of token strings, written under the JSON key tokens.
 */
data class TokenModel(
        val tokens: List<String>
)
