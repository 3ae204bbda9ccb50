package com.talteto.findmyworker.data.model

/**
 * Item condition with its bilingual display label.
 */
enum class ItemCondition(val display: String) {
    /**
     * Each label is Devanagari text, then " / ", then English.
     */
    NEW("नवीन / Brand New"),
    USED_EXCELLENT("वापरलेले - उत्कृष्ट / Used - Excellent"),
    USED_GOOD("वापरलेले - चांगले / Used - Good"),
    USED_FAIR("वापरलेले - ठीक / Used - Fair"),
    FOR_PARTS("भाग म्हणून / For Parts Only")
}
