/*
 * Checks the cold start: the application class, the first route with nobody signed in, the
 * notification permission request, and that view models come through Hilt. Native graphics mode
 * lets the decor view be drawn to a bitmap and saved as a PNG.
 */
package com.talteto.findmyworker

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.ViewModelProvider
import com.talteto.findmyworker.ui.notifications.NotificationsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    /** The start: FindMyWorkerApp and MainActivity, nobody signed in, land on sign-in and ask to show notifications; saves a screenshot. */
    @Test
    fun startsOnSignInAndSavesScreenshot() {
        assertTrue(RuntimeEnvironment.getApplication() is FindMyWorkerApp)
        val app = AppDriver.start()
        app.waitUntil(what = "auth route") { app.route == "auth" }
        // The last permission request holds exactly one permission, POST_NOTIFICATIONS.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(app.activity).lastRequestedPermission.requestedPermissions.toList())
        val root = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path comes from the screenshot system property, or else target/first-screen.png.
        // Missing parent folders are created.
        val file = File(System.getProperty("screenshot") ?: "target/first-screen.png").absoluteFile
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A non-empty file shows the PNG was written.
        assertTrue(file.length() > 0)
    }

    /** NavGraph's view models and NotificationsViewModel come through the app's Hilt wiring. */
    @Test
    fun viewModelsComeThroughHilt() {
        val app = AppDriver.start()
        // NavGraph's hiltViewModel() already created them in the activity's store.
        val keys = app.activity.viewModelStore.keys()
        // Store keys end with the class name, so they are matched by suffix.
        assertTrue(keys.any { it.endsWith(MainViewModel::class.java.name) } && keys.any { it.endsWith(MarketplaceViewModel::class.java.name) })
        // The provider hands back exactly NotificationsViewModel, not some other class.
        assertEquals(NotificationsViewModel::class.java, ViewModelProvider(app.activity)[NotificationsViewModel::class.java].javaClass)
    }
}
