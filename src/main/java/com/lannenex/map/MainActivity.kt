/*
 * Hosts a Mapbox map with a toggleable user-location tracker, two switchable map styles, a
 * navigation drawer, a long-press popup for map features and handling of view intents that carry
 * coordinates. onCreate initialises Mapbox, then asks the MapView for the map; onMapReady stores
 * it in mapboxMap, loads the current style and registers the long-press listener. Each style load
 * reaches enableLocationComponent, which acts only while locationTrackingEnabled is set. The
 * floating button, the saved instance state and permission results all change that flag or
 * re-enter the method. Every lifecycle callback is forwarded to the MapView.
 */
package com.lannenex.map

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style

import java.util.Locale

import org.lannenex.trailsrocapp.R

class MainActivity : AppCompatActivity(), OnMapReadyCallback, PermissionsListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built with this activity as its listener, so results arrive in onPermissionResult and
     * onExplanationNeeded; it only sees them because onRequestPermissionsResult forwards the raw
     * result.
     */
    private val permissionsManager = PermissionsManager(this)

    /**
     * Assigned only in onMapReady; code that can run earlier checks isInitialized first.
     */
    private lateinit var mapboxMap: MapboxMap
    /**
     * Whether the user wants tracking. The floating button flips it and onRestoreInstanceState
     * restores it; enableLocationComponent does nothing while it is false.
     */
    private var locationTrackingEnabled: Boolean = false

    /**
     * Maps one flag to a string resource whose text is passed to setStyle: the satellite style
     * when set, the default style otherwise.
     */
    class MapStyle {
        var satelliteEnabled = false
        fun getStyleResId(): Int {
            return if (satelliteEnabled) {
                R.string.mapbox_style_satellite
            } else {
                R.string.mapbox_style
            }
        }
    }
    /**
     * One instance is shared by onMapReady, the floating button and the drawer. It is not written
     * to the saved state, so a recreated activity starts with the default style.
     */
    private val mapStyle = MapStyle()

    /**
     * Activates and shows the user location once tracking has been turned on
     */
    @SuppressLint("MissingPermission")
    private fun enableLocationComponent(loadedMapStyle: Style) {
        // Returning early lets every style-load callback call this unconditionally.
        if (!locationTrackingEnabled) return

        // The searching icon stays shown while a permission request is pending and switches to the
        // enabled icon only after activation succeeds.
        findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_location_searching)
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            // Get an instance of the component
            val locationComponent = mapboxMap.locationComponent

            val customLocationComponentOptions =
                LocationComponentOptions.builder(this)
                    .trackingGesturesManagement(true)
                    .accuracyColor(ContextCompat.getColor(this, R.color.mapbox_blue))
                    .build()

            // Set the LocationComponent activation options
            val locationComponentActivationOptions =
                LocationComponentActivationOptions.builder(this, loadedMapStyle)
                    .locationComponentOptions(customLocationComponentOptions)
                    .build()

            // Activate with the LocationComponentActivationOptions object
            locationComponent.activateLocationComponent(locationComponentActivationOptions)

            // Set the component's camera mode
            locationComponent.cameraMode = CameraMode.TRACKING_COMPASS
            // Set the component's render mode
            locationComponent.renderMode = RenderMode.COMPASS

            // Enable to make component visible
            locationComponent.isLocationComponentEnabled = true

            // Zoom in on the user location while tracking
            mapboxMap.locationComponent.zoomWhileTracking(
                16.0,
                750
            )

            findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_location_enabled)
        } else {
            // A grant comes back through onPermissionResult, which calls this method again. A
            // denial only shows a toast, and the flag stays set.
            permissionsManager.requestLocationPermissions(this)
        }
    }

    /**
     * Locale.US keeps the decimal separator a dot on any device. Latitude and longitude get five
     * decimals and zoom gets one, so 61.4978 becomes 61.49780 and zoom 12 becomes 12.0.
     */
    fun shareLocation(pos: LatLng, zoom: Double) {
        val link = String.format(Locale.US, "https://map.outdoor-guide.example/?lat=%.5f&lon=%.5f&zoom=%.1f", pos.latitude, pos.longitude, zoom)
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, link)
            type = "text/plain"
        }
        // With a null title the chooser lets the user pick any app that accepts plain-text sends.
        startActivity(Intent.createChooser(shareIntent, null))
    }

    /**
     * Tracking is enabled from this first style load if the button was pressed before the map was
     * ready or if tracking was restored from saved state.
     */
    override fun onMapReady(map: MapboxMap) {
        mapboxMap = map
        map.setStyle(
            getString(mapStyle.getStyleResId()),
            object : Style.OnStyleLoaded {
                override fun onStyleLoaded(style: Style) {
                    enableLocationComponent(map.style!!)
                }
            })

        // Returning true consumes the long press; returning false passes it on to other listeners.
        mapboxMap.addOnMapLongClickListener { point ->
            // Convert LatLng coordinates to screen pixel and only query the rendered features.
            val pixel = mapboxMap.projection.toScreenLocation(point)

            // Only the first feature rendered under the pressed pixel is used.
            val features = mapboxMap.queryRenderedFeatures(pixel)

            if (!features.isEmpty()) {
                val feature = features[0]

                val builder = AlertDialog.Builder(this@MainActivity)
                val popupView = layoutInflater.inflate(R.layout.dialog_longpress, null)
                val title = popupView.findViewById<TextView>(R.id.long_title)
                builder.setView(popupView)
                // A missing property yields null, which the TextView shows as empty text. The
                // popup check below depends on that empty text.
                title.text = feature.getStringProperty("lannenex-name")

                // The dialog layout has rows for favourites, info, park and link. Here only the
                // title, share and directions stay usable, so the rest are hidden.
                popupView.findViewById<ImageButton>(R.id.long_favorite).visibility = View.INVISIBLE

                popupView.findViewById<ImageButton>(R.id.zoom_info).visibility = View.GONE
                popupView.findViewById<TextView>(R.id.long_info).visibility = View.GONE

                popupView.findViewById<ImageButton>(R.id.zoom_park).visibility = View.GONE
                popupView.findViewById<TextView>(R.id.long_park).visibility = View.GONE

                popupView.findViewById<ImageButton>(R.id.zoom_url).visibility = View.GONE
                popupView.findViewById<TextView>(R.id.long_url).visibility = View.GONE

                val share = popupView.findViewById<ImageButton>(R.id.long_share)
                val directions = popupView.findViewById<ImageButton>(R.id.long_directions)

                // Only a Point has one coordinate to share or navigate to. Lines and polygons get
                // both actions hidden.
                if (feature.geometry() is Point) {
                    val geometry = feature.geometry() as Point
                    share.setOnClickListener {
                        // The zoom is read when the share button is clicked, not when the dialog
                        // opened.
                        shareLocation(LatLng(geometry.latitude(), geometry.longitude()), mapboxMap.cameraPosition.zoom)
                    }
                    directions.setOnClickListener {
                        val uri = "google.navigation:q=${geometry.latitude()},${geometry.longitude()}"
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        startActivity(intent)
                    }
                } else {
                    share.visibility = View.GONE
                    popupView.findViewById<TextView>(R.id.long_share_text)?.visibility = View.GONE
                    directions.visibility = View.GONE
                    popupView.findViewById<TextView>(R.id.long_directions_text)?.visibility = View.GONE
                }

                // Only show the popup if it has something to offer
                if (title.text.isNotEmpty() || share.visibility != View.GONE || directions.visibility != View.GONE) {
                    builder.create().show()
                    return@addOnMapLongClickListener true
                }
            }
            return@addOnMapLongClickListener false
        }

        // This runs here rather than in onCreate because handleIntent needs mapboxMap.
        handleIntent(getIntent())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mapbox must be initialised before setContentView inflates the MapView in the layout.
        Mapbox.getInstance(applicationContext, getString(R.string.mapbox_access_token))
        setContentView(R.layout.activity_main)

        // The MapView needs the saved state and each lifecycle event forwarded to it; the
        // overrides below handle the rest.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)

        findViewById<MapView>(R.id.mapView).getMapAsync(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (locationTrackingEnabled) {
                    findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_location_disabled)
                    // The component was only activated when permission was granted and the map was
                    // ready, so its modes are reset only in that case. The flag is cleared either way.
                    if (PermissionsManager.areLocationPermissionsGranted(this@MainActivity) && ::mapboxMap.isInitialized) {
                        val locationComponent = mapboxMap.locationComponent
                        locationComponent.isLocationComponentEnabled = false
                        locationComponent.cameraMode = CameraMode.NONE_COMPASS
                        locationComponent.renderMode = RenderMode.NORMAL
                    }
                    locationTrackingEnabled = false
                } else {
                    locationTrackingEnabled = true
                    // Tracking is turned on by reloading the current style, or by the first style load
                    // if the map is not ready yet. Its load callback then runs enableLocationComponent.
                    if (::mapboxMap.isInitialized) mapboxMap.setStyle(
                        getString(mapStyle.getStyleResId()),
                        Style.OnStyleLoaded { enableLocationComponent(it) })
                }
            }
        })

        val drawerToggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(drawerToggle)
        // Makes the toolbar's drawer indicator match the drawer's current open or closed state.
        drawerToggle.syncState();
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Shares the camera centre and zoom; before the map is ready the item does nothing.
            R.id.nav_share -> if (::mapboxMap.isInitialized) shareLocation(mapboxMap.cameraPosition.target, mapboxMap.cameraPosition.zoom)
            R.id.nav_nearby -> startActivity( Intent( this, NearbyActivity::class.java ) )
            R.id.nav_favorites -> startActivity( Intent( this, FavoritesActivity::class.java ) )
            R.id.nav_browse -> startActivity( Intent( this, BrowseActivity::class.java ) )
            R.id.nav_map_mode -> {
                // No load callback is passed, so enableLocationComponent is not run for this style
                // reload.
                mapStyle.satelliteEnabled = !mapStyle.satelliteEnabled
                if (::mapboxMap.isInitialized) mapboxMap.setStyle(getString(mapStyle.getStyleResId()), null)
            }
            R.id.nav_reset -> {
                // Reset always goes back to the non-satellite style, whatever the current flag.
                mapStyle.satelliteEnabled = false
                if (::mapboxMap.isInitialized) mapboxMap.setStyle(getString(mapStyle.getStyleResId()), null)
            }
            R.id.nav_about -> startActivity( Intent(this, AboutActivity::class.java) )
            else -> {}
        }
        // The drawer closes for every item, unknown ones included, and returning true marks the
        // item as selected.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
    }

    /**
     * Like the other lifecycle overrides, this forwards the event to the MapView so its state
     * follows the activity.
     */
    public override fun onStart() {
        super.onStart()
        findViewById<MapView>(R.id.mapView).onStart()
    }

    public override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    public override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    public override fun onStop() {
        super.onStop()
        findViewById<MapView>(R.id.mapView).onStop()
    }

    public override fun onLowMemory() {
        super.onLowMemory()
        findViewById<MapView>(R.id.mapView).onLowMemory()
    }

    public override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        try {
            // Reading the lateinit before onMapReady throws UninitializedPropertyAccessException,
            // a RuntimeException, so the key is just left out in that case.
            outState.putBoolean("LOCATION_STATE", mapboxMap.locationComponent.isLocationComponentEnabled)
        } catch (re: RuntimeException) {
            // mapboxMap or its location component may not be initialized yet
        }
        // The MapView saves its own state into the same bundle.
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionResult(granted: Boolean) {
        if (granted) {
            // Before the map is ready, the first style load enables the component instead.
            if (::mapboxMap.isInitialized) enableLocationComponent(mapboxMap.style!!)
        } else {
            // The flag stays true, so a later grant through another request can still activate
            // tracking.
            Toast.makeText(
                this,
                R.string.user_location_permission_not_granted, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Called when the system reports that the user should see a reason before the request.
     */
    override fun onExplanationNeeded(permissionsToExplain: List<String>?) {
        Toast.makeText(
            this,
            R.string.user_location_permission_explanation, Toast.LENGTH_LONG).show()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getBoolean returns false when the key is absent, as when the state was saved before the
        // map was ready. A true value activates tracking on the first style load in onMapReady.
        locationTrackingEnabled = savedInstanceState.getBoolean("LOCATION_STATE")
    }

    // Main menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A view intent delivered to the running activity moves the camera like the one that
        // started it.
        handleIntent(intent)
    }

    /**
     * Acts only on ACTION_VIEW. lat and lon must both be present, and each is parsed as Float then
     * widened, so an unparsable value leaves the target null. For example,
     * ?lat=61.5&lon=23.8&zoom=12 gives target (61.5, 23.8) at zoom 12.0, while ?zoom=abc gives a
     * null target and zoom -1.0.
     */
    fun handleIntent(intent: Intent) {
        val action = intent.action
        val data = intent.data

        if (Intent.ACTION_VIEW == action) {
            var lat: Double? = null
            var lon: Double? = null
            var zoom = -1.0

            if (data != null) {
                val params = data.queryParameterNames
                if (params.contains("lat") and params.contains("lon")) {
                    // Example: ?lat=xx.xxxxx&lon=-xx.xxxxx&zoom=xx.x
                    lat = data.getQueryParameter("lat")?.toFloatOrNull()?.toDouble()
                    lon = data.getQueryParameter("lon")?.toFloatOrNull()?.toDouble()
                }
                if (params.contains("zoom")) {
                    // The elvis operator keeps -1.0 when the zoom text cannot be parsed.
                    zoom = data.getQueryParameter("zoom")?.toFloatOrNull()?.toDouble() ?: zoom
                }
            }
            var position: LatLng? = null
            if (lat != null && lon != null) {
                position = LatLng(lat, lon)
            }
            val zoomPosition = CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    position, // Target location
                    zoom,
                    -1.0,
                    -1.0,
                    null
                )
            )
            // The camera change is animated over 300 milliseconds.
            mapboxMap.animateCamera(zoomPosition, 300);
        }
    }
}
