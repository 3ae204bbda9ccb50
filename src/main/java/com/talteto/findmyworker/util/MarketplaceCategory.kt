/*
 * Pairs a category's display name with its list of subcategory names.
 */
package com.talteto.findmyworker.util

data class MarketplaceCategory(
    val name: String,
    val subcategories: List<String>
)
