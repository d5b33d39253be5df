/*
 * Shows a PDF, whose URI string arrives as an intent extra, under a custom action bar with back,
 * share and print buttons. onCreate installs two inset listeners and builds the share and print
 * icons in code. It tints the icons black or white from the toolbar color's luminance, then passes
 * the URI to the viewer in displayFromUri. The stored pdfFileUri string is read later by printFile
 * and fireShareIntent, so both rely on onCreate having run. The viewer reports load, page change
 * and page errors back through the three listener interfaces, and the load callback logs the
 * bookmark tree.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.FileViewHelper
import com.Renrivo.android.slitte.adapters.FitsSystemWindowLayout
import com.Renrivo.android.slitte.adapters.PdfPrintAdapter
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.shockwave.pdfium.PdfDocument
import com.renrivo.javaLogger.Log

import java.io.File

class PdfActivity : AppCompatActivity(), OnPageErrorListener , OnLoadCompleteListener, OnPageChangeListener {
  companion object {
    private val TAG = PdfActivity::class.java.name

    /**
     * INTENT_FILE_URL carries the URI string handed to the viewer. INTENT_FILE_NAME carries a file
     * name whose extension is dropped before it becomes the title.
     */
    const val INTENT_FILE_URL = "INTENT_FILE_URL"
    const val INTENT_FILE_NAME = "INTENT_FILE_NAME"
  }

  private lateinit var fileViewHelper: FileViewHelper
  private var downloadSucceed:Boolean = true
  /**
   * Starts empty and is replaced only when the URL extra is present; printFile and fireShareIntent
   * read it.
   */
  private var pdfFileUri: String? = ""
  private lateinit var mainLayout: FitsSystemWindowLayout

  // LifeCycle

  override fun onCreate(savedInstanceState: Bundle?) {
    // Start flood the windowsInsets
    ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v, insets ->
      v.setBackgroundColor(Color.Black.toArgb())
      // The decor view is painted black, and the system bar text color is chosen for a black
      // background.
      SlitteApp.setSystemBarTexColorDependingOnColor(this, Color.Black.toArgb())

      // Set padding for rounded edges, under notch and under navigationBar (After swipe left or right)
      val paddingInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
      // Only the cutout's left and right become padding here. The returned insets keep just its
      // top and bottom, so the inner layout's listener still sees those.
      v.setPadding(paddingInsets.left, 0 , paddingInsets.right, 0)

      // Modify Insets
      val modifiedInsets = Insets.of(0, paddingInsets.top, 0, paddingInsets.bottom)

      // Return modified windowsInsets
      return@setOnApplyWindowInsetsListener WindowInsetsCompat.Builder(insets)
        .setInsets(WindowInsetsCompat.Type.displayCutout(), modifiedInsets).build()
    }
    // End of flood the windowsInsets

    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_pdf)

    // Detect dark mode
    isDarkMode = SlitteApp.isDarkModeOn(this)

    val uriString = intent.getStringExtra(INTENT_FILE_URL)
    fileViewHelper = FileViewHelper(this, null)
    // For example, an extra of "reports/invoice.pdf" gives the title "invoice". A missing extra
    // becomes "" through orEmpty, and that later hides the title.
    pdfFileName = File(intent.getStringExtra(INTENT_FILE_NAME).orEmpty()).nameWithoutExtension

    val customActionBar = findViewById<LinearLayout>(R.id.custom_action_bar)

    val backButton = findViewById<ImageView>(R.id.custom_action_bar_back)
    val customActionBarTitle = findViewById<TextView>(R.id.custom_action_bar_title)
    val customActionBarIconWrapper = findViewById<LinearLayout>(R.id.custom_action_bar_icon_wrapper)

    mainLayout = findViewById<View>(R.id.mainLayout) as FitsSystemWindowLayout
    // Start flood the windowsInsets
    ViewCompat.setOnApplyWindowInsetsListener(mainLayout) { v, insets ->

      v.setBackgroundColor(ColorManager.getINSTANCE().toolbar)

      //Set padding for displayCutout, systemBarsVisibility, keyboardVisibility or default
      val insetTypes = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime()
      // The union of system bar, cutout and keyboard insets becomes padding. The returned insets
      // zero all three types, so views further down do not pad for them a second time.
      val paddingInsets = insets.getInsets(insetTypes)
      v.setPadding(paddingInsets.left, paddingInsets.top , paddingInsets.right, paddingInsets.bottom)

      // Apply Insets
      return@setOnApplyWindowInsetsListener WindowInsetsCompat.Builder(insets)
        .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.NONE)
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.NONE)
        .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
        .build()
    }
    // End of flood the windowsInsets

    customActionBar?.setBackgroundColor(ColorManager.getINSTANCE().toolbar)

    // 40 dp converted to pixels; at density 2.0 this is 80 px, and toInt truncates any fraction.
    val shareIconSize =
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()

    // 8 dp of padding on every side, 16 px at density 2.0.
    val sharePadding =
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()

    // The share icon is built in code with a generated unique id, and a tap calls fireShareIntent.
    val shareImageView = ImageView(this).apply {
      id = View.generateViewId()
      setImageResource(R.drawable.baseline_share_white_24)
      setPadding(sharePadding, sharePadding, sharePadding, sharePadding)
      contentDescription = ""
      layoutParams = LinearLayout.LayoutParams(shareIconSize, shareIconSize)
      setOnClickListener { fireShareIntent() }
    }

    val printIconSize =
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()
    val printIconPadding =
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()

    // The print icon uses the same sizes as the share icon, and a tap calls printFile.
    val printImageView = ImageView(this).apply {
      id = View.generateViewId()
      setImageResource(R.drawable.baseline_print_20)
      setPadding(printIconPadding, printIconPadding, printIconPadding, printIconPadding)
      contentDescription = ""
      layoutParams = LinearLayout.LayoutParams(printIconSize, printIconSize)
      setOnClickListener { printFile() }
    }

    // The back button closes the screen, and the slide-out-to-right animation replaces the default
    // exit transition.
    backButton.setOnClickListener{
      finish()
      overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right)
    }

    // A toolbar color with luminance at or above 0.60 gets a black title and icons, and anything
    // darker gets white. For example, white (1.0) gives black and black (0.0) gives white.
    // onCreateOptionsMenu uses the same threshold.
    if (Color(ColorManager.getINSTANCE().toolbar).luminance() >= 0.60f) {
      customActionBarTitle.setTextColor(Color.Black.toArgb())
      backButton.setColorFilter(android.graphics.Color.BLACK)
      shareImageView.setColorFilter(android.graphics.Color.BLACK)
      printImageView.setColorFilter(android.graphics.Color.BLACK)
    } else {
      customActionBarTitle.setTextColor(android.graphics.Color.WHITE)
      backButton.setColorFilter(android.graphics.Color.WHITE)
      shareImageView.setColorFilter(android.graphics.Color.WHITE)
      printImageView.setColorFilter(android.graphics.Color.WHITE)
    }

    // The icons are added in this order, so share comes before print in the wrapper.
    customActionBarIconWrapper.addView(shareImageView)
    customActionBarIconWrapper.addView(printImageView)

    when {
      // A blank name, whether empty or only whitespace, removes the title from the layout with
      // GONE.
      pdfFileName.isBlank() -> {
        customActionBarTitle?.apply {
          text = ""
          visibility = View.GONE
        }
      }
      else -> {
        customActionBarTitle?.apply {
          text = pdfFileName
          visibility = View.VISIBLE
        }
      }
    }

    pdfView = findViewById<PDFView>(R.id.pdfView)

    // Only a non-null extra replaces the empty default that print and share use.
    if (uriString != null) {
      pdfFileUri = uriString
    }
    val fileUri = Uri.parse(uriString)
    displayFromUri(fileUri)
  }

  override fun onResume() {
    super.onResume()
    // The black-background system bar text color is reapplied each time the activity returns to
    // the foreground.
    SlitteApp.setSystemBarTexColorDependingOnColor(this, Color.Black.toArgb())
  }
  // End LifeCycle

  // PDF core and functionality

  private var pdfView: PDFView? = null
  private var pageNumber = 0
  private var isDarkMode = false

  private fun displayFromUri(uri: Uri) {
    // The viewer opens at page 0, sends page changes, load completion and page errors to this
    // activity, draws annotations, adds a scroll handle and leaves a 10 dp gap between pages.
    // pdfView must already be assigned in onCreate.
    pdfView!!.fromUri(uri)
      .defaultPage(0)
      .onPageChange(this)
      .enableAnnotationRendering(true)
      .onLoad(this)
      .scrollHandle(DefaultScrollHandle(this))
      .spacing(10) // in dp
      .onPageError(this)
      .load();
  }

  /**
   * @param menu
   * The options menu in which you place your items.
   * @return True for the menu to be displayed; if you return false it will
   * not be shown.
   */
  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_pdf, menu)

    // The platform Color.luminance on the int color gives the same black-or-white choice as the
    // action bar in onCreate.
    val iconColor = if (android.graphics.Color.luminance(ColorManager.getINSTANCE().toolbar) >= 0.60f) {
      android.graphics.Color.BLACK
    } else {
      android.graphics.Color.WHITE
    }

    menu?.let {
      for (index in 0 until it.size() ) {
        val menuItem = it.getItem(index)
        // An item without an icon passes null, which setDrawableColor ignores through its safe
        // calls.
        setDrawableColor(menuItem.icon, iconColor)
      }
    }
    return true
  }

  private fun setDrawableColor(drawable: Drawable?, @ColorInt color: Int) {
    // API 29 and later use BlendModeColorFilter, and older levels use the deprecated PorterDuff
    // call. In both cases SRC_ATOP keeps the icon's alpha shape and replaces its color.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      drawable?.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
    } else {
      @Suppress("DEPRECATION")
      drawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
  }

  /**
   * Set in onCreate from the name extra and shown as the action bar title.
   */
  private var pdfFileName: String = ""

  // Share and Print

  private fun printFile(){
    try {
      // The stored URI string goes to PdfPrintAdapter, and a job named "Document" is submitted
      // with default attributes. Any exception is logged rather than thrown.
      val printManager = getSystemService(PRINT_SERVICE) as PrintManager
      val printAdapter = PdfPrintAdapter(pdfFileUri!!)
      val jobName: String = "Document"
      val printAttributes = PrintAttributes.Builder().build();
      printManager.print(jobName, printAdapter, printAttributes);
    } catch (e: Exception) {
      Log.e(TAG, e)
    }
  }

  private fun fireShareIntent() {
    val sharingIntent = Intent(Intent.ACTION_SEND)
    // The chooser is used only to list matching activities for the permission grants below; it is
    // not started here.
    val shareIntent = Intent.createChooser(sharingIntent, "Share File")
    val resInfoList = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)

    pdfFileUri?.let {
      val uri = Uri.parse(it)
      for (resolveInfo in resInfoList) {
        val packageName = resolveInfo.activityInfo.packageName
        // Each activity found gets read and write access to the URI before FileViewHelper shares
        // it.
        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
      }
      // An opaque URI has no path, and then nothing is shared.
      uri.path?.let { filePath ->
        val fileToShare = File(filePath)
        fileViewHelper.shareFile(fileToShare,"application/pdf")
      }
    }
  }

  // Page Change and Error

  override fun onPageError(page: Int, t: Throwable?) {
    // Only the page index is logged; the throwable is dropped.
    Log.e(TAG, "Cannot load page $page")
  }

  /**
   * Called when document is loaded
   * @param nbPages The number of pages in this document
   */
  override fun loadComplete(nbPages: Int) {
    // After loading, the table of contents is fetched and logged.
    val bookmarks: List<PdfDocument.Bookmark> = pdfView!!.tableOfContents
    printBookmarksTree(bookmarks, "-")
  }

  override fun onPageChanged(page: Int, pageCount: Int) {
    pageNumber = page
  }

  /**
   * The recursion is depth-first and adds one dash per level. A top bookmark logs as "- Intro, p
   * 0" and its child as "-- Setup, p 2".
   */
  private fun printBookmarksTree(tree: List<PdfDocument.Bookmark>, sep: String) {
    for (b in tree) {
      Log.d(TAG, String.format("%s %s, p %d", sep, b.title, b.pageIdx));
      if (b.hasChildren()) {
        printBookmarksTree(b.children, "$sep-")
      }
    }
  }
}
