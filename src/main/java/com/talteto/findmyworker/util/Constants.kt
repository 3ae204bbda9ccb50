/*
 * Holds the app's fixed reference data: one phone constant and read-only lists of talukas, worker
 * skills and marketplace categories. Each marketplace entry is a MarketplaceCategory pairing a
 * bilingual name with its subcategory names.
 */
package com.talteto.findmyworker.util

/**
 * As a const val, it is inlined as a compile-time constant wherever it is used.
 */
const val ADMIN_PHONE = "+910000000000"

/**
 * Each entry is a Marathi name followed by its English name in parentheses.
 */
val TALUKAS = listOf(
    "छत्रपती संभाजीनगर (Aurangabad City)",
    "कन्नड (Kannad)",
    "सिल्लोड (Sillod)",
    "खुलताबाद (Khuldabad)",
    "गंगापूर (Gangapur)",
    "वैजापूर (Vaijapur)",
    "पैठण (Paithan)",
    "फुलंब्री (Phulambari)",
    "सोयगाव (Soygaon)"
)

/**
 * Three entries start with "Labour" and differ only in the Marathi text, so the whole string is
 * what tells them apart.
 */
val SKILLS = listOf(
    "Plumber (प्लंबर)",
    "Electrician (इलेक्ट्रिशियन)",
    "Painter (पेंटर)",
    "RCC (मिस्त्री)",
    "Plaster (मिस्त्री)",
    "Bandhkam (मिस्त्री)",
    "Labour (मिस्त्री)",
    "Labour (वाळू आणि विटां वर चढण्यासाठी किवा खड्डे खन्ने)",
    "Welder (खिडकी, जाळ्या आणि इतर)",
    "Labour (शेतमजूर - अदरक लागवड, काढणी आणि इतर कंत्राटी कामे)",
    "Carpenter (पलंग, सोफा सेट; दरवाजे आणि दरवाजांच्या चौकटींची निर्मिती व दुरुस्ती)",
    "Other Work (इतर कामे)"
)

/**
 * "Tractor" sits under both Vehicles and Farm Machinery, so a subcategory name alone does not
 * identify its category.
 */
val MARKETPLACE_CATEGORIES = listOf(
    MarketplaceCategory("वाहने / Vehicles", listOf("Car", "Motorcycle", "Auto-Rickshaw", "Tractor", "Cycle")),
    MarketplaceCategory("शेतीची उपकरणे / Farm Machinery", listOf("Tractor", "Thresher", "Pump Set", "Sprayer", "Rotavator")),
    MarketplaceCategory("शेती माल / Farm Produce", listOf("Vegetables", "Fruits", "Grains", "Cotton", "Sugarcane", "Fodder")),
    MarketplaceCategory("इलेक्ट्रॉनिक्स / Electronics", listOf("Mobile Phone", "TV", "Laptop", "Fridge", "AC", "Washing Machine")),
    MarketplaceCategory("घरगुती वस्तू / Home Appliances", listOf("Furniture", "Kitchen", "Bed", "Sofa", "Utensils")),
    MarketplaceCategory("बांधकाम साहित्य / Construction", listOf("Bricks", "Sand", "Steel", "Cement", "Tiles", "Doors/Windows")),
    MarketplaceCategory("कपडे / Clothing", listOf("Men", "Women", "Kids", "Uniform")),
    MarketplaceCategory("पशुपालन / Livestock", listOf("Cow", "Buffalo", "Goat", "Sheep", "Poultry")),
    MarketplaceCategory("औजारे / Tools & Equipment", listOf("Hand Tools", "Power Tools", "Welding", "Plumbing")),
    MarketplaceCategory("इतर / Other", listOf("General"))
)
