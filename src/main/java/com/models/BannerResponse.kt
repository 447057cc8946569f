/*
 * Wraps a list of banner records in Data, alongside status, message and response fields; each
 * banner field is a string defaulting to empty.
 */
package com.models

import java.util.ArrayList

/**
 * Unlike the other fields, data has no default, so every construction must pass a Data.
 */
data class BannerResponse(
        val data: Data,
        val response: String = "",
        val message: String = "",
        val status: Boolean = false
) {
        data class Data(
                val banners: ArrayList<Banner>
        ) {
                /**
                 * Ids, dates and status stay raw strings; nothing here parses them.
                 */
                data class Banner(
                        val id: String = "",
                        val banner_name: String = "",
                        val banner_type: String = "",
                        val banner_image: String = "",
                        val banner_external_id: String = "",
                        val restaurant_id: String = "",
                        val status: String = "",
                        val created_date: String = "",
                        val modified_date: String = "",
                        val external_name: String = ""
                )
        }
}
