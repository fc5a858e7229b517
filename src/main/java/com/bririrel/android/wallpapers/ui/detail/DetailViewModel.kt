/*
 * Holds the state of the wallpaper detail screen and turns repository rows into display text.
 * Every public stream hangs off id: showId sets it, switchMap asks the repository for the
 * wallpaper, its categories and its licenses, and further switchMaps turn those into labelled
 * strings or HTML Spanned values. The labels come from languageMap, which must be filled before
 * the sources emit, because each transform reads it only when it runs. getMoreDetail passes
 * version and language, set through showSettings, to the repository. The bad* checks tell the
 * screen which derived values are empty or unusable.
 */
package com.bririrel.android.wallpapers.ui.detail

import android.os.Build
import android.text.Html
import android.text.Spanned
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.bririrel.android.wallpapers.repository.inDb.DbDetailRepository
import com.bririrel.android.wallpapers.vo.License
import com.bririrel.android.wallpapers.vo.Wallpaper
import com.bririrel.android.wallpapers.vo.WallpaperCategory
import java.util.Locale

class DetailViewModel(private val repository: DbDetailRepository): ViewModel(){

    /**
     * The selected wallpaper id. It has no value until showId runs, so the repository-backed
     * streams stay idle until then.
     */
    private val id = MutableLiveData<Int>()

    /**
     * These three values are kept here so they survive configuration changes; this class only
     * stores them.
     */
    var downloadButtonClicked=false
    var setButtonClicked=false
    var downloadState=0

    /**
     * Each time id changes, this swaps to the repository's LiveData for the new id and drops the
     * previous source.
     */
    val wallpaper: LiveData<Wallpaper?> =
        Transformations.switchMap(id){
            repository.getADetail(it)
        }

    val rawCategories = Transformations.switchMap(id){
        repository.getTheCategories(it)
    }

    val rawLicenses = Transformations.switchMap(id){
        repository.getTheLicenses(it)
    }

    /**
     * Each switchMap body ignores its lambda argument and reads the current value of wallpaper
     * instead.
     */
    val spannedLink= Transformations.switchMap(wallpaper){
            webTransform(wallpaper, "link")

    }

    val spannedAuthor= Transformations.switchMap(wallpaper){
        webTransform(wallpaper, "author")
    }

    /**
     * Keys read from this map are name, source, link, author, header_categories, license,
     * license_unknown, license_fal and license_pd. A missing key is interpolated into the text as
     * the word null.
     */
    var languageMap : Map<String, String>  = mutableMapOf()


    val moddedName =Transformations.switchMap(wallpaper) {
            nameTransform(wallpaper, "name")

    }

    /**
     * Rebuilds the categories line whenever the category rows for the current id change.
     */
    val moddedCategories =  Transformations.switchMap(rawCategories){
       categoriesTransform(rawCategories)
    }

    /**
     * Rebuilds the license line whenever the license rows for the current id change.
     */
    val spannedLicense= Transformations.switchMap(rawLicenses){
        licensesTransform(rawLicenses)
    }

    /**
     * These are the defaults sent by getMoreDetail until showSettings replaces them. language
     * starts as the device locale string, for example en_US.
     */
    private var version:Int=49
    private var language: String=Locale.getDefault().toString()

    /**
     * Passes the id, the wallpaper already loaded, and the current version and language to the
     * repository.
     */
    fun getMoreDetail(mid:Int, mWallpaper: Wallpaper){
        repository.getMoreDetail(mid,version,language,mWallpaper)
    }

    /**
     * Returns true when the name text is absent or empty, which is what nameTransform produces
     * when the wallpaper or its name is null.
     */
    fun badName():Boolean{
        if(moddedName==null){return true}
        if(moddedName.value==null){return true}
        if(moddedName.value!!.length<1){return true}
        return false
    }
    /**
     * Returns true when the categories text is absent or empty, which is what categoriesTransform
     * gives for a null or empty list.
     */
    fun badCategory(): Boolean{
        if(moddedCategories.value==null){return true}
        if(moddedCategories.value!!.length<1){return true}
        return false
    }
    /**
     * Beyond absent or empty text, a rendered license that contains the word unknown is also
     * counted as bad.
     */
    fun badLicense(): Boolean{
        if(spannedLicense.value==null){return true}
        if(spannedLicense.value!!.length<1){return true}
        if(spannedLicense.value!!.contains("unknown") ){return true}
        return false

    }

    /**
     * Must run before getMoreDetail for the new values to be sent; it does not change languageMap.
     */
    fun showSettings(version: Int, language: String){
        this.version=version
        this.language=language
    }


    /**
     * Uses only the first license row; with a null or empty list it falls back to the
     * license_unknown label. Example: a first row with license CC-BY-4.0 gives the license label
     * followed by a link labelled CC-BY-4.0.
     */
    fun licensesTransform(licenses:LiveData<List<License>?>):LiveData<Spanned>{
        val mlicenses=licenses.value
        var myLicense="${languageMap["license"]} <a href=\"http://www.matchingwords.com/en/unknown\">${languageMap["license_unknown"]}</a>"
         if(mlicenses!=null && mlicenses.size>0) {
             myLicense="${languageMap["license"]} ${getLicense(mlicenses[0].license)}"
         }
        // Converting to Spanned turns the anchor into a clickable span whose visible text is only
        // the label.
        val finalSpanned= doHtml(myLicense)
        // A fresh LiveData that already holds a value is returned, so switchMap emits the result
        // at once; the other transforms follow the same pattern.
        val data = MutableLiveData<Spanned>()
        data.value=finalSpanned
        return data

    }

    /**
     * Example: the categories Nature and Sky give the header_categories label followed by "Nature,
     * Sky". An empty or null list gives an empty string with no header.
     */
    fun categoriesTransform(categories: LiveData<List<WallpaperCategory>?>): LiveData<String>{
        val mCategories=categories.value
        var moddedCategoriesString=""
        if(mCategories!=null) {
            if (mCategories.size > 0) {
                moddedCategoriesString = "${languageMap["header_categories"]} "
            }
            for (i in 0 until mCategories.size) {
                moddedCategoriesString += mCategories[i].category
                // The separator goes only between items, so the text never ends with a comma.
                if (i < mCategories.size - 1) {
                    moddedCategoriesString += ", "
                }
            }
        }
        val data = MutableLiveData<String>()
        data.value=moddedCategoriesString
        return data
    }

    /**
     * The result is empty unless type is name and the wallpaper and its name are both non-null.
     */
    fun nameTransform(wall: LiveData<Wallpaper?>, type: String): LiveData<String>{
        val mWallpaper=wall.value
        var myName=""
        if(mWallpaper!=null && type=="name" && mWallpaper.name!=null){
            myName= "${languageMap["name"]} ${mWallpaper.name}"

        }
        val data = MutableLiveData<String>()
        data.value=myName
        return data
    }

    /**
     * type selects the field: link gives the source label plus an anchor to the wallpaper's link,
     * and author gives the author label and the author's name. Any other type, or a null field,
     * yields an empty Spanned.
     */
    fun webTransform(liveDataWallpaper: LiveData<Wallpaper?>, type: String): LiveData<Spanned>{
        val mWallpaper=liveDataWallpaper.value
        var finalSpanned= doHtml("")
        if(mWallpaper!=null && type=="link" && mWallpaper.link!=null) {
            finalSpanned=
                doHtml("${languageMap["source"]} <a href=\"${mWallpaper.link}\">${languageMap["link"]}</a>")
        } else if(mWallpaper!=null && type=="author" && mWallpaper.author!=null) {
            finalSpanned= doHtml("${languageMap["author"]} ${mWallpaper.author}\n")

        }
        val data = MutableLiveData<Spanned>()
        data.value=finalSpanned
        return data

    }


    /**
     * Maps a license code from the data to an HTML anchor. Creative Commons links have the device
     * locale string appended after deed. Regional and migrated variants share the link and label
     * of their base version. All public-domain codes share one link with the license_pd label, and
     * unrecognised codes fall back to the license_unknown label.
     */
    private fun getLicense(license:String): String{
        val myLanguage =Locale.getDefault().toString()

        return when(license) {
            "FAL"-> """<a href="http://artlibre.org/licence/lal/en/">${languageMap["license_fal"]}</a>"""
            "GFDL" -> """<a href="https://gnu.org/licenses/fdl.html">GFDL 1.2</a>"""
            "GFDL-1.2" -> """<a href="https://gnu.org/licenses/old-licenses/fdl-1.2.html">GFDL 1.2</a>"""
            "GFDL-en" -> """<a href="https://gnu.org/licenses/old-licenses/fdl-1.2.html">GFDL 1.2</a>"""
            "CC-BY-2.0" -> """<a href="https://creativecommons.org/licenses/by/2.0/deed.$myLanguage">CC-BY-2.0</a>"""
            "CC-BY-2.5" -> """<a href="https://creativecommons.org/licenses/by/2.5/deed.$myLanguage">CC-BY-2.5</a>"""
            "CC-BY-2.5-DK" -> """<a href="https://creativecommons.org/licenses/by/2.5/deed.$myLanguage">CC-BY-2.5</a>"""
            "CC-BY-3.0" -> """<a href="https://creativecommons.org/licenses/by/3.0/deed.$myLanguage">CC-BY-3.0</a>"""
            "CC-BY-3.0-CH"-> """<a href="https://creativecommons.org/licenses/by/3.0/deed.$myLanguage">CC-BY-3.0</a>"""
            "CC-BY-3.0-DE" -> """<a href="https://creativecommons.org/licenses/by/3.0/deed.$myLanguage">CC-BY-3.0</a>"""
            "CC-BY-4.0" -> """<a href="https://creativecommons.org/licenses/by/4.0/deed.$myLanguage">CC-BY-4.0</a>"""
            "CC-BY-SA-2.0" -> """<a href="https://creativecommons.org/licenses/by-sa/2.0/deed.$myLanguage">CC-BY-SA-2.0</a>"""
            "CC-BY-SA-2.5" -> """<a href="https://creativecommons.org/licenses/by-sa/2.5/deed.$myLanguage">CC-BY-SA-2.5</a>"""
            "CC-BY-SA-2.0-AT" -> """<a href="https://creativecommons.org/licenses/by-sa/2.0/deed.$myLanguage">CC-BY-SA-2.0</a>"""
            "CC-BY-SA-2.0-DE" -> """<a href="https://creativecommons.org/licenses/by-sa/2.0/deed.$myLanguage">CC-BY-SA-2.0</a>"""
            "CC-BY-SA-3.0,2.5,2.0,1.0" -> """<a href="https://creativecommons.org/licenses/by-sa/3.0/deed.$myLanguage">CC-BY-SA-3.0</a>"""
            "CC-BY-SA-3.0"-> """<a href="https://creativecommons.org/licenses/by-sa/3.0/deed.$myLanguage">CC-BY-SA-3.0</a>"""
            "CC-BY-SA-3.0-AT" -> """<a href="https://creativecommons.org/licenses/by-sa/3.0/deed.$myLanguage">CC-BY-SA-3.0</a>"""
            "CC-BY-SA-3.0-ES" -> """<a href="https://creativecommons.org/licenses/by-sa/3.0/deed.$myLanguage">CC-BY-SA-3.0</a>"""
            "CC-BY-SA-3.0-NL" -> """<a href="https://creativecommons.org/licenses/by-sa/3.0/deed.$myLanguage">CC-BY-SA-3.0</a>"""
            "CC-BY-SA-3.0-PL" -> """<a href="https://creativecommons.org/licenses/by-sa/3.0/deed.$myLanguage">CC-BY-SA-3.0</a>"""
            "CC-BY-SA-3.0-migrated" -> """<a href="https://creativecommons.org/licenses/by-sa/3.0/deed.$myLanguage">CC-BY-SA-3.0</a>"""
            "CC-BY-SA-3.0-migrated-with-disclaimers" -> """<a href="https://creativecommons.org/licenses/by-sa/3.0/deed.$myLanguage">CC-BY-SA-3.0</a>"""
            "CC-BY-SA-4.0" -> """<a href="https://creativecommons.org/licenses/by-sa/4.0/deed.$myLanguage">CC-BY-SA-4.0</a>"""
            "CC-BY-SA-4.0,3.0,2.5,2.0,1.0" -> """<a href="https://creativecommons.org/licenses/by-sa/4.0/deed.$myLanguage">CC-BY-SA-4.0</a>"""
            "CC-BY-SA-2.5,2.0,1.0"-> """<a href="https://creativecommons.org/licenses/by-sa/2.5/deed.$myLanguage">CC-BY-SA-2.5</a>"""
            "CC-Zero" -> """<a href="https://creativecommons.org/publicdomain/zero/1.0/deed.$myLanguage">CC-Zero</a>"""
            "CC-PD-Mark" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD Old" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD US Military" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD US NPS" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD US NOAA" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD US Government" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD US Air Force" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD US FWS" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD NASA" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD 1923" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD USDA NRCS Gallery" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD USDA NRCS Gallery in Iowa" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD-user" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD-Art (PD-old)" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD-Art (PD-old default)" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD-Art (PD-old-70-1923)" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD-Art (PD-old-100)" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD-Art (PD-old-auto)" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD-old-70-1923" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD-old-80" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "PD-old-100-1923" -> """<a href="http://creativecommons.org/licenses/publicdomain/deed.$myLanguage">${languageMap["license_pd"]}</a>"""
            "http://creativecommons.org/licenses/by-nd/3.0/" -> """<a href="http://creativecommons.org/licenses/by-nd/3.0/deed.$myLanguage">CC BY-ND 3.0</a>"""
            "http://creativecommons.org/licenses/by-sa/3.0/" -> """<a href="https://creativecommons.org/licenses/by-sa/3.0/deed.$myLanguage">CC-BY-SA-3.0</a>"""
            "http://creativecommons.org/licenses/by/3.0/" -> """<a href="https://creativecommons.org/licenses/by/3.0/deed.$myLanguage">CC-BY-3.0</a>"""
            else -> """<a href="http://www.matchingwords.com/en/unknown">${languageMap["license_unknown"]}</a>"""
        }

    }

    /**
     * Html.fromHtml with a mode flag exists from API 24 (N); older devices use the deprecated
     * single-argument form.
     */
    private fun doHtml(text:String): Spanned{
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        } else {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        }

    }


    /**
     * Sets id only when it differs from the current one and then returns true. Repeating the same
     * id returns false and does not restart the repository queries. Example: calling showId(5)
     * twice gives true, then false.
     */
    fun showId(myId: Int):Boolean{
        return if(id.value==null||myId!=id.value){
            id.value=myId
            true
        }else{
            false
        }
    }



    fun retry(){
        wallpaper.value
    }


}
