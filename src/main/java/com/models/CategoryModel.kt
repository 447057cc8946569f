/*
 * Pairs a category name with a type string; both are required.
 */
package com.models

data class CategoryModel(
        val categoryName: String,
        val type: String
)
