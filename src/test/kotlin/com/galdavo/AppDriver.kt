package com.galdavo

import android.Manifest
import android.app.Activity
import org.greenrobot.eventbus.EventBus
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.galdavo.stub.StubServer
import com.galdavo.stub.Store
import com.galdavo.stub.str
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import com.models.RestaurantClickEvent
import com.zalnevan.ItemListFragment
import com.zalnevan.MenuFragment
import com.eldevio.setPreference
import com.galdavo.stub.User
import com.talteRex.RetrofitFactory
import okhttp3.OkHttpClient
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the app as a user would under Robolectric, against the stub server: the main thread is
 * let run while the app's requests go to the server and come back.
 */
object AppDriver {
    val server: StubServer by lazy { StubServer.start().also { it.settings().forEach { (k, v) -> System.setProperty(k, v) } } }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Lets the app run, a little time at once, until the condition holds. */
    fun waitUntil(what: String, seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Lets the app run until none of its calls to the API path (to any, when none is given) is out
     * for a few rounds in a row: each one it asked for has come back and its reply has run.
     */
    fun answered(path: String = "") {
        val calls = (RetrofitFactory.client.callFactory() as OkHttpClient).dispatcher
        var quiet = 0
        waitUntil("the replies to $path") {
            val out = (calls.runningCalls() + calls.queuedCalls()).any { it.request().url.encodedPath.endsWith(path) }
            quiet = if (out) 0 else quiet + 1
            quiet >= 3
        }
    }

    /** Every bill the app asked for is back, so the next one it asks for is the last to come. */
    fun bills() = answered("order/cartList")

    /** Lets the app run for a while, its replies coming back. */
    fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        waitUntil("$millis ms") { System.currentTimeMillis() > end }
    }

    /**
     * The device's geocoder service, which Robolectric's geocoder lacks: a point is told as the
     * known place of the stub server nearest to it, its name and address on one line.
     */
    @Implements(Geocoder::class)
    class DeviceGeocoder {
        companion object {
            var places: List<JsonObject> = emptyList()
        }

        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = places
            .sortedBy { Store.haversineKm(latitude, longitude, it.get("lat").asDouble, it.get("lng").asDouble) }
            .take(max).map { place ->
                Address(Locale.ENGLISH).apply {
                    featureName = place.str("name")
                    setAddressLine(0, place.str("name") + ", " + place.str("address"))
                    this.latitude = latitude
                    this.longitude = longitude
                }
            }
    }

    /** The device as a user holds it: its id set, location allowed and on, at the given place, its geocoder on the stub server's places. */
    fun deviceAt(latitude: Double = 23.0225, longitude: Double = 72.5714) {
        DeviceGeocoder.places = server.store.seed.getAsJsonArray("places").map { it.asJsonObject }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5a1d0c2e9b7f4e31")
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(manager).setProviderEnabled(provider, true)
            shadowOf(manager).simulateLocation(Location(provider).apply {
                this.latitude = latitude
                this.longitude = longitude
                time = System.currentTimeMillis()
            })
        }
    }

    private var process: Any? = null

    /**
     * Each test runs in a new app process: the event bus of the last one, with the screens still
     * subscribed to it, goes with it.
     */
    private fun newProcess() {
        if (process === RuntimeEnvironment.getApplication()) return
        process = RuntimeEnvironment.getApplication()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(context, type)): T = launch(type, intent).get()

    /** The screen started as by start, its lifecycle left to the test. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(context, type)): ActivityController<T> {
        server
        newProcess()
        deviceAt()
        return Robolectric.buildActivity(type, intent).setup()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Lets the screen's request come back while its answer waits on the main thread, leaves the
     * screen as the user does, then runs what waited: nothing may crash, on any thread.
     */
    fun leaveBeforeTheReply(leave: () -> Unit) {
        val crashes = java.util.Collections.synchronizedList(ArrayList<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            Thread.sleep(1000)
            leave()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(300)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes.toList())
    }

    /** The dialog on top, as the user sees it. */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The message of the alert on top, once one shows. */
    fun alertMessage(): String {
        waitUntil("an alert") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return dialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    /** Taps the dialog's positive button (Yes, OK). */
    fun confirm() {
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A user the server knows, as one who registered and verified the phone earlier. */
    fun knownUser(phone: String, password: String = "secret1", email: String = "$phone@mail.test") = User(
        id = server.store.nextId(), firstName = "Asha", lastName = "Patel", email = email, phone = phone,
        code = "+91", password = password, phoneVerified = "1", referralCode = "GAL" + phone.takeLast(4)
    ).also { server.store.users.add(it) }

    /** The items an adapter holds, read from its list field as the screen shows them. */
    @Suppress("UNCHECKED_CAST")
    fun <T> items(adapter: Any, field: String): List<T> =
        adapter.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(adapter) as List<T>

    /** The fragment of the type that the activity shows last (a pager's: first), once its view is made. */
    fun <T : Fragment> fragment(activity: FragmentActivity, type: Class<T>, first: Boolean = false): T {
        var found: T? = null
        waitUntil(type.simpleName) {
            val made = shown(activity.supportFragmentManager.fragments).filterIsInstance(type).filter { it.view != null }
            found = if (first) made.firstOrNull() else made.lastOrNull()
            found != null
        }
        return found!!
    }

    private fun shown(fragments: List<Fragment>): List<Fragment> =
        fragments.flatMap { listOf(it) + shown(it.childFragmentManager.fragments) }

    /** How many rows a list in the fragment shows, once it shows the count asked for. */
    fun rows(fragment: Fragment, id: Int, expected: Int) = rowsIn({ fragment.requireView() }, id, expected)

    fun rowsOf(activity: Activity, id: Int, expected: Int) = rowsIn({ activity.window.decorView }, id, expected)

    private fun rowsIn(root: () -> View, id: Int, expected: Int): Int {
        val list = { root().findViewById<RecyclerView>(id).adapter?.itemCount ?: 0 }
        runCatching { waitUntil("$expected rows", 10) { list() == expected } }
        return list()
    }

    /** Taps a row of a list in the fragment, as the user taps what the list shows. */
    fun tapRow(fragment: Fragment, id: Int, position: Int, child: Int = View.NO_ID) =
        tapListRow(fragment.requireView().findViewById(id), position, child)

    fun tapRowOf(activity: Activity, id: Int, position: Int, child: Int = View.NO_ID) =
        tapListRow(activity.findViewById(id), position, child)

    private fun tapListRow(list: RecyclerView, position: Int, child: Int) {
        val row = rowView(list, position)
        (if (child == View.NO_ID) row else row.findViewById(child)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The row of a list at the position, laid out as the screen shows it. */
    fun rowView(list: RecyclerView, position: Int): View {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A home screen for a signed-in user, its feed loaded. */
    fun home(phone: String): HomeTabActivity {
        signIn(knownUser(phone))
        val home = start(HomeTabActivity::class.java)
        waitUntil("the feed") { (home.findViewById<RecyclerView>(R.id.rcvNearbyRests)?.adapter?.itemCount ?: 0) > 0 }
        return home
    }

    /** The menu of a restaurant with its first dish added to the tray by a signed-in user. */
    fun dishAdded(phone: String, restaurantId: String = "1", itemId: String = "101"): HomeTabActivity {
        val home = home(phone)
        EventBus.getDefault().post(RestaurantClickEvent(restaurantId, "RestMenu"))
        fragment(home, MenuFragment::class.java)
        val first = fragment(home, ItemListFragment::class.java, first = true)
        rows(first, R.id.rcvItems, 2)
        tapRow(first, R.id.rcvItems, 0, R.id.btnPlus)
        waitUntil("the dish in the tray") { stored { carts.values.any { it.items.containsKey(itemId) } } }
        answered()
        return home
    }

    /** Reads the stub server's data between two of its requests, as a request of its own would. */
    fun <T> stored(read: Store.() -> T): T = synchronized(server.store) { server.store.read() }

    /** Asks the stub server as another client would: the app on an earlier day, a restaurant, a driver. */
    fun post(path: String, vararg fields: Pair<String, String>): JsonObject {
        val connection = URL(server.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { out -> out.write(JsonObject().apply { fields.forEach { addProperty(it.first, it.second) } }.toString().toByteArray()) }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JsonParser.parseString(stream.reader().readText()).asJsonObject
    }

    /** A saved address of the user, at the given place. */
    fun address(user: User, type: String, default: Boolean, latitude: String = "23.0225", longitude: String = "72.5714") =
        JsonObject().apply {
            addProperty("id", server.store.nextId()); addProperty("address_type", type); addProperty("flat_no", "12")
            addProperty("address", "CG Road, Ahmedabad"); addProperty("latitude", latitude); addProperty("longitude", longitude)
            addProperty("contact_number", user.phone); addProperty("landmark", ""); addProperty("is_default", if (default) "2" else "1")
        }.also { server.store.addresses(user.id).add(it) }

    /** An order the user placed and paid for earlier: one Paneer Tikka and two Seekh Kebabs, delivered home or picked up. */
    fun placedOrder(user: User, pickup: Boolean = false): String {
        post("api/order/addCart", "user_id" to user.id, "restaurant_id" to "1", "item_id" to "101", "qty" to "1")
        post("api/order/addCart", "user_id" to user.id, "restaurant_id" to "1", "item_id" to "102", "qty" to "2")
        val orderId = server.store.carts.getValue(user.id).orderId
        if (!pickup) post("api/order/setOrderAddress", "order_id" to orderId, "address_id" to address(user, "1", true).get("id").asString)
        val payment = post("api/customer/razorpayOrderCreate", "user_id" to user.id, "order_id" to orderId).get("order_id").asString
        post("api/customer/paymentStatus", "order_id" to orderId, "razorpay_order_id" to payment, "payment_id" to "pay_$orderId", "status" to "success")
        post("api/order/confirmOrder", "order_id" to orderId, "delivery_type" to if (pickup) "1" else "2", "payment_id" to "pay_$orderId", "tip" to "0")
        return orderId
    }

    /** The restaurant and the driver move the order on, a status at a time. */
    fun advance(orderId: String, times: Int = 1) = repeat(times) { post("control/order-status", "order_id" to orderId) }

    /** Signs the user in on the device, as a login leaves it, at the device's place. */
    fun signIn(user: User) {
        setPreference(context, "userId", user.id)
        setPreference(context, "isLoggedIn", true)
        setPreference(context, "phoneNumber", user.phone)
        setPreference(context, "latitude", "23.0225")
        setPreference(context, "longitude", "72.5714")
        setPreference(context, "address", "12 CG Road, Ahmedabad")
    }

    /** The screen the activity opens next, started as the system would start it. */
    fun next(from: Activity, seconds: Long = 20): Activity {
        var intent: Intent? = null
        waitUntil("a screen after ${from.javaClass.simpleName}", seconds) {
            intent = shadowOf(from).nextStartedActivity
            intent != null
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
