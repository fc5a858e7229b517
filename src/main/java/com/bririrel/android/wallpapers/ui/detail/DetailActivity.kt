/*
 * Shows one wallpaper's image and details, and lets the user save the file to the public Pictures
 * folder or set it as wallpaper. Both buttons set a flag in DetailViewModel and then check
 * permission. withPermission then uses that flag and model.downloadState to decide whether to
 * enqueue a DownloadManager request or open the "set with" chooser. A receiver, registered while
 * the activity is resumed, handles download completion: it marks the state DOWNLOADED and then
 * either opens the chooser or shows a saved toast. The flags and state live in the view model, and
 * LiveData observers push the model's values into the data binding.
 */
package com.bririrel.android.wallpapers.ui.detail

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LabeledIntent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.bririrel.android.wallpapers.GlideApp
import com.bririrel.android.wallpapers.R
import com.bririrel.android.wallpapers.ServiceLocator
import com.bririrel.android.wallpapers.databinding.DetailFrameBinding
import com.bririrel.android.wallpapers.ui.NetworkConnectivityFragment
import com.bririrel.android.wallpapers.ui.WallpaperViewHolder
import com.bririrel.android.wallpapers.util.WallUtil
import com.bririrel.android.wallpapers.vo.Wallpaper

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

class DetailActivity:AppCompatActivity(),
        NetworkConnectivityFragment.NoticeDialogListener {

    /**
     * Values for model.downloadState. NO_DOWNLOAD becomes DOWNLOADING in withPermission, and
     * DOWNLOADING becomes DOWNLOADED when a successful completion broadcast arrives. A failed
     * download, a missing network or a null wallpaper puts it back to NO_DOWNLOAD.
     */
    private val NO_DOWNLOAD = 0
    private val DOWNLOADING = 1
    private val DOWNLOADED = 2

    /**
     * Passed to DetailPermission as the request code and matched again in
     * onRequestPermissionsResult.
     */
    val MY_REQ_READ_EXTERNAL_STORAGE = 99

    private lateinit var binding: DetailFrameBinding
    private lateinit var model: DetailViewModel
    private lateinit var detailReceiver: BroadcastReceiver

    private var connectivityManager: ConnectivityManager? = null
    /**
     * Set true in onSaveInstanceState and false in onResume. networkFailed reads it to decide
     * whether a dialog can still be shown.
     */
    private var onSaveInstanceCalled = false

    override fun onResume() {
        super.onResume()
        // The state saved at the last stop no longer holds, so dialogs can be shown again.
        onSaveInstanceCalled = false

        // The receiver is made and registered on every resume and unregistered in onPause, so
        // completion broadcasts are handled only while the activity is in the foreground.
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        detailReceiver = DetailReceiver()
        this.registerReceiver(detailReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        this.unregisterReceiver(detailReceiver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before initModel, because the observers registered there write
        // into it.
        binding = DataBindingUtil.setContentView(this, R.layout.detail_frame)

        doGlide()
        initModel()

        setOnClick()
    }

    private fun setOnClick() {
        // Each button only records which action was asked for and then shares checkPermission.
        // When both flags are true, withPermission gives the set flag precedence.
        findViewById<Button>(R.id.set_button).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        model.setButtonClicked = true
                        checkPermission()
                    }
                }
        )

        findViewById<Button>(R.id.download_button).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        model.downloadButtonClicked = true
                        checkPermission()
                    }
                }
        )
    }

    private fun doGlide() {
        // gImage decides whether anything is loaded. When it is, tImage is the main request and
        // gImage is loaded as its thumbnail.
        val gImage = intent.getStringExtra(WallpaperViewHolder.DETAIL_EXTRA_GIMAGE)
        val tImage = intent.getStringExtra(WallpaperViewHolder.DETAIL_EXTRA_TIMAGE)

        val requests = GlideApp.with(this)

        if(gImage.startsWith("http")) {
            findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            requests.load(tImage)
                    .thumbnail(GlideApp.with(this).load(gImage))
                    .into(findViewById<ImageView>(R.id.image))
        } else {
            // A gImage that does not start with "http" hides the view and clears any Glide request
            // still bound to it.
            findViewById<ImageView>(R.id.image).visibility = View.GONE
            requests.clear(findViewById<ImageView>(R.id.image))
        }

    }

    /**
     * WITH_PERMISSION continues at once, and SHOW_RATIONALE only shows a toast. Any other result
     * does nothing here; a grant later reported to onRequestPermissionsResult with the same
     * request code continues through proceedIfPermissionGranted.
     */
    fun checkPermission() {

        val permissions = DetailPermission()
                .checkMyPermission(this, MY_REQ_READ_EXTERNAL_STORAGE)

        when (permissions) {
            DetailPermission.Permission.WITH_PERMISSION -> withPermission()
            DetailPermission.Permission.SHOW_RATIONALE ->
                Toast
                        .makeText(this,R.string.previously_denied,Toast.LENGTH_LONG)
                        .show()
            else -> {}
        }

    }

    private fun initModel() {
        // Falls back to -1 when the extra is missing, and that value is passed unchanged to
        // showId.
        val save_id = intent.getIntExtra(WallpaperViewHolder.DETAIL_EXTRA_ID,-1)

        model = getViewModel()

        val map = makeMap()
        val language = Locale.getDefault().toString()

        // Observers are attached before the model receives the language map, settings and id.
        setObserves()

        model.languageMap = map
        model.showSettings(49,language)
        model.showId(save_id)

    }

    private fun setObserves() {

        model.wallpaper.observe(this, object:Observer<Wallpaper?> {
            override fun onChanged(wall: Wallpaper?) {
                // Null values are ignored. A record with no name, link or author triggers a second
                // fetch through getMoreDetail.
                if(wall != null) {
                    binding.wallpaper = wall

                    // fetch the remaining details when the stored record has none
                    if(wall.name == null && wall.link == null && wall.author == null) {
                        model.getMoreDetail(wall.id,wall)
                    }
                }
            }
        })

        model.moddedName.observe(this, object : Observer<String> {
            override fun onChanged(name: String?) {
                // Each observer reassigns binding.viewmodel so the layout re-reads the model's
                // current values; the bad* flags come from the model's own checks.
                binding.viewmodel = model
                binding.badName = model.badName()
            }
        })

        model.spannedLink.observe(this, object: Observer<Spanned> {
            override fun onChanged(link: Spanned?) {
                binding.viewmodel = model
                // LinkMovementMethod makes the link spans in the spanned text respond to taps.
                findViewById<TextView>(R.id.url).movementMethod = LinkMovementMethod()
            }
        })

        model.spannedAuthor.observe(this, object: Observer<Spanned> {
            override fun onChanged(link: Spanned?) {
                binding.viewmodel = model
                findViewById<TextView>(R.id.author).movementMethod = LinkMovementMethod()
            }
        })

        model.moddedCategories.observe(this, object: Observer<String> {
            override fun onChanged(category: String?) {
                binding.viewmodel = model
                binding.badCategory = model.badCategory()
            }
        })

        model.spannedLicense.observe(this, object: Observer<Spanned> {
            override fun onChanged(license: Spanned?) {
                findViewById<TextView>(R.id.license).movementMethod = LinkMovementMethod()
                binding.viewmodel = model
                binding.badLicense = model.badLicense()
            }
        })

    }

    /**
     * Maps the keys the model uses to localized strings for the current locale. LinkedHashMap
     * keeps the insertion order shown here.
     */
    private fun makeMap(): MutableMap<String,String> {
        val map = LinkedHashMap<String, String>()

        map.put("link", getString(R.string.link))
        map.put("author", getString(R.string.author))
        map.put("name", getString(R.string.name))
        map.put("source", getString(R.string.source))
        map.put("header_categories", getString(R.string.header_categories))
        map.put("license", getString(R.string.license))

        map.put("license_fal", getString(R.string.license_fal))
        map.put("license_unknown", getString(R.string.license_unknown))
        map.put("license_pd", getString(R.string.license_pd))


        return map
    }

    private fun getViewModel(): DetailViewModel {
        // The factory builds DetailViewModel with the repository from ServiceLocator.
        // ViewModelProviders returns an existing instance for this activity when there is one, so
        // the factory runs only on first creation.
        return ViewModelProviders.of(this,
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                        val repo = ServiceLocator.instance(this@DetailActivity).getDetailRepository()
                        return DetailViewModel(repo) as T
                    }
                })
                .get(DetailViewModel::class.java)
    }


    private fun proceedIfPermissionGranted(grantResults:IntArray) {

        // The grant array is empty when the permission request is cancelled. Only the first result
        // is checked, since a single permission is requested under this code.
        if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            withPermission()
        }
    }

    /**
     * Decision table. With the set flag and NO_DOWNLOAD it downloads, and the chooser opens later
     * from the receiver. With the set flag and DOWNLOADED it opens the chooser at once. With the
     * download flag it downloads only from NO_DOWNLOAD, so a tap while DOWNLOADING or DOWNLOADED
     * does nothing.
     */
    @Synchronized
    private fun withPermission() {
        if(model.setButtonClicked) {
            if(model.downloadState == NO_DOWNLOAD) {

                // The state moves to DOWNLOADING before the request is enqueued, so a repeated tap
                // cannot enqueue a second download. The failure paths reset it.
                model.downloadState = DOWNLOADING

                downloadImage()

            } else if (model.downloadState == DOWNLOADED) {

                val wall = model.wallpaper.value

                if(wall != null) {
                    setWallpaperCheck(wall)
                }

            }

        } else if (model.downloadButtonClicked) {

            if (model.downloadState == NO_DOWNLOAD) {
                model.downloadState = DOWNLOADING

                downloadImage()
            }
        }
    }

    private fun getFullName(wall:Wallpaper): String {
        val file = WallUtil().urlEncode(wall.file)

        return "${wall.fullStart}/$file"
    }

    private fun downloadImage() {
        val wall = model.wallpaper.value

        if(!downloadImageStatusGood(wall)) {
            return
        }

        // downloadImageStatusGood has already returned false for null. This check only gives the
        // compiler a non-null wall.
        checkNotNull(wall)
        val filename = wall.file
        val fullName = Uri.parse(getFullName(wall))
        // The file is saved under its unencoded name in the public Pictures directory. The chooser
        // flow later passes that same name to DetailWallpaper.setWallpaper.
        val path = Environment.DIRECTORY_PICTURES

        enqueueDownload(fullName,path,filename)
        val downloadString = getString(R.string.downloading)
        Toast.makeText(this, downloadString, Toast.LENGTH_SHORT).show()
    }

    private fun downloadImageStatusGood(wall: Wallpaper?): Boolean {

        if(wall == null) {
            model.downloadState = NO_DOWNLOAD
            model.downloadButtonClicked = false
            Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_LONG).show()
            return false
        }

        if(!proceedWithDownloadMethod(wall)) {
            return false
        }

        return true

    }

    private fun enqueueDownload(fullName: Uri,path: String,filename: String?) {
        val request = DownloadManager.Request(fullName)
        // Allows mobile and Wi-Fi, and keeps the system notification visible during the download
        // and after it completes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setDestinationInExternalPublicDir(path, filename)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(request)
    }

    private fun proceedWithDownloadMethod(wall:Wallpaper?): Boolean {

        // The network is checked before anything else. On failure, networkFailed clears both
        // flags, resets the state and shows the network dialog.
        if(!networkIsConnected()) {
            networkFailed()
            return false
        }

        if(wall == null) {
            return false
        }

        if(getFullName(wall) == null) {
            Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_LONG).show()
            return false
        }

        return true
    }

    private fun setWallpaperCheck(wall:Wallpaper) {

        if(proceedWithDownloadMethod(wall)) {
            val filename = wall.file
            // DetailWallpaper builds the candidate intents from the file name. If the list is
            // empty, no chooser opens and setButtonClicked stays true.
            val chooserIntents = DetailWallpaper().setWallpaper(filename, this)
            if (chooserIntents.size > 0) {
                startChooser(chooserIntents)
            }
        }

    }

    private fun startChooser(chooserIntents: ArrayList<LabeledIntent>) {
        val title = getString(R.string.set_with)
        // The set flag is cleared before the chooser starts, so a later completion broadcast shows
        // the saved toast instead of reopening it.
        model.setButtonClicked = false
        // The first intent becomes the chooser's main target and the rest become initial intents.
        // For example, three intents give one main target and two extras, because removeAt shrinks
        // the list first.
        val chooserIntent = Intent.createChooser(chooserIntents.removeAt(0), title)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntents.toTypedArray<Parcelable>())

        startActivity(chooserIntent)
    }

    private fun networkIsConnected(): Boolean {
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active, so the result is false.
        val network = connectivityManager?.activeNetworkInfo
        return network?.isConnected ?: false
    }

    private fun networkFailed() {

        model.setButtonClicked = false
        model.downloadButtonClicked = false
        model.downloadState = NO_DOWNLOAD

        // showing a dialog after state is saved would fail
        if(!onSaveInstanceCalled) {
            if (!this.isFinishing) {
                NetworkConnectivityFragment().show(supportFragmentManager, "NETWORK_FAILURE")
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        onSaveInstanceCalled = true
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {

            MY_REQ_READ_EXTERNAL_STORAGE -> {
                proceedIfPermissionGranted(grantResults)
            }
        }
    }

    /**
     * A positive click on the dialog tagged "NETWORK_FAILURE", or on a dialog with no tag, ends
     * the process with System.exit(-1). Other tagged dialogs are ignored.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment) {

        val tag = dialog.tag

        if(tag != null ) {

            if (tag.equals("NETWORK_FAILURE")) {
                System.exit(-1)
            }
        } else {
            System.exit(-1)
        }

    }

    /**
     * An inner class, so it can reach the activity's model and helper methods directly.
     */
    private inner class DetailReceiver() : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                downloadCompleteReceived(context, intent)
            }
        }

        internal fun downloadCompleteReceived(context: Context, intent: Intent) {

            // A download that failed clears the state and flags, so the next tap starts again.
            val query = DownloadManager.Query()
                .setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1))
            // The download id comes from the broadcast, or -1 when it is missing. use closes the
            // cursor. No matching row yields 0, which is not STATUS_SUCCESSFUL and so takes the
            // failure path.
            val status = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(query).use {
                if (it.moveToFirst()) it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS)) else 0
            }
            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                model.setButtonClicked = false
                model.downloadButtonClicked = false
                model.downloadState = NO_DOWNLOAD
                return
            }

            // Marked DOWNLOADED before the network check, so a later set tap goes straight to the
            // chooser even if this check fails.
            model.downloadState = DOWNLOADED
            val wall = model.wallpaper.value

            if(!proceedWithDownloadMethod(wall)) {
                return
            }

            // In the set flow, the chooser opens now that the file exists. In the download flow,
            // only a saved toast is shown.
            if(model.setButtonClicked) {

                checkNotNull(wall)
                setWallpaperCheck(wall)

            } else {
                val downloadString = getString(R.string.image_saved)
                Toast.makeText(context, downloadString, Toast.LENGTH_SHORT).show()
            }

        }

    }
}
