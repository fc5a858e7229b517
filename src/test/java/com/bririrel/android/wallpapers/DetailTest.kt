/*
 * Drives DetailActivity, reached through a tap in the grid or a hand-built intent, against the
 * replacement server. Robolectric shadows take the place of the download manager, permissions,
 * package manager, connectivity and toasts. The tests cover details being fetched, shown and
 * stored; download and set flows ending in a toast or a chooser; the no-network dialog and its
 * exits; a refused detail; the permission request; an unusable image; the view model's text
 * transforms; and URL encoding.
 */
package com.bririrel.android.wallpapers

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import com.bririrel.android.wallpapers.repository.NetworkState
import com.bririrel.android.wallpapers.repository.Status
import com.bririrel.android.wallpapers.ui.MainActivity
import com.bririrel.android.wallpapers.ui.WallpaperViewHolder
import com.bririrel.android.wallpapers.ui.detail.DetailActivity
import com.bririrel.android.wallpapers.ui.detail.DetailViewModel
import com.bririrel.android.wallpapers.util.WallUtil
import com.bririrel.android.wallpapers.vo.License
import com.bririrel.android.wallpapers.vo.Wallpaper
import com.bririrel.android.wallpapers.vo.WallpaperCategory
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

class DetailTest : AppTestSupport() {
    /**
     * Entry 101 from the served JSON is the default. openFromGrid waits for it in the recent tab,
     * so it has to appear in the pages the grid loads within the 20-second wait.
     */
    private val entry = entries.first { it.id == 101 }

    /** Taps the wallpaper in the recent grid and starts the DetailActivity that the tap asks for. */
    private fun openFromGrid(id: Int = entry.id): DetailActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = grid(main, 0)
        waitFor("the wallpaper in the grid") { id in shownIds(list) }
        // Scrolling comes first because the grid has no holder for a far position until it has
        // laid that position out.
        val position = shownIds(list).indexOf(id)
        list.scrollToPosition(position)
        waitFor("its grid item") { list.findViewHolderForAdapterPosition(position) != null }
        // The tap only records the intent for DetailActivity. The detail screen is then built from
        // that recorded intent, so it gets exactly the extras the holder put in.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        // The name fills in only after the detail answer arrives, which marks the screen as ready.
        waitFor("the details") { text(detail, R.id.name).isNotEmpty() }
        return detail
    }

    private fun text(detail: DetailActivity, id: Int) = detail.findViewById<TextView>(id).text.toString()

    private fun downloads() = shadowOf(app.getSystemService(DownloadManager::class.java))

    /**
     * Sets the request's status and sends the completion broadcast for its id. Idling the main
     * looper then lets the activity's receiver handle it before the next assertion. Requests are
     * addressed by id, counting from 0 in enqueue order.
     */
    private fun completeDownload(id: Long = 0, status: Int = DownloadManager.STATUS_SUCCESSFUL) {
        shadowOf(downloads().getRequest(id)).status = status
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun detailsAreFetchedStoredAndShown() {
        val detail = openFromGrid()
        assertEquals("Name: ${entry.name}", text(detail, R.id.name))
        assertEquals("Author: ${entry.author}", text(detail, R.id.author).trim())
        // The source line shows the word "link" rather than the URL. The stored row keeps the URL,
        // which is checked below.
        assertEquals("Source: link", text(detail, R.id.url))
        // Categories and licences arrive separately from the name, so they get a wait of their
        // own.
        waitFor("the categories and licence") { text(detail, R.id.license).isNotEmpty() }
        assertEquals("Categories: " + entry.categories.joinToString(", "), text(detail, R.id.categories))
        val license = detail.findViewById<TextView>(R.id.license)
        assertEquals("License: CC-BY-SA-4.0", license.text.toString())
        assertEquals(View.VISIBLE, license.visibility)
        // Reads the database on the io thread and checks that the fetched link and full-image
        // prefix were written to the stored row.
        val stored = onIo { db().wallpapersDetail().getWallpapers() }.first { it.id == entry.id }
        assertEquals(entry.link, stored.link)
        assertEquals("${server!!.url}/images/full", stored.fullStart)
    }

    @Test
    fun downloadEnqueuesTheFullImageAndItsCompletionIsToasted() {
        // With the permission already granted, the tap downloads at once instead of asking.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val detail = openFromGrid()
        detail.findViewById<Button>(R.id.download_button).performClick()
        assertEquals(1, downloads().requestCount)
        val request = shadowOf(downloads().getRequest(0))
        // The downloaded URL is fullStart, a slash and the file name. The file lands under
        // Pictures with the same name.
        assertEquals("${server!!.url}/images/full/${entry.file}", request.uri.toString())
        assertTrue(request.destination.toString().endsWith("/Pictures/${entry.file}"))
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast())
        // A failed download is not reported as saved, and the next tap downloads again.
        completeDownload(0, DownloadManager.STATUS_FAILED)
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast())
        detail.findViewById<Button>(R.id.download_button).performClick()
        // The second tap enqueues a new request, so id 1 is the one completed next.
        assertEquals(2, downloads().requestCount)
        completeDownload(1)
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun setOpensAChooserOfTheAppsThatTakeTheImage() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // An app that takes ACTION_ATTACH_DATA for any image type gives the chooser a target to
        // offer.
        val setter = ComponentName("org.example.setter", "org.example.setter.SetActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(setter)
        shadowOf(app.packageManager).addIntentFilterForActivity(setter,
            IntentFilter(Intent.ACTION_ATTACH_DATA).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("image/*")
            })
        // As on a device, the public Pictures folder lies in the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile!!.toPath())
        val detail = openFromGrid()
        // Set downloads first, and the chooser opens only after the completion broadcast.
        detail.findViewById<Button>(R.id.set_button).performClick()
        assertEquals(1, downloads().requestCount)
        completeDownload()
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val target = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(setter, target.component)
        // The image is offered as a content URI under the app's authority, with the file name as
        // its last segment.
        assertEquals("content://com.bririrel.android/pictures/${entry.file}", target.data.toString())
    }

    @Test
    fun withoutANetworkTheDialogShows() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val detail = openFromGrid()
        // With no active network, a tap shows the dialog, and requestCount 0 shows that nothing
        // was enqueued.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        detail.findViewById<Button>(R.id.download_button).performClick()
        waitFor("the dialog") { detail.supportFragmentManager.findFragmentByTag("NETWORK_FAILURE") != null }
        val dialog = (detail.supportFragmentManager.findFragmentByTag("NETWORK_FAILURE") as DialogFragment)
            .dialog as AlertDialog
        assertEquals("No network", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.isNotEmpty())
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals(0, downloads().requestCount)

        // OK ends the app once and the dialog goes; a back press on the next dialog ends it too.
        // Their System.exit calls are caught here.
        val exits = mutableListOf<String?>()
        // An exit inside a looper pass becomes a SecurityException that ends the pass and is
        // recorded here. The extra passes run whatever work was still queued.
        fun idle() = repeat(3) {
            try {
                shadowOf(Looper.getMainLooper()).idle()
            } catch (e: SecurityException) {
                exits.add(e.message)
            }
        }
        // checkPermission allows everything, so only exits are refused. The finally block removes
        // the manager so later tests do not inherit it.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            // OK exits once, with status -1.
            assertEquals(listOf("exit -1"), exits)
            assertNull(detail.supportFragmentManager.findFragmentByTag("NETWORK_FAILURE"))
            detail.findViewById<Button>(R.id.download_button).performClick()
            idle()
            (detail.supportFragmentManager.findFragmentByTag("NETWORK_FAILURE") as DialogFragment).dialog!!.cancel()
            idle()
        } finally {
            System.setSecurityManager(null)
        }
        assertEquals(listOf("exit -1", "exit -1"), exits)
    }

    @Test
    fun aDetailTheServerRefusesEndsInAnError() {
        // Asks the repository directly for an id the server refuses. The returned LiveData starts
        // at LOADING, and the wait ends at the first other state.
        val state = ServiceLocator.instance(app).getDetailRepository()
            .getMoreDetail(999, 49, "en_US", Wallpaper("none.png", 999, null, null, null))
        waitFor("the answer") { state.value != NetworkState.LOADING }
        assertEquals(Status.FAILED, state.value!!.status)
    }

    @Test
    fun withoutThePermissionItIsAskedForOrItsRationaleShown() {
        val detail = openFromGrid()
        detail.findViewById<Button>(R.id.download_button).performClick()
        // Without the permission, the tap requests it with the activity's request code and
        // enqueues nothing.
        assertEquals(detail.MY_REQ_READ_EXTERNAL_STORAGE, shadowOf(detail).lastRequestedPermission.requestCode)
        assertEquals(0, downloads().requestCount)
        // Delivering a granted result through the callback carries on with the pending download.
        detail.onRequestPermissionsResult(detail.MY_REQ_READ_EXTERNAL_STORAGE,
            arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, downloads().requestCount)

        // Once the rationale should show, a tap toasts that the permission was denied before.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        detail.findViewById<Button>(R.id.set_button).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("denied before"))
    }

    @Test
    fun aBadImageUrlIsHiddenAndADownloadWithoutAWallpaperToastsNoImage() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // The image extras are not image URLs, so the image view is hidden. No wallpaper is stored
        // for id 999, so a download has nothing to fetch.
        val intent = Intent(app, DetailActivity::class.java)
            .putExtra(WallpaperViewHolder.DETAIL_EXTRA_GIMAGE, "none")
            .putExtra(WallpaperViewHolder.DETAIL_EXTRA_TIMAGE, "none")
            .putExtra(WallpaperViewHolder.DETAIL_EXTRA_ID, 999)
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, detail.findViewById<View>(R.id.image).visibility)
        detail.findViewById<Button>(R.id.download_button).performClick()
        assertEquals("No image", ShadowToast.getTextOfLatestToast())
        assertEquals(0, downloads().requestCount)
    }

    @Test
    fun licencesNamesAndCategoriesAreShownOnlyWhenKnown() {
        val model = DetailViewModel(ServiceLocator.instance(app).getDetailRepository())
        // languageMap supplies the labels that the transforms put into their text.
        model.languageMap = mapOf("license" to "License:", "license_unknown" to "unknown",
            "header_categories" to "Categories:", "license_pd" to "Public domain")
        fun license(vararg names: String): Spanned =
            model.licensesTransform(MutableLiveData(names.map { License(1, it) })).value!!
        // PD and CC-Zero together give a single public domain line, with a link whose URL contains
        // "publicdomain".
        val known = license("PD", "CC-Zero")
        assertEquals("License: Public domain", known.toString())
        assertTrue(known.getSpans(0, known.length, URLSpan::class.java)[0].url.contains("publicdomain"))
        // An unrecognised licence name and an empty list both give the unknown text.
        assertTrue(license("Own-Terms-1.0").contains("unknown"))
        assertTrue(license().contains("unknown"))
        assertEquals("Categories: Sky, Love", model.categoriesTransform(MutableLiveData(listOf(
            WallpaperCategory(1, "Sky", "en"), WallpaperCategory(1, "Love", "en")))).value)
        // No categories, or a null name, give an empty string rather than a header on its own.
        assertEquals("", model.categoriesTransform(MutableLiveData(listOf())).value)
        assertEquals("", model.nameTransform(MutableLiveData(null), "name").value)

        // An unknown licence hides the licence line.
        val detail = openFromGrid(entries.first { it.licenses == listOf("Own-Terms-1.0") }.id)
        waitFor("the licence") { text(detail, R.id.license).isNotEmpty() }
        // The licence text is filled in, yet the line stays hidden.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.license).visibility)
    }

    @Test
    fun urlEncodeDoubleEncodesAllButTheTilde() {
        // é is %C3%A9 in UTF-8. Encoding a second time turns each % into %25, the space becomes _,
        // and ~ stays as it is.
        assertEquals("x_y~%25C3%25A9", WallUtil().urlEncode("x y~é"))
        // A null input gives null back, not an empty string.
        assertNull(WallUtil().urlEncode(null))
    }
}
