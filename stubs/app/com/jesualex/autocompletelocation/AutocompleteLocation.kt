// Stand-in for the autocompletelocation library (not served): a text field that asks the places
// service (Google's Places web API; its address is the setting "galdavo.maps_url") for suggestions
// as the user types, shows them in its drop-down, and loads the details of the one picked.
package com.jesualex.autocompletelocation

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Executors

class AutocompleteLocation @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatAutoCompleteTextView(context, attrs) {

    private var textListener: AutocompleteLocationListener? = null
    private var searchListener: OnSearchListener? = null
    private var placeListener: OnPlaceLoadListener? = null
    private var country = ""
    private var fields: List<Place.Field> = PlaceUtils.getDefaultFields()
    private var predictions: List<AutocompletePrediction> = emptyList()
    private val main = Handler(Looper.getMainLooper())

    init {
        threshold = 1
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                if (text.isEmpty()) textListener?.onTextClear() else if (!isPerformingCompletion) search(text)
            }
        })
        setOnItemClickListener { _, _, position, _ ->
            val prediction = predictions.getOrNull(position) ?: return@setOnItemClickListener
            textListener?.onItemSelected(prediction)
            loadPlace(prediction)
        }
    }

    fun setAutoCompleteTextListener(listener: AutocompleteLocationListener) {
        textListener = listener
    }

    fun setOnSearchListener(listener: OnSearchListener) {
        searchListener = listener
    }

    fun setPlaceListener(listener: OnPlaceLoadListener) {
        placeListener = listener
    }

    fun setCountry(country: String) {
        this.country = country
    }

    fun setPlaceFields(fields: List<Place.Field>) {
        this.fields = fields
    }

    private fun search(text: String) = fetch("autocomplete", mapOf("input" to text, "components" to "country:${country.lowercase()}")) { json ->
        val found = json.getAsJsonArray("predictions").map { it.asJsonObject }.map {
            AutocompletePrediction(it.get("place_id").asString,
                it.getAsJsonObject("structured_formatting").get("main_text").asString, it.get("description").asString)
        }
        predictions = found
        setAdapter(ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, found))
        if (hasFocus() && found.isNotEmpty()) showDropDown()
        searchListener?.onSearch(text, found.toMutableList())
    }

    private fun loadPlace(prediction: AutocompletePrediction) =
        fetch("details", mapOf("place_id" to prediction.placeId, "fields" to fields.joinToString(",") { it.name.lowercase() })) { json ->
            val result = json.getAsJsonObject("result")
            val location = result.getAsJsonObject("geometry").getAsJsonObject("location")
            // Only the latitude and longitude from the details reply reach the listener. The other
            // fields asked for, such as name and address, are not put into the Place, while the
            // library's loaded place carries the fields requested.
            placeListener?.onPlaceLoad(Place(LatLng(location.get("lat").asDouble, location.get("lng").asDouble)))
        }

    private fun fetch(kind: String, query: Map<String, String>, then: (JsonObject) -> Unit) {
        val url = (System.getProperty("galdavo.maps_url", "https://maps.googleapis.com/") + "maps/api/place/$kind/json")
            .toHttpUrl().newBuilder().apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        io.execute {
            val json = try {
                client.newCall(Request.Builder().url(url).build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
            } catch (e: Exception) {
                null
            }
            if (json != null && json.get("status")?.asString == "OK") main.post { then(json) }
        }
    }

    companion object {
        private val client = OkHttpClient()
        private val io = Executors.newSingleThreadExecutor()
    }
}
