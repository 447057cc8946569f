/*
 * Holds a credit summary: an integer total plus a list of transactions whose amounts and dates
 * stay strings.
 */
package com.models

data class CreditModel(
    val data: Data = Data(),
    val response: String = "",
    val status: Boolean = false
) {
    data class Data(
        val credit_transaction_history: ArrayList<CreditTransactionHistory> = arrayListOf(),
        val total_credit: Int = 0
    )

    data class CreditTransactionHistory(
        val activity_note: String = "",
        val add_date: String = "",
        val amount: String = ""
    )
}
