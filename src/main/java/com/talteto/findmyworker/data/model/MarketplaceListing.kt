/*
 * Describes one marketplace listing as a Firestore document, with seller details, pricing, images,
 * location and status flags. Every property has a default, which gives the class the no-argument
 * constructor that Firestore needs to map documents onto it.
 */
package com.talteto.findmyworker.data.model

import com.google.firebase.firestore.PropertyName

/**
 * createdAt and updatedAt default to the construction time, so a document missing them reads back
 * stamped with the current clock.
 */
data class MarketplaceListing(
    val id: String = "",
    val sellerUid: String = "",
    val sellerName: String = "",
    val sellerPhone: String = "",
    val sellerTaluka: String = "",
    val title: String = "",
    val description: String = "",
    val category: String = "",
    val subcategory: String = "",
    val price: Long = 0L,
    val priceNegotiable: Boolean = false,
    val condition: String = "USED_GOOD",
    val images: List<String> = emptyList(),
    val taluka: String = "",
    // Firestore stores these flags under "active", "sold" and "featured"
    @get:PropertyName("active") @set:PropertyName("active")
    var isActive: Boolean = true,
    @get:PropertyName("sold") @set:PropertyName("sold")
    var isSold: Boolean = false,
    @get:PropertyName("featured") @set:PropertyName("featured")
    var isFeatured: Boolean = false,
    val viewCount: Long = 0L,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = 0L,
    val attributes: Map<String, String> = emptyMap()
)
