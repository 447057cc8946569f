/*
 * Runs the onboarding pager and then hands off to the login screen, with an optional location
 * capture. The Next button advances one page at a time. On the last page it stores intro=yes and
 * opens login while clearing the task; Skip stores the same flag but leaves this activity alive.
 * currentItem is shared by the button and the page listener, so taps and swipes stay in step.
 * fetchLocation asks for location permission, then getLatLong stores the first reported
 * coordinates and the geocoded address and opens login; onDestroy removes the updates.
 */
package com.galdavo

import android.Manifest
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.meldeto.IntroPagerAdapter
import com.eldevio.setPreference
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.button.MaterialButton
import com.rd.PageIndicatorView
import com.thebrownarrow.permissionhelper.ActivityManagePermission
import com.thebrownarrow.permissionhelper.PermissionResult

import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IntroductionActivity : ActivityManagePermission() {
    /**
     * Built on first access in onCreate; its count marks the last page for the Next button.
     */
    private val pagerAdapter by lazy { IntroPagerAdapter(supportFragmentManager) }
    /**
     * Index of the visible page, written both by Next taps and by onPageSelected.
     */
    var currentItem = 0
    var mFusedLocationClient: FusedLocationProviderClient? = null
    var locationRequest: LocationRequest? = null
    var locationCallback: LocationCallback? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduction)
        findViewById<ViewPager>(R.id.introViewPager).adapter = pagerAdapter
        findViewById<PageIndicatorView>(R.id.indicator).setViewPager(findViewById<ViewPager>(R.id.introViewPager))
        findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // For example, with a count of 3, taps move the pager 0→1→2, and the tap made on page
            // 2 leaves the intro.
            if (currentItem < pagerAdapter.count - 1) {
                currentItem += 1
                findViewById<ViewPager>(R.id.introViewPager).setCurrentItem(currentItem, true)
            } else {
                // Stored before navigating, so the flag is set even though this activity finishes
                // right after.
                setPreference("intro", "yes")
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
                // finishAffinity also closes the activities below this one in the task, so Back
                // from login does not come back here.
                finishAffinity()

            }
        }
        findViewById<MaterialButton>(R.id.btnSkip).setOnClickListener {
            setPreference("intro", "yes")
            // Unlike the Next path, this one opens login without finishing, so the intro stays in
            // the back stack.
            startActivity(Intent(this, LoginActivity::class.java))

        }
        findViewById<ViewPager>(R.id.introViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps currentItem matched to swipes, so the next button tap continues from the
                // visible page.
                currentItem = position
            }
        })
    }

    fun fetchLocation() {
        // Coarse and fine location are requested together; the location request is only reached
        // through permissionGranted.
        askCompactPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION), object : PermissionResult {
            override fun permissionGranted() {
                getLatLong()
            }

            override fun permissionDenied() {
                // Denial only shows a message and does not ask again.
                Toast.makeText(this@IntroductionActivity, "you need to turn on to access the app.", Toast.LENGTH_SHORT).show()
            }

            override fun permissionForeverDenied() {
                // When the prompt can no longer be shown, openSettingsApp is called instead.
                openSettingsApp(this@IntroductionActivity)
            }
        })
    }

    private fun getLatLong() {
        // Client and callback are kept in fields so onDestroy can remove this same callback.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationRequest = LocationRequest.create()
        locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // With interval and fastestInterval both 5000 ms, updates arrive no more often than every
        // five seconds.
        locationRequest!!.interval = 5000L
        locationRequest!!.fastestInterval = 5000L
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) {
                    Log.e("is blank", "blank")
                } else {
                    for (location in locationResult!!.locations) {
                        if (location != null) {
                            // Coordinates are saved synchronously, before the geocoding coroutine
                            // starts.
                            setPreference("latitude", location.latitude.toString())
                            setPreference("longitude", location.longitude.toString())
                            // The address lookup blocks, so it runs off the main thread.
                            lifecycleScope.launch {
                            // lifecycleScope resumes on the main thread for startActivity and is
                            // cancelled if the activity is destroyed first.
                            val address = withContext(Dispatchers.IO) { getCompleteAddressString(location.latitude,location.longitude) }
                            // getCompleteAddressString never returns null, so an empty string is
                            // stored when no address was found.
                            address?.let {
                                setPreference("address",it)
                            }
                            startActivity(Intent(this@IntroductionActivity, LoginActivity::class.java)
                                    .putExtra("address",address))
                            finish()
                            finishAffinity()
                            }
                            // One location of the result opens login once.
                            break
                        }
                    }
                }
            }
        }
        try {
            // A null looper means callbacks go to the calling thread's looper; a SecurityException
            // from missing permission is swallowed and no updates start.
            mFusedLocationClient!!.requestLocationUpdates(locationRequest, locationCallback, null)
        } catch (securityException: SecurityException) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The catch also absorbs the exception thrown when getLatLong never ran and the client
            // is still null.
            mFusedLocationClient!!.removeLocationUpdates(locationCallback)
        } catch (e: Exception) {

        }
    }

    /**
     * Joins the address lines with a newline after each, so the lines A and B give "A\nB\n". It
     * returns an empty string when the geocoder returns null, an empty list (indexing [0] throws
     * and is caught) or any other failure.
     */
    fun getCompleteAddressString(LATITUDE: Double, LONGITUDE: Double): String? {
        var strAdd = ""
        val geocoder = Geocoder(this, Locale.getDefault())
        try {
            val addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1)
            if (addresses != null) {
                val returnedAddress = addresses[0]
                val strReturnedAddress = StringBuilder("")
                // maxAddressLineIndex is inclusive and is -1 when there are no lines, in which
                // case the loop does not run.
                for (i in 0..returnedAddress.maxAddressLineIndex) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n")
                }
                strAdd = strReturnedAddress.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strAdd
    }
}
