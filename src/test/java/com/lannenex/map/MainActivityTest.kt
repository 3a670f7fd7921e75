/*
 * Robolectric tests drive MainActivity against the Mapbox stubs. Each test starts the activity
 * from an intent and idles the main looper until the stub map arrives. It then presses the
 * location button, answers the permission request, long-presses the map, picks drawer items or
 * sends links, and checks the style, camera, location component, popups, toasts and started
 * activities. The init block writes the GeoJSON that the stub Style shows. launch, or findMap
 * after a new activity, must come before the helpers, which read controller and map.
 */
package com.lannenex.map

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat.START
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import java.io.File
import java.time.Duration
import kotlin.io.path.createTempDirectory
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.lannenex.trailsrocapp.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val site = "https://map.outdoor-guide.example/?"
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Set by findMap's callback; it belongs to one activity, so after recreate it is stale until
     * findMap runs again.
     */
    private lateinit var map: MapboxMap
    private val activity get() = controller.get()
    private val fab get() = activity.findViewById<FloatingActionButton>(R.id.fab)
    private val drawer get() = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
    private val component get() = map.locationComponent

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh folder before any
     * activity exists.
     */
    init {
        // The standard style: a named point, a named line, an unnamed point and an unnamed line.
        val styles = createTempDirectory().toFile()
        File(styles, "mapbox").mkdir()
        File(styles, "mapbox/outdoors-v11.json").writeText("""{"type":"FeatureCollection","features":[
            {"type":"Feature","properties":{"lannenex-name":"Summit"},"geometry":{"type":"Point","coordinates":[20,0]}},
            {"type":"Feature","properties":{"lannenex-name":"Ridge"},"geometry":{"type":"LineString","coordinates":[[40,0],[40,5]]}},
            {"type":"Feature","properties":{},"geometry":{"type":"Point","coordinates":[60,0]}},
            {"type":"Feature","properties":{},"geometry":{"type":"LineString","coordinates":[[80,0],[80,5]]}}]}""")
        // Must be set before the first Style is built, since the stub reads it in its constructor.
        System.setProperty("mapbox.styles", styles.path)
    }

    /**
     * Runs what the main looper has due within one fake second, such as the posted map callback
     * and the long-press timeout.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Lets the drawer's animation end: it moves as the window is drawn. */
    private fun settle() {
        idle()
        val window = activity.window.decorView
        window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
        idle()
    }

    /** Starts MainActivity from an intent that the manifest resolves to it. */
    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) {
        // Fails unless the manifest routes the intent to MainActivity, so every launch also tests
        // the intent filters.
        assertEquals(MainActivity::class.java.name, intent.resolveActivity(app.packageManager).className)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        findMap()
    }

    /**
     * The stub MapView posts the callback, so map is set only by the idle after it; reading map
     * earlier throws, as it is lateinit.
     */
    private fun findMap() = activity.findViewById<MapView>(R.id.mapView).getMapAsync { map = it }.also { idle() }

    private fun link(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse(site + query))

    private fun grant() = shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)

    private fun answer(result: Int) {
        // Throws if nothing was asked, so call this only after a press that requests permission.
        val request = shadowOf(activity).lastRequestedPermission
        if (result == PERMISSION_GRANTED) grant()
        // One result: the activity is expected to have asked for one permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    private fun assertIcon(id: Int) = assertEquals(id, shadowOf(fab.drawable).createdFromResId)

    private fun assertToast(id: Int) = assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast())

    private fun assertCamera(lat: Double, lon: Double, zoom: Double) = with(map.cameraPosition) {
        assertArrayEquals(doubleArrayOf(lat, lon, zoom), doubleArrayOf(target.latitude, target.longitude, this.zoom), 1e-4)
    }

    /** Holds a touch on the map at the equator; returns the latest popup. */
    private fun longPress(lon: Double): View? {
        // At the starting camera, target 0,0 and zoom 0, the world is 512 pixels wide, so lon 20
        // lies 512 * 20 / 360 ≈ 28.4 pixels right of centre: the features sit about 28 pixels
        // apart, beyond the stub's 8-pixel query radius.
        val at = map.projection.toScreenLocation(LatLng(0.0, lon))
        // A DOWN with no UP keeps the finger down, so the view's long-press check fires during
        // idle and calls performLongClick with this point.
        activity.findViewById<MapView>(R.id.mapView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        idle()
        // getLatestDialog keeps the last dialog of the test, so a press that opens none returns
        // the previous popup; presses expected to give null must come before any popup.
        return ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.long_title)?.rootView
    }

    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun shared() = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)

    @Test
    fun launcherOpensTheMapWithTheStandardStyle() {
        launch()
        assertEquals(activity.findViewById<Toolbar>(R.id.toolbar).title, activity.supportActionBar!!.title)
        assertEquals(activity.getString(R.string.mapbox_style), map.style.uri)
    }

    @Test
    fun locationButtonWithPermissionTracksThenTurnsOff() {
        grant()
        launch()
        // The stub's setStyle builds a new Style on every call, so assertNotSame shows the press
        // loaded the style again.
        val style = map.style
        fab.performClick()
        assertNotSame(style, map.style)
        assertTrue(component.isLocationComponentEnabled)
        assertEquals(CameraMode.TRACKING_COMPASS, component.cameraMode)
        assertEquals(RenderMode.COMPASS, component.renderMode)
        assertEquals(16.0, map.cameraPosition.zoom, 0.0)
        assertIcon(R.drawable.ic_location_enabled)

        fab.performClick()
        assertFalse(component.isLocationComponentEnabled)
        assertEquals(CameraMode.NONE_COMPASS, component.cameraMode)
        assertEquals(RenderMode.NORMAL, component.renderMode)
        assertIcon(R.drawable.ic_location_disabled)
    }

    @Test
    fun permissionAnswersAreExplainedDeniedOrGranted() {
        launch()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        fab.performClick()
        assertIcon(R.drawable.ic_location_searching)
        assertToast(R.string.user_location_permission_explanation)
        answer(PERMISSION_DENIED)
        assertToast(R.string.user_location_permission_not_granted)
        // Off without permission clears the flag: the next press turns tracking on.
        fab.performClick()
        assertIcon(R.drawable.ic_location_disabled)
        fab.performClick()
        assertIcon(R.drawable.ic_location_searching)
        answer(PERMISSION_GRANTED)
        assertTrue(component.isLocationComponentEnabled)
        assertIcon(R.drawable.ic_location_enabled)
    }

    @Test
    fun longPressShowsAPopupForATitleOrAPoint() {
        launch()
        // Nothing lies near lon -60 and the line at 80 has no name, so neither opens a popup.
        assertNull(longPress(-60.0))
        assertNull(longPress(80.0))
        val line = longPress(40.0)!!
        assertFalse(line.shows(R.id.long_share) || line.shows(R.id.long_directions))
        assertTrue(longPress(60.0)!!.shows(R.id.long_share))
        val point = longPress(20.0)!!
        assertEquals("Summit", point.findViewById<TextView>(R.id.long_title).text.toString())
        point.findViewById<View>(R.id.long_share).performClick()
        // The link carries the point to five decimals and the camera's zoom, still 0 after launch.
        assertEquals(site + "lat=0.00000&lon=20.00000&zoom=0.0", shared())
        point.findViewById<View>(R.id.long_directions).performClick()
        assertEquals(Uri.parse("google.navigation:q=0.0,20.0"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun drawerItemsDoTheirJobAndCloseTheDrawer() {
        launch()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // settle drives the drawer's animation both ways, so the open and closed states can be
        // asserted.
        fun select(id: Int) {
            drawer.openDrawer(START)
            settle()
            assertTrue(drawer.isDrawerOpen(START))
            menu.performIdentifierAction(id, 0)
            settle()
            assertFalse(drawer.isDrawerOpen(START))
        }
        select(R.id.nav_share)
        // Nothing has moved the camera since launch, so the link holds 0, 0 and zoom 0.
        assertEquals(site + "lat=0.00000&lon=0.00000&zoom=0.0", shared())
        for ((id, text) in listOf(R.id.nav_nearby to R.string.text_nearby, R.id.nav_favorites to R.string.text_favorites,
                R.id.nav_browse to R.string.text_browse, R.id.nav_about to R.string.text_about)) {
            select(id)
            val intent = shadowOf(activity).nextStartedActivity
            // Builds and sets up whatever screen the drawer started, so its title and text can be
            // read; the cast is unchecked.
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent).setup().get()
            assertEquals(menu.findItem(id).title, screen.supportActionBar!!.title)
            assertEquals(screen.getString(text), (shadowOf(screen).contentView as TextView).text)
        }
        // Map mode toggles satellite, standard, satellite; reset then brings the standard style
        // back from satellite.
        for ((id, style) in listOf(R.id.nav_map_mode to R.string.mapbox_style_satellite, R.id.nav_map_mode to R.string.mapbox_style,
                R.id.nav_map_mode to R.string.mapbox_style_satellite, R.id.nav_reset to R.string.mapbox_style)) {
            select(id)
            assertEquals(activity.getString(style), map.style.uri)
        }
    }

    @Test
    fun backClosesTheDrawerFirstThenLeaves() {
        launch()
        drawer.openDrawer(START)
        settle()
        activity.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerOpen(START) || activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sharedLinkMovesTheCameraAndKeepsWhatItLacksOrCannotParse() {
        launch(link("lat=43.1&lon=-77.6&zoom=12.0"))
        assertCamera(43.1, -77.6, 12.0)
        // newIntent hands the link to the running activity with no idle after it, so the camera
        // must move within that call.
        controller.newIntent(link("lat=10&zoom=5"))
        assertCamera(43.1, -77.6, 5.0)
        controller.newIntent(link("lat=10&lon=20&zoom=far"))
        // zoom=far does not parse, so zoom stays at 5 while the target moves.
        assertCamera(10.0, 20.0, 5.0)
    }

    @Test
    fun recreationKeepsTrackingOn() {
        grant()
        launch()
        fab.performClick()
        // The new activity gets a new stub map whose location component starts disabled, so the
        // check passes only if the activity turns tracking on again.
        controller.recreate()
        findMap()
        assertTrue(component.isLocationComponentEnabled)
    }

    @Test
    fun answerAndPressesBeforeTheMapIsReadyWaitForIt() {
        grant()
        // Only created and the looper not idled, so no map has reached the activity yet.
        controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // As after a rotation: the answer reaches a new activity whose map is not ready yet.
        activity.onRequestPermissionsResult(0, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        repeat(3) { fab.performClick() }
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // Called directly, as the drawer is not open; the list ends with reset then map mode, and
        // satellite is expected.
        for (id in listOf(R.id.nav_share, R.id.nav_reset, R.id.nav_map_mode)) activity.onNavigationItemSelected(menu.findItem(id))
        controller.start().resume().visible()
        findMap()
        assertTrue(component.isLocationComponentEnabled)
        assertEquals(activity.getString(R.string.mapbox_style_satellite), map.style.uri)
    }

    @Test
    fun optionsMenuIsInflatedIntoTheToolbar() {
        launch()
        assertTrue(activity.onCreateOptionsMenu(activity.findViewById<Toolbar>(R.id.toolbar).menu))
    }
}
